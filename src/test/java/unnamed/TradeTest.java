/*
 * In screen type 4, it buys and then sells one back. Each time it checks that money, the stock
 * list entry and bag slot 0 move together.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class TradeTest
{
	@Test
	public void buyingAndSellingMovesMoneyStockAndBag()
	{
		Emulator.newGame();
		GameCanvas.openPanel(4, 32, 56, 176, 208);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		Emulator.press(Emulator.FIRE);
		Emulator.press(Emulator.UP);
		Emulator.press(Emulator.FIRE);
		// two potions at 60
		assertEquals(380, GameCanvas.money);
		assertEquals(1, GameCanvas.stockList.next.next.state);
		assertEquals(4, GameCanvas.itemSlots[0].next.next.state);
		Emulator.press(Emulator.RIGHT);
		Emulator.press(Emulator.FIRE);
		Emulator.press(Emulator.FIRE);
		// The sale returns 30, so money goes from 380 to 410 while the stock rises and the bag
		// falls by one.
		assertEquals(410, GameCanvas.money);
		assertEquals(2, GameCanvas.stockList.next.next.state);
		assertEquals(3, GameCanvas.itemSlots[0].next.next.state);
		Emulator.press(Emulator.SOFT_RIGHT);
		Emulator.press(Emulator.SOFT_RIGHT);
		assertEquals(0, GameCanvas.panelCount);
	}
}
