/*
 * Accepts a request in screen type 37, then checks that screen type 40 lists two rows with the
 * expected items and closes on the right soft key.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.*;

import org.junit.Test;

public class QuestTest
{
	@Test
	public void theQuestListShowsAnAcceptedRequest()
	{
		open(37);
		press(FIRE, 2);
		press(SOFT_RIGHT);
		MenuNode quests = open(40);
		assertEquals(2, quests.rows);
		assertEquals(1, quests.items[3]);
		assertEquals(5, quests.items[4]);
		assertEquals(0, quests.items[6]);
		press(SOFT_RIGHT);
		assertEquals(0, GameCanvas.panelCount);
	}
}
