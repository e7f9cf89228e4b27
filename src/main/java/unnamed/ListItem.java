/*
 * A tag-0 text item in the caller's font, owning its own Selectable node.
 */
package unnamed;

import javax.microedition.lcdui.Font;

class ListItem extends TextItem
{
	Selectable node = new Selectable();

	ListItem(String text, Font font)
	{
		super(0, text, font);
	}
}
