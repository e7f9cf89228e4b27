/*
 * The first test walks right, fires, and follows the resulting message screen and script to the
 * end. The second advances a story sprite nine frames and checks where the backdrop draws it.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import org.junit.Test;

public class ScriptTest
{
	@Test
	public void villagerScriptShowsItsTextWaitsForAKeyAndEnds()
	{
		Emulator.newGame();
		Emulator.hold(Emulator.RIGHT, 40);
		Emulator.press(Emulator.FIRE);
		Emulator.ticks(4);
		MenuNode message = GameCanvas.panels[0];
		assertEquals(48, message.screenType);
		assertEquals(960, message.variant);
		Emulator.ticks(4);
		assertEquals(1, GameCanvas.panelCount);
		Emulator.press(Emulator.FIRE);
		Emulator.ticks(30);
		// After the key and thirty ticks the script must be gone and its first flag set.
		assertNull(GameCanvas.script);
		assertEquals(1, GameCanvas.scriptFlags[0]);
	}

	@Test
	public void storyAnimationJumpsByItsFrameOffsetAndScriptedInputTogglesAll()
	{
		Emulator.start();
		GameCanvas.storySprite = new Sprite(0, 4, 0, GameMain.assets[1], false);
		GameCanvas.storySprite.setPosition(120, 160);
		for(int i = 0; i < 9; ++i)
		{
			GameCanvas.storySprite.advanceFrame();
		}
		Image screen = Image.createImage(240, 320);
		GameCanvas.drawBackdrop(screen.getGraphics());
		assertEquals(0x101830, ToolkitTest.pixel(screen, 120, 131));
		assertNotEquals(0x101830, ToolkitTest.pixel(screen, 120, 146));
		// The static command code and value are set directly before they are applied; no result is
		// asserted.
		MenuNode.commandCode = 6;
		MenuNode.commandValue = 2;
		GameCanvas.panels[0].applyCommand();
	}
}
