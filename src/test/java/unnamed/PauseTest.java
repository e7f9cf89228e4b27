package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class PauseTest
{
	@Test
	public void pauseAndNoticeOpenShowTheirTextAndCloseWithTheirKeys()
	{
		Emulator.newGame();
		Emulator.press(Emulator.SOFT_RIGHT);
		assertEquals(42, GameCanvas.panels[0].screenType);
		Emulator.press(Emulator.FIRE);
		assertEquals(0, GameCanvas.panelCount);
		// the notice board stands left of the hero
		Emulator.hold(Emulator.LEFT, 6);
		Emulator.press(Emulator.FIRE);
		Emulator.ticks(3);
		MenuNode notice = GameCanvas.panels[0];
		assertEquals(49, notice.screenType);
		assertEquals(969, notice.variant);
		Emulator.press(Emulator.DOWN);
		assertEquals(1, GameCanvas.statusValues[29]);
		Emulator.press(Emulator.FIRE);
		assertEquals(0, GameCanvas.panelCount);
		// the pause's right soft key leaves for the title, whose first row continues where it was
		int x = GameCanvas.player.posX;
		Emulator.ticks(3);
		// The first soft right opens the pause and the second leaves for the title.
		Emulator.press(Emulator.SOFT_RIGHT);
		Emulator.press(Emulator.SOFT_RIGHT);
		assertEquals(1, GameCanvas.gameState);
		Emulator.press(Emulator.FIRE);
		assertEquals(2, GameCanvas.gameState);
		// Continuing from the title keeps the hero's x as it was before leaving.
		assertEquals(x, GameCanvas.player.posX);
	}
}
