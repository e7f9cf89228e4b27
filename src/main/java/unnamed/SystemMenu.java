package unnamed;

import javax.microedition.lcdui.Graphics;

// the in-game system menu: its button row turns on or off the detail panels opening by themselves
final class SystemMenu extends MenuPanel
{
	SystemMenu()
	{
		items = new String[] {"菜单", "返回游戏"};
		Panel row = addButtonRow(GameCanvas.getString(12), GameCanvas.getString(13), innerX, innerY + 24, innerWidth, 30, 0);
		row.value = (GameCanvas.flags & 2) != 0 ? 0 : 1;
		row.commitValue();
		focusFirst();
	}

	public void onEvent(Object sender, int command)
	{
		GameCanvas.flags = command == 0 ? GameCanvas.flags | 2 : GameCanvas.flags & ~2;
	}

	public void paint(Graphics g)
	{
		super.paint(g);
		g.setColor(0);
		g.drawString(GameCanvas.getString(18), 120, innerY + 4, Graphics.HCENTER | Graphics.TOP);
		paintChildren(g);
	}
}
