/*
 * Gives hero 2 attribute 42, then picks a row in screen type 7 and chooses member 2 through the
 * party child. The attribute must return to 0.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.*;

import org.junit.Test;

public class PartyTest
{
	@Test
	public void theChosenMemberGetsTheItem()
	{
		MenuNode items = open(7);
		GameCanvas.heroes[2].attributes[42] = 1;
		press(RIGHT, 3);
		press(FIRE);
		MenuNode party = items.children[2];
		assertTrue(party.visible);
		press(RIGHT, 2);
		press(FIRE);
		press(SOFT_RIGHT);
		assertTrue(party.visible);
		assertEquals(2, GameCanvas.statusValues[3]);
		press(FIRE, 2);
		ticks(2);
		assertFalse(party.visible);
		assertEquals(0, GameCanvas.heroes[2].attributes[42]);
	}
}
