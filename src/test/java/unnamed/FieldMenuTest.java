package unnamed;

import static org.junit.Assert.*;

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
		GameCanvas.panels[1].deactivate();
		Emulator.ticks(2);
		Emulator.press(Emulator.SOFT_RIGHT);
		assertEquals(0, GameCanvas.panelCount);
	}
}
