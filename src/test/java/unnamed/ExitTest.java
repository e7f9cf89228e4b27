package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class ExitTest
{
	@Test
	public void exitAsksNoReturnsYesEnds()
	{
		Emulator.start();
		MenuNode title = GameCanvas.panels[0];
		// UP from row 0 wraps to the last row.
		Emulator.press(Emulator.UP);
		Emulator.press(Emulator.FIRE);
		assertEquals(6, title.activeChild);
		Emulator.press(Emulator.SOFT_RIGHT);
		assertEquals(-1, title.activeChild);
		assertTrue(GameCanvas.running);
		Emulator.press(Emulator.FIRE);
		// yes: the game's loop ends with the MIDlet, so no more ticks are waited for
		GameCanvas.instance.keyPressed(Emulator.SOFT_LEFT);
		// This is a fixed wait because tick waits would never return after the loop ends.
		Emulator.sleep(300);
		assertFalse(GameCanvas.running);
	}
}
