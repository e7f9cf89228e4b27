/*
 * In a new game the left soft key opens screen type 1. Right then fire opens type 41 on top of it,
 * a rendered pixel checks the soft-key strip, and the right soft key closes every screen.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import org.junit.Test;

public class FieldMenuTest
{
	@Test
	public void fieldMenuOpensMovesOpensARowAndCloses()
	{
		Emulator.newGame();
		Emulator.press(Emulator.SOFT_LEFT);
		assertEquals(1, GameCanvas.panels[0].screenType);
		Emulator.press(Emulator.RIGHT);
		assertEquals(1, GameCanvas.statusValues[2]);
		Emulator.press(Emulator.FIRE);
		assertEquals(2, GameCanvas.panelCount);
		assertEquals(41, GameCanvas.panels[1].screenType);
		// the soft keys stand on a dark strip over the field menu's light box
		Image screen = Image.createImage(240, 320);
		GameCanvas.instance.paint(screen.getGraphics());
		int[] pixel = new int[1];
		// Reads one pixel near the bottom-right corner; the mask drops alpha so only the RGB bits
		// are compared.
		screen.getRGB(pixel, 0, 1, 237, 310, 1, 1);
		assertEquals(0, pixel[0] & 0xFFFFFF);
		GameCanvas.panels[1].deactivate();
		Emulator.ticks(2);
		Emulator.press(Emulator.SOFT_RIGHT);
		assertEquals(0, GameCanvas.panelCount);
	}
}
