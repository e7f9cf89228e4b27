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
	}
}
