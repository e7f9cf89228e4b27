package unnamed;

import org.microemu.app.Headless;

// starts the game in MicroEmulator's headless runner and plays it by key presses
final class Emulator
{
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	static void start()
	{
		// Launched only once per JVM; later tests reuse the running game and its static state.
		if(GameCanvas.instance == null)
		{
			Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory",
					"unnamed.GameMain", "--propertiesjad", "game.jad"});
		}
		waitFor(1);
	}

	// waits until the game is in state (1 title, 2 play)
	static void waitFor(int gameState)
	{
		// Gives up after about 5 s (200 × 25 ms) and goes on even if the state was never reached.
		for(int i = 0; i < 200 && GameCanvas.gameState != gameState; ++i)
		{
			sleep(25);
		}
		ticks(1);
	}

	static void ticks(int count)
	{
		// Counts game loop ticks with no limit, so this never returns once the loop has stopped.
		int end = GameCanvas.tickCount + count;
		while(GameCanvas.tickCount < end)
		{
			sleep(5);
		}
	}

	static void press(int keyCode)
	{
		GameCanvas.instance.keyPressed(keyCode);
		GameCanvas.instance.keyReleased(keyCode);
		// Two ticks let the game handle the press before the next step.
		ticks(2);
	}

	static void sleep(int ms)
	{
		try
		{
			Thread.sleep(ms);
		} catch(InterruptedException e)
		{
		}
	}

	// holds a key down for count ticks
	static void hold(int keyCode, int count)
	{
		GameCanvas.instance.keyPressed(keyCode);
		ticks(count);
		GameCanvas.instance.keyReleased(keyCode);
		ticks(1);
	}

	// starts a new game from the title and opens a screen the way the field menu does
	static MenuNode open(int type)
	{
		if(GameCanvas.gameState != 2)
		{
			newGame();
		}
		ticks(1);
		// The same box position and size that every test passes to openPanel.
		MenuNode node = GameCanvas.openPanel(type, 32, 56, 176, 208);
		ticks(1);
		return node;
	}

	static void press(int keyCode, int times)
	{
		for(int i = 0; i < times; ++i)
		{
			press(keyCode);
		}
	}

	// a new game from the title's "new game" row
	static void newGame()
	{
		start();
		// Moves the title cursor to row 1 with no cap on presses.
		while(GameCanvas.statusValues[1] != 1)
		{
			press(DOWN);
		}
		press(FIRE);
		waitFor(2);
	}

	// presses key until the game is in gameState with no screen open, at most count times
	static void pressUntil(int key, int gameState, int count)
	{
		for(int i = 0; i < count && (GameCanvas.gameState != gameState || GameCanvas.panelCount > 0); ++i)
		{
			press(key);
		}
	}

	// a new game from the title, then the system menu as the field menu opens it
	static SystemMenu openSystemMenu()
	{
		if(GameCanvas.gameState != 2)
		{
			newGame();
		}
		GameCanvas.openSystemMenu();
		ticks(1);
		// The system menu is read back from screens[1].
		return (SystemMenu)GameMain.screens[1];
	}
}
