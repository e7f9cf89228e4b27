package unnamed;

import javax.microedition.lcdui.Graphics;

// the screen the toolkit menu's left soft key opens: the game's help, right soft key back to the game
final class GameScene extends MenuPanel
{
	GameScene()
	{
		mode = 2;
		title = GameCanvas.getString(7);
		items = new String[] {"", "返回游戏"};
	}

	public void paint(Graphics g)
	{
		super.paint(g);
		g.setColor(0);
		g.setFont(GameCanvas.font);
		GameCanvas.drawText(g, GameCanvas.getString(15), innerX + 4, innerY + 4, innerWidth - 8, 0, 12);
	}
}
