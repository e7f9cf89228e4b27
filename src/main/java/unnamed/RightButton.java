/*
 * Draws the right button of the row from MenuPanel.addButtonRow, with the same highlight rules as
 * LeftButton but starting at half the panel's width.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class RightButton extends
		TextItem
{

	private MenuPanel panel;
	RightButton(MenuPanel panel,String text, Font font) {
		super(0, text, font);
		this.panel = panel;
	}

	public final void paint(Graphics g)
	{
		if(this.container.currentItem() == this)
		{
			if(this.container.expanded)
			{
				g.setColor(3315412);
				// With panel width 240 and the 114-pixel width from addButtonRow, the button spans
				// x 120 to 234 and centres its text at 177.
				g.fillRect(panel.width/2, (this.top + 1), this.width, this.height - 1);
				g.setColor(0xFFFFFF);
				g.drawString(this.text, panel.width/2 + (this.width / 2), this.top + (
						this.height - g.getFont().getHeight() >> 1), (Graphics.HCENTER|Graphics.TOP));
				return;
			}

			g.setColor(0xFFFFFF);
			g.fillRect(panel.width/2, (this.top + 1), this.width, this.height - 1);
		}

		g.setColor(0);
		g.drawString(this.text, panel.width/2 + (this.width / 2), this.top + (
				this.height - g.getFont().getHeight() >> 1), (Graphics.HCENTER|Graphics.TOP));
	}

	public final void paint(Graphics g, int offset)
	{
	}
}
