package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// a row of text items with one of them current
class Panel extends Component
{
	Font font;
	boolean fixedSize = true;
	boolean expanded;
	boolean useHeld;
	Callback handler;
	int value;
	int valueX;
	int valueY;
	int originY;
	int innerY;
	Vector items = new Vector();
	int current;

	final void setBounds(int x, int y, int width, int height)
	{
		this.valueX = x;
		this.valueY = y;
		this.originY = width;
		this.innerY = height;
	}

	final void addItem(TextItem item)
	{
		item.container = this;
		items.addElement(item);
	}

	final void appendItem(TextItem item)
	{
		addItem(item);
	}

	final void select(int index)
	{
		current = index;
	}

	final TextItem currentItem()
	{
		return items.isEmpty() ? null : (TextItem)items.elementAt(current);
	}

	void commitValue()
	{
	}

	protected void handleKey()
	{
	}

	public void paintSelector(Graphics g)
	{
	}
}
