/*
 * Runs two encounters by pressing fire until each ends. After group 0 it checks the money and a
 * hero stat; after group 4 it checks the return to state 1 on screen type 46. It then opens screen
 * type 10 for a leader with nothing worn.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class BattleTest
{
	@Test
	public void slimesAreBeatenForTheirMoneyThenTheDragonWipesThePartyOut()
	{
		Emulator.newGame();
		// The group and the flag are set directly, so no walking is needed before startEncounter.
		GameCanvas.encounterGroup = 0;
		GameCanvas.inEncounter = true;
		GameCanvas.startEncounter();
		Emulator.pressUntil(Emulator.FIRE, 2, 60);
		assertEquals(0, GameCanvas.panelCount);
		assertFalse(GameCanvas.inEncounter);
		assertEquals(520, GameCanvas.money);
		assertEquals(10, GameCanvas.heroes[0].stats[1]);
		GameCanvas.encounterGroup = 4;
		GameCanvas.inEncounter = true;
		GameCanvas.startEncounter();
		Emulator.pressUntil(Emulator.FIRE, 1, 60);
		assertEquals(1, GameCanvas.gameState);
		assertFalse(GameCanvas.inGame);
		assertEquals(46, GameCanvas.panels[0].screenType);
		assertFalse(GameCanvas.inEncounter);
		// the skill panel of a leader who wears nothing
		Emulator.newGame();
		Sprite leader = GameCanvas.heroes[GameCanvas.partyIds[0]];
		GameCanvas.wear(leader, 0, -1);
		GameCanvas.wear(leader, 1, -1);
		assertEquals(10, GameCanvas.openPanel(10, 32, 56, 176, 208).screenType);
	}
}
