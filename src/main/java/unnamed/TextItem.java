/*
 * Holds the state of a text control; the constructor sets tag, text and font, leaving the geometry
 * fields zero and container null.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

class TextItem extends Component
{
	String text;
	Font font;
	int tag;
	int top;
	int width;
	int height;
	Panel container;

	TextItem(int tag, String text, Font font)
	{
		this.tag = tag;
		this.text = text;
		this.font = font;
	}

	public void paint(Graphics g, int offset)
	{
	}
}
