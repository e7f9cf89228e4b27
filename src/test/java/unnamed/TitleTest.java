/*
 * Checks the title screen right after start: its screen type, a frame pixel, and cursor moves on
 * status value 1. Going up from 0 wraps to 8. Fire on row 5 opens a choice whose answer sets flag
 * bit 2.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import org.junit.Test;

public class TitleTest
{
	@Test
	public void startsOnTheTitleMenuDrawnWithFramesAndSoftKeys()
	{
		Emulator.start();
		assertEquals(1, GameCanvas.gameState);
		assertEquals(46, GameCanvas.panels[0].screenType);
		Image screen = Image.createImage(240, 320);
		GameCanvas.instance.paint(screen.getGraphics());
		// the window frame's corner tile stands at the title box's corner
		int[] pixel = new int[1];
		screen.getRGB(pixel, 0, 1, 16, 44, 1, 1);
		assertEquals(0x203060, pixel[0] & 0xFFFFFF);
	}

	@Test
	public void cursorMovesAndWrapsAndFireOpensTheRow()
	{
		Emulator.start();
		MenuNode title = GameCanvas.panels[0];
		assertEquals(0, GameCanvas.statusValues[1]);
		Emulator.press(Emulator.UP);
		assertEquals(8, GameCanvas.statusValues[1]);
		Emulator.press(Emulator.DOWN);
		assertEquals(0, GameCanvas.statusValues[1]);
		// Right and four downs together carry the row from 0 to 5.
		Emulator.press(Emulator.RIGHT);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.DOWN);
		assertEquals(5, GameCanvas.statusValues[1]);
		// the settings row opens its choice, whose answer sets the flag
		Emulator.press(Emulator.FIRE);
		assertEquals(3, title.activeChild);
		// Left then fire answers the choice and closes it, so activeChild is -1; one tick later
		// bit 2 of flags is set.
		Emulator.press(Emulator.LEFT);
		Emulator.press(Emulator.FIRE);
		assertEquals(-1, title.activeChild);
		Emulator.ticks(1);
		assertEquals(2, GameCanvas.flags & 2);
	}
}
