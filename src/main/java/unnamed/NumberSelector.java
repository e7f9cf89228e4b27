/*
 * A Panel that runs its handler on each key, then lowers value on key code 2 or raises it on 5,
 * commits it and reports it to the parent's onEvent; useHeld picks the held key over the pressed
 * one.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class NumberSelector extends
		Panel
{

	/**
	 * Empty, so MenuPanel.focusFirst's recursive call stops here.
	 */
	public final void focusFirst()
	{
	}

	protected final void handleKey()
	{
		if(this.handler != null)
		{
			this.handler.invoke();
		}

		int key;
		if(!this.useHeld)
		{
			key = App.state.keyCode;
		} else
		{
			key = App.state.heldKey;
		}

		if(key == 2 || key == 5)
		{
			if(key == 2)
			{
				--this.value;
			} else
			{
				++this.value;
			}

			this.commitValue();
			this.parent.onEvent(this, this.value);
		}
	}

	public final void paintSelector(Graphics g)
	{
		g.setColor(5876190);
		g.fillRect(this.x, this.y, this.width, this.height);
		super.paintSelector(g);
	}
}
