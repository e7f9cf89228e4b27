/*
 * Checks the toolkit screens opened from play. It covers the system menu's top pixel colour per
 * mode, the button row setting and clearing flag bit 2 by keys and by touch, and soft keys moving
 * between the menu, GameScene and no screen.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import org.junit.Test;

public class ToolkitTest
{
	/**
	 * Paints the whole 240 by 320 canvas into an offscreen image so single pixels can be read
	 * back.
	 */
	static Image paint()
	{
		Image screen = Image.createImage(240, 320);
		GameCanvas.instance.paint(screen.getGraphics());
		return screen;
	}

	/**
	 * Masks off alpha, so callers compare plain 0xRRGGBB values.
	 */
	static int pixel(Image screen, int x, int y)
	{
		int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	@Test
	public void opensFromPlayPaintsItsFramesAndRightSoftReturns()
	{
		SystemMenu menu = Emulator.openSystemMenu();
		// Mode 3 must leave the top-middle pixel white; modes 2 and 1 both give 5876190.
		for(byte mode = 3; mode > 0; --mode)
		{
			menu.mode = mode;
			assertEquals(mode == 3 ? 0xFFFFFF : 5876190, pixel(paint(), 120, 5));
		}
		Emulator.press(Emulator.SOFT_RIGHT);
		assertNull(GameMain.screens[1]);
		assertEquals(2, GameCanvas.gameState);
	}

	@Test
	public void buttonRowTurnsTheDetailPanelsOnAndOff()
	{
		Panel row = (Panel)Emulator.openSystemMenu().children.elementAt(0);
		Emulator.press(Emulator.RIGHT);
		assertEquals(1, row.value);
		assertEquals(0, GameCanvas.flags & 2);
		// Two lefts from value 1 still end at 0, so the row does not wrap leftward.
		Emulator.press(Emulator.LEFT);
		Emulator.press(Emulator.LEFT);
		assertEquals(0, row.value);
		assertEquals(2, GameCanvas.flags & 2);
		Emulator.press(Emulator.SOFT_RIGHT);
		// A reopened menu reads flag bit 2 back into its row as value 0.
		assertEquals(0, ((Panel)Emulator.openSystemMenu().children.elementAt(0)).value);
		Emulator.press(Emulator.SOFT_RIGHT);
	}

	@Test
	public void leftSoftOpensGameSceneAndItsRightSoftLeaves()
	{
		Emulator.openSystemMenu();
		Emulator.press(Emulator.SOFT_LEFT);
		assertTrue(GameMain.screens[1] instanceof GameScene);
		paint();
		Emulator.press(Emulator.SOFT_LEFT);
		assertTrue(GameMain.screens[1] instanceof GameScene);
		Emulator.press(Emulator.SOFT_RIGHT);
		assertNull(GameMain.screens[1]);
	}

	@Test
	public void touchesButtonsAndSoftKeyBarNotOutside()
	{
		SystemMenu menu = Emulator.openSystemMenu();
		Panel row = (Panel)menu.children.elementAt(0);
		// A touch at 180,70 hits the row's second button. Touches at 120,200 and 120,310 change
		// neither the row nor the screen.
		GameCanvas.instance.pointerPressed(180, 70);
		assertEquals(1, row.value);
		assertEquals(0, GameCanvas.flags & 2);
		GameCanvas.instance.pointerPressed(120, 200);
		GameCanvas.instance.pointerPressed(120, 310);
		assertEquals(1, row.value);
		assertSame(menu, GameMain.screens[1]);
		GameCanvas.instance.pointerPressed(60, 70);
		assertEquals(2, GameCanvas.flags & 2);
		// The left end of the soft-key bar opens GameScene; its right end closes the screen.
		GameCanvas.instance.pointerPressed(10, 310);
		assertTrue(GameMain.screens[1] instanceof GameScene);
		GameCanvas.instance.pointerPressed(220, 310);
		assertNull(GameMain.screens[1]);
	}
}
