/*
 * An empty tag-0 text item in the small menu font, owning a Selectable thumb.
 */
package unnamed;

class ScrollBar extends TextItem
{
	Selectable thumb = new Selectable();

	ScrollBar()
	{
		super(0, "", Fonts.menuFont);
	}
}
