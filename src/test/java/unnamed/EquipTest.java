/*
 * Through screen type 41, puts a piece on hero 0 and takes it off again. Each way it checks the
 * hero's list, attributes 4 and 41, and statOf index 5.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.*;

import org.junit.Test;

public class EquipTest
{
	@Test
	public void wearingAndRemovingAPieceChangesTheAttributes()
	{
		open(41);
		Sprite hero = GameCanvas.heroes[0];
		press(DOWN);
		press(FIRE);
		press(RIGHT);
		press(FIRE);
		assertEquals(5, hero.listA.next.next.id);
		assertEquals(1, hero.attributes[4]);
		assertEquals(19, GameCanvas.statOf(hero, 5));
		press(FIRE, 2);
		assertNull(hero.listA.next.next);
		assertEquals(0, hero.attributes[41] + hero.attributes[4]);
		assertEquals(10, GameCanvas.statOf(hero, 5));
		assertEquals(1, GameCanvas.itemSlots[1].next.state);
	}
}
