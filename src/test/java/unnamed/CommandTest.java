/*
 * Opens screen type 6 in a new game, moves right and down, then fires five times. It checks that
 * money falls to 400 and that hero 1's second action becomes 1.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class CommandTest
{
	@Test
	public void aHeroLearnsAnActionOnTheChosenRow()
	{
		Emulator.newGame();
		MenuNode node = GameCanvas.openPanel(6, 32, 56, 176, 208);
		Emulator.press(Emulator.RIGHT);
		Emulator.press(Emulator.DOWN);
		// the description follows: Lina's second action, heal
		assertEquals(4, node.children[4].items[1]);
		for(int i = 0; i < 4; ++i)
		{
			Emulator.press(Emulator.FIRE);
		}
		Emulator.press(Emulator.FIRE);
		assertEquals(400, GameCanvas.money);
		assertEquals(1, GameCanvas.heroes[1].actionIds[1]);
		assertEquals(1, node.children[4].items[1]);
	}
}
