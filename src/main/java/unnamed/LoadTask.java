/*
 * Runs a fetch on a background thread: start sets running before launching it, run loads assets if
 * missing, stores the fetched array in result, sets GameCanvas.connectState to 2 when result[0] is
 * "0" and 3 otherwise, then clears running.
 */
package unnamed;

final class LoadTask implements
		Runnable
{
	static boolean running = false;
	static int index;
	static String [] result;

	static void start()
	{
		running = true;
		(new Thread(new LoadTask())).start();
	}

	public final void run()
	{
		if(!SortUtil.hasAssets())
		{
			GameMain.initAssets();
		}

		result = GameMain.fetchResult(LoadTask.index, "0");

		if("0".equals(result[0]))
		{
			GameCanvas.connectState = 2;
		} else
		{
			GameCanvas.connectState = 3;
		}

		running = false;
	
	}
}
