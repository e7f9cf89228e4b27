/*
 * Reloads assets on a background thread; running stays true until initAssets returns.
 */
package unnamed;

final class ResetTask
        implements
        Runnable
{

	static boolean running = false;

	static void start()
	{
		running = true;
		new Thread(new ResetTask()).start();
	}

	public final void run()
	{
		GameMain.initAssets();
		running = false;
	}
}
