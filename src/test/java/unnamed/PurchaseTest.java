package unnamed;

import static org.junit.Assert.*;

import billing.BillingStub;
import org.junit.Test;

public class PurchaseTest
{
	// from the title's row 4: opens the activation, buys, waits for the thread, closes it
	static void buy(int answer)
	{
		Emulator.press(Emulator.FIRE);
		Emulator.press(Emulator.FIRE);
		// This waits without a limit while the load thread runs or connectState is 1.
		while(LoadTask.running || GameCanvas.connectState == 1)
		{
			Emulator.sleep(20);
		}
		// Here an unpaid answer leaves 3 and a paid one leaves 2.
		assertEquals(answer, GameCanvas.connectState);
		Emulator.press(Emulator.FIRE);
	}

	// a new game from the title's row 4; the save screen's answer to fire on slot 1
	static int trySave()
	{
		// Three UPs from row 4 reach row 1, the new game row.
		for(int i = 0; i < 3; ++i)
		{
			Emulator.press(Emulator.UP);
		}
		Emulator.press(Emulator.FIRE);
		MenuNode save = GameCanvas.openPanel(13, 32, 56, 176, 208);
		Emulator.press(Emulator.FIRE);
		return save.children[3].variant;
	}

	@Test
	public void unpaidStaysLockedAndPaidUnlocksSaving() throws Exception
	{
		BillingStub.start();
		Emulator.start();
		for(int i = 0; i < 4; ++i)
		{
			Emulator.press(Emulator.DOWN);
		}
		buy(3);
		// An unpaid save answers 1057. The paid case below answers 60.
		assertEquals(1057, trySave());
		GameCanvas.showTitle();
		for(int i = 0; i < 4; ++i)
		{
			Emulator.press(Emulator.DOWN);
		}
		BillingStub.setPaid(true);
		buy(2);
		assertEquals(60, trySave());
	}
}
