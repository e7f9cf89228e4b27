package unnamed;

import javax.microedition.lcdui.Graphics;

// a control of a toolkit screen
abstract class Component
{
	Widget parent;

	boolean isActive()
	{
		return false;
	}

	void update()
	{
	}

	public void focusFirst()
	{
	}

	public void dispatchClick()
	{
	}

	public void paint(Graphics g)
	{
	}
}
