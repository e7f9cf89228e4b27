package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import org.junit.Test;

// the confirm box, the paged grid and the info panel, built as the menus build them and
// driven tick by tick with the game's loop stopped
public class SharedPanelsTest
{
	private static void key(int keyCode)
	{
		GameCanvas.instance.keyPressed(keyCode);
		GameCanvas.instance.keyReleased(keyCode);
		GameCanvas.tick();
	}

	private static MenuNode child(MenuNode owner, int type, int x, int y, int width, int height)
	{
		MenuNode node = MenuNode.obtain();
		node.setup(type, x, y, width, height, false);
		owner.addChild(node);
		return node;
	}

	@Test
	public void confirmAnswersGridPagesInfoFollowsTheCursor()
	{
		Emulator.start();
		// The loop is stopped so that only tick() advances the game. The sleep lets the loop
		// notice.
		GameCanvas.running = false;
		Emulator.sleep(200);
		// Game data is set up without going through the title.
		GameCanvas.newGameData();
		MenuNode owner = GameCanvas.openPanel(0, 32, 56, 176, 208);
		MenuNode confirm = child(owner, 57, 50, Layout.CONFIRM_Y, 140, Layout.CONFIRM_HEIGHT);
		confirm.activate(-1);
		key(Emulator.FIRE);
		// Fire answers 6 and hands control back to the owner.
		assertEquals(6, confirm.state);
		assertEquals(-1, owner.activeChild);
		confirm.activate(-1);
		key(Emulator.SOFT_RIGHT);
		// Soft right answers -1 and hides the box.
		assertEquals(-1, confirm.state);
		assertFalse(confirm.visible);

		MenuNode grid = child(owner, 58, 96, 88, 25, 23);
		// Four entries per page, two per row.
		grid.pageSize = 4;
		grid.columns = 2;
		GameCanvas.buildList(0, grid, GameCanvas.chain(new int[] {0, 1, 1, 1, 2, 1, 3, 1, 4, 1, 5, 1, 6, 1, 7, 1, 0, 1, 6, 1}));
		// the grid hands the keys back to its screen after each move, and the screen hands them on
		grid.activate(-1);
		// One DOWN makes the grid hand control back, so it is activated again before each key.
		key(Emulator.DOWN);
		assertEquals(-1, owner.activeChild);
		grid.activate(-1);
		key(Emulator.DOWN);
		assertEquals(8, GameCanvas.statusValues[grid.slot]);
		assertEquals(1, grid.scrollOffset);
		assertEquals(4, grid.pageCursor.id);
		grid.activate(-1);
		key(Emulator.RIGHT);
		assertEquals(9, GameCanvas.statusValues[grid.slot]);
		assertEquals(6, grid.pageHead.id);
		// the last row cannot go further down
		grid.activate(-1);
		key(Emulator.DOWN);
		assertEquals(9, GameCanvas.statusValues[grid.slot]);

		MenuNode info = child(owner, 14, 38, 172, 164, 75);
		info.items[0] = 1;
		info.items[1] = -1;
		info.activate(-1);
		GameCanvas.tick();
		assertEquals(6, info.items[1]);
		// The anchor is the line count of text 331 wrapped to 154, which is the box's 164 less 10.
		assertEquals(GameCanvas.wrap(GameCanvas.getString(331), 154, Fonts.menuFont).size(), info.anchor);
		assertTrue(info.anchor > 1);
		// Paint is called only to check that drawing all three panels does not throw.
		owner.paint(Image.createImage(240, 320).getGraphics());
	}
}
