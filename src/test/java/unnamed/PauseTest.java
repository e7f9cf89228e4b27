package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class PauseTest
{
	@Test
	public void pauseAndNoticeOpenShowTheirTextAndCloseWithTheirKeys()
	{
		Emulator.start();
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor(2);
		Emulator.press(Emulator.SOFT_RIGHT);
		assertEquals(42, GameCanvas.panels[0].screenType);
		Emulator.press(Emulator.SOFT_RIGHT);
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
	}
}
