/*
 * With billing answering paid, it tries to load before anything is saved, then buys and saves
 * twice with different money. Loading must bring back the newer save's money, party size, slot
 * count and position.
 */
package unnamed;

import static org.junit.Assert.*;

import billing.BillingStub;
import javax.microedition.lcdui.Image;
import org.junit.Test;

public class SaveTest
{
	/**
	 * Money is set first, so each save can be told apart by it after loading.
	 */
	static void saveInSlot(int money)
	{
		GameCanvas.money = money;
		Emulator.press(Emulator.FIRE);
		Emulator.press(Emulator.FIRE);
	}

	@Test
	public void bothSlotsSaveAndTheNewestLoadsBackButAnEmptyOneDoesNot() throws Exception
	{
		BillingStub.start();
		BillingStub.setPaid(true);
		Emulator.start();
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		Emulator.press(Emulator.FIRE);
		// Before any save, the load attempt leaves variant 59 on the answer child, and the game
		// stays on the title.
		assertEquals(59, GameCanvas.panels[0].children[0].children[3].variant);
		// only the open box names the soft keys: its 是 stands alone
		GameCanvas.instance.paint(Image.createImage(240, 320).getGraphics());
		assertEquals(12, GameCanvas.softKeys[0]);
		assertEquals(1, GameCanvas.gameState);
		Emulator.press(Emulator.FIRE);
		Emulator.press(Emulator.SOFT_RIGHT);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.DOWN);
		PurchaseTest.buy(2);
		PurchaseTest.trySave();
		GameCanvas.partySize = 2;
		GameCanvas.itemSlots[0].next.state = 9;
		// The save must record a fresh player sprite at 40,72. posX is zeroed before loading, so
		// the final check shows that it was restored.
		GameCanvas.player = new Sprite(0, 1, 0, GameMain.assets[1], false);
		GameCanvas.player.posX = 40;
		GameCanvas.player.posY = 72;
		saveInSlot(1);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		saveInSlot(77);
		Emulator.press(Emulator.SOFT_RIGHT);
		GameCanvas.showTitle();
		GameCanvas.player.posX = 0;
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		Emulator.press(Emulator.FIRE);
		assertEquals(2, GameCanvas.gameState);
		assertEquals(77, GameCanvas.money);
		assertEquals(2, GameCanvas.partySize);
		assertEquals(9, GameCanvas.itemSlots[0].next.state);
		assertEquals(40, GameCanvas.player.posX);
	}
}
