/*
 * Uses items from screen type 7 on hero 0, whose stat 2 starts at 50. It checks that the counts
 * fall and that stat 2 reaches 110 and then 120. Once a slot is emptied, child 3 must be shown
 * with variant 45.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.*;

import org.junit.Test;

public class ItemTest
{
	@Test
	public void usingItemsLowersTheirCountAndHealsUntilGone()
	{
		MenuNode items = open(7);
		Sprite hero = GameCanvas.heroes[0];
		hero.stats[2] = 50;
		press(FIRE);
		press(RIGHT);
		press(FIRE, 3);
		ticks(2);
		assertEquals(3, GameCanvas.itemSlots[0].next.state);
		assertEquals(110, hero.stats[2]);
		press(RIGHT);
		press(FIRE, 4);
		ticks(2);
		assertEquals(120, hero.stats[2]);
		assertEquals(1, GameCanvas.itemSlots[0].next.next.state);
		press(RIGHT, 2);
		press(FIRE, 3);
		ticks(2);
		press(FIRE);
		assertEquals(0, GameCanvas.itemSlots[0].next.next.next.next.state);
		assertTrue(items.children[3].visible);
		assertEquals(45, items.children[3].variant);
	}
}
