/*
 * Serves as the MIDlet entry point, holding the shared instance, the two toolkit screen slots, the
 * arrow icon and the sprite art. startApp builds the canvas and starts its thread once, then shows
 * it. initAssets draws blank art at run time. fetchResult makes one HTTP request and returns its
 * first word. exit and returnToGame end the app or close the overlay screen.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameMain extends MIDlet
{
	static GameMain instance;
	// toolkit screens; while screens[1] is set it gets the keys and the painting
	static Widget[] screens = new Widget[2];
	static Image arrowIcon;
	// the art of each sprite type
	static Image[] assets;
	private GameCanvas canvas;

	public GameMain()
	{
		instance = this;
	}

	protected final void startApp()
	{
		// startApp can run again after pauseApp, so this guard keeps to one canvas and one game
		// thread; later calls only make the canvas current again.
		if(canvas == null)
		{
			canvas = new GameCanvas();
			ResetTask.start();
			new Thread(canvas).start();
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected final void pauseApp()
	{
	}

	protected final void destroyApp(boolean unconditional)
	{
		GameCanvas.running = false;
	}

	static void exit()
	{
		// The platform does not call destroyApp after notifyDestroyed, so exit calls it first to
		// clear the running flag.
		instance.destroyApp(true);
		instance.notifyDestroyed();
	}

	// blank placeholder art: the window tiles and the sparkle of the interface sprite,
	// and one plain block for each other sprite type
	static void initAssets()
	{
		Image[] art = new Image[4];
		Image ui = Image.createImage(48, 48);
		Graphics g = ui.getGraphics();
		int[] edge = {0x203060, 0x604020, 0x206040, 0x404040};
		int[] fill = {6723007, 14876594, 14543359, 14543359};
		for(int style = 0; style < 4; ++style)
		{
			// Each style takes an 8-pixel band, so style 3 starts at y = 24.
			int y = style << 3;
			g.setColor(fill[style]);
			g.fillRect(0, y, 24, 8);
			g.setColor(edge[style]);
			g.fillRect(0, y, 16, 2);
			g.fillRect(0, y, 2, 8);
			g.fillRect(16, y, 2, 8);
		}
		for(int i = 0; i < 3; ++i)
		{
			g.setColor(0xFFE060 - i * 0x202000);
			// Circle i is centred at (16i + 8, 40); for i = 2 it starts at (34, 34) and is 12
			// pixels wide.
			g.fillArc(i * 16 + 4 - i, 36 - i, 8 + 2 * i, 8 + 2 * i, 0, 360);
		}
		art[0] = ui;
		int[] colors = {0, 0x3060E0, 0x30A030, 0xC03030};
		for(int type = 1; type < art.length; ++type)
		{
			Image block = Image.createImage(16, 16);
			g = block.getGraphics();
			g.setColor(colors[type]);
			g.fillRect(0, 0, 16, 16);
			g.setColor(0xFFFFFF);
			g.fillRect(5, 4, 2, 3);
			g.fillRect(10, 4, 2, 3);
			art[type] = block;
		}
		Image arrow = Image.createImage(8, 8);
		g = arrow.getGraphics();
		g.setColor(3315412);
		g.fillRect(0, 0, 8, 8);
		g.setColor(0xFFFFFF);
		g.fillTriangle(6, 0, 6, 7, 1, 4);
		arrowIcon = arrow;
		assets = art;
	}

	// asks the billing service whether the activation is paid; "0" in [0] means paid
	static String[] fetchResult(int index, String version)
	{
		try
		{
			javax.microedition.io.HttpConnection http = (javax.microedition.io.HttpConnection)javax.microedition.io.Connector.open(instance.getAppProperty("Billing-URL") + "?item=" + index + "&version=" + version);
			java.io.InputStream in = http.openInputStream();
			StringBuffer answer = new StringBuffer();
			int c;
			// Reading stops at the first byte at or below a space, which includes -1 at the end of
			// the stream.
			while((c = in.read()) > ' ')
			{
				answer.append((char)c);
			}
			in.close();
			http.close();
			return new String[] {answer.toString()};
		} catch(Exception e)
		{
			// Any failure, such as a missing property or a network error, gives "-1", which is
			// never "0".
			return new String[] {"-1"};
		}
	}

	static void returnToGame()
	{
		screens[1] = null;
	}
}
