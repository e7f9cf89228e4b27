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
	int x;
	int y;
	int width;
	int height;
	Vector items = new Vector();
	int current;

	/**
	 * The row's area, which dispatchClick splits into one cell per item.
	 */
	final void setBounds(int x, int y, int width, int height)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	final void addItem(TextItem item)
	{
		item.container = this;
		items.addElement(item);
	}

	/**
	 * Not checked; the index must be within items, or currentItem fails.
	 */
	final void select(int index)
	{
		current = index;
	}

	final TextItem currentItem()
	{
		return items.isEmpty() ? null : (TextItem)items.elementAt(current);
	}

	// keeps the value among the items and makes its item the current one
	void commitValue()
	{
		// Clamps into range: with 3 items, 5 becomes 2 and -1 becomes 0. With no items the value
		// ends at -1.
		value = value < 0 ? 0 : value < items.size() ? value : items.size() - 1;
		current = value;
	}

	boolean isActive()
	{
		return !items.isEmpty();
	}

	void update()
	{
		// handleKey does nothing here and runs only while the panel is expanded.
		if(expanded)
		{
			handleKey();
		}
	}

	protected void handleKey()
	{
	}

	// the items share the row's width; a touch on one makes it the value
	public void dispatchClick()
	{
		// There must be at least one item. With width 120 and 3 items, cells are 40 wide, so a
		// touch at x+85 picks item 2. Cells never overlap, so at most one item fires.
		int w = width / items.size();
		for(int i = 0; i < items.size(); ++i)
		{
			if(TouchUtil.contains(App.state.pointerX, App.state.pointerY, x + i * w, y, w, height))
			{
				value = i;
				commitValue();
				parent.onEvent(this, value);
			}
		}
	}

	public void paint(Graphics g)
	{
		// Set before the items paint, so they draw in the panel's font.
		g.setFont(font);
		paintSelector(g);
	}

	public void paintSelector(Graphics g)
	{
		for(int i = 0; i < items.size(); ++i)
		{
			((TextItem)items.elementAt(i)).paint(g);
		}
	}
}
