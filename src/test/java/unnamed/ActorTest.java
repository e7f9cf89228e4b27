/*
 * Checks in a new game that actor 2 moves along its route on its own, and that holding down brings
 * actor 3 into an encounter.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class ActorTest
{
	@Test
	public void walkerFollowsItsPathAndAMonsterChasesIntoAnEncounter()
	{
		Emulator.newGame();
		Sprite walker = GameCanvas.actors[2];
		Emulator.ticks(12);
		assertEquals(3 * 16 + 15, walker.posY);
		assertTrue(walker.posX > 14 * 16 + 8);
		Sprite monster = GameCanvas.actors[3];
		// At most ten four-tick holds are made, and the loop stops as soon as any encounter actor
		// is set.
		for(int i = 0; i < 10 && GameCanvas.encounterActor == null; ++i)
		{
			Emulator.hold(Emulator.DOWN, 4);
		}
		assertSame(monster, GameCanvas.encounterActor);
		assertEquals(1, GameCanvas.encounterGroup);
	}
}
