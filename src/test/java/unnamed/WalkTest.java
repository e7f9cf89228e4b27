package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class WalkTest
{
	@Test
	public void heroStopsAtAPersonSlidesPastACornerAndStopsAtTheEdge()
	{
		Emulator.newGame();
		Sprite hero = GameCanvas.player;
		Emulator.hold(Emulator.RIGHT, 40);
		// The person to the right stops the hero at x 122.
		assertEquals(122, hero.posX);
		// the tree above the right half pushes the hero left, then it walks up to the map's edge
		Emulator.hold(Emulator.UP, 40);
		assertEquals(117, hero.posX);
		assertEquals(12, hero.posY);
	}
}
