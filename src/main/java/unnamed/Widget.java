package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// a full-screen toolkit screen held in GameMain.screens
abstract class Widget
{
	int originX;
	int originY;
	int width = 240;
	int height = 320;
	int innerX;
	int innerY;
	int innerWidth;
	int innerHeight;
	int leftIndex;
	int rightIndex;
	Font itemFont = Fonts.menuFont;
	Vector children = new Vector();

	// walks to the focused child: only a focused control acts on the keys
	public void update()
	{
		for(int i = 0; i < children.size(); ++i)
		{
			((Component)children.elementAt(i)).update();
		}
	}

	void paintChildren(Graphics g)
	{
		for(int i = 0; i < children.size(); ++i)
		{
			((Component)children.elementAt(i)).paint(g);
		}
	}

	public abstract void paint(Graphics g);

	public void onEvent(Object sender, int command)
	{
	}
}
