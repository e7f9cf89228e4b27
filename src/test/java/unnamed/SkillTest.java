/*
 * Three fires on screen type 10 in a new game must leave 440 money and set the state of hero 0's
 * first list entry to 1.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class SkillTest
{
	@Test
	public void aSkillLevelIsLearnedForItsPrice()
	{
		Emulator.newGame();
		GameCanvas.openPanel(10, 32, 56, 176, 208);
		for(int i = 0; i < 3; ++i)
		{
			Emulator.press(Emulator.FIRE);
		}
		assertEquals(440, GameCanvas.money);
		assertEquals(1, GameCanvas.heroes[0].listA.next.state);
	}
}
