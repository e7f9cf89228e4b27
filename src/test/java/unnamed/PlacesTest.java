/*
 * Drives screen types 9, 11 and 2 in turn from a new game. The first swaps the first two party
 * ids, the second leaves 450 money and two entries in slot 6, and the third leaves 430 and opens
 * type 32.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class PlacesTest
{
	@Test
	public void captainCourierAndArenaDoTheirJobs()
	{
		Emulator.newGame();
		MenuNode captain = GameCanvas.openPanel(9, 32, 56, 176, 208);
		// the grid's cells are named by the heroes
		assertEquals(GameCanvas.getString(GameCanvas.HERO_NAMES), GameCanvas.nameOf(GameCanvas.KIND_BASE[captain.children[1].variant]));
		Emulator.press(Emulator.FIRE);
		Emulator.press(Emulator.RIGHT);
		Emulator.press(Emulator.FIRE);
		assertEquals(1, GameCanvas.partyIds[0]);
		assertEquals(0, GameCanvas.partyIds[1]);
		Emulator.press(Emulator.SOFT_RIGHT);
		GameCanvas.openPanel(11, 32, 56, 176, 208);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		assertEquals(450, GameCanvas.money);
		assertEquals(2, GameCanvas.itemSlots[6].next.size());
		Emulator.press(Emulator.SOFT_RIGHT);
		GameCanvas.openPanel(2, 32, 56, 176, 208);
		Emulator.press(Emulator.FIRE);
		Emulator.press(Emulator.FIRE);
		assertEquals(430, GameCanvas.money);
		assertEquals(32, GameCanvas.panels[0].screenType);
	}
}
