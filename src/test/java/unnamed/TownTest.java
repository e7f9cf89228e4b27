/*
 * Opens screen types 8, 38 and 37 in turn and acts in each. It checks a child's item, money
 * falling to 450 and the changed slot lists, then closes every screen with the right soft key.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.*;

import org.junit.Test;

public class TownTest
{
	@Test
	public void statusElderAndScholarPageActAndClose()
	{
		MenuNode status = open(8);
		press(DOWN);
		assertEquals(5, status.children[1].items[1]);
		press(FIRE, 2);
		assertTrue(status.children[2].children[0].visible);
		press(FIRE);
		press(SOFT_RIGHT, 2);
		assertEquals(0, GameCanvas.panelCount);
		open(38);
		press(RIGHT);
		press(FIRE, 2);
		assertEquals(450, GameCanvas.money);
		assertEquals(1, GameCanvas.itemSlots[10].next.next.next.id);
		press(SOFT_RIGHT);
		open(37);
		press(FIRE, 4);
		assertEquals(2, GameCanvas.itemSlots[0].next.state);
		assertEquals(4, GameCanvas.itemSlots[1].next.next.next.id);
		press(SOFT_RIGHT);
		assertEquals(0, GameCanvas.panelCount);
	}
}
