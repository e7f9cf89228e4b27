package unnamed;

import static org.junit.Assert.*;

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
		assertNull(GameCanvas.script);
		assertEquals(1, GameCanvas.scriptFlags[0]);
	}
}
