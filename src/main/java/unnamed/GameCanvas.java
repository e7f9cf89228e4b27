package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// the game's canvas and loop: one tick about every 80 ms reads the keys, updates and repaints
public final class GameCanvas extends Canvas implements Runnable
{
	static GameCanvas instance;
	static boolean running;
	static int tickCount;
	private static final Object lock = new Object();
	private static final Random random = new Random();

	// 0 loading, 1 title, 2 play
	static int gameState;
	static boolean inGame;

	// keys: one bit a key (see isPressed)
	static int keys;
	static int keysHeld;
	private static int keysNext;
	private static int actionNext;

	// the cursor of each screen slot
	static int[] statusValues = new int[37];
	static int chosenRow = -1;
	static boolean selectPressed;
	// mask 2: the detail panels open by themselves
	static int flags;
	// [0] the script to run next, -1 none
	static int[] nextScript = {-1, 0, 0, 0, 0, 0, 0, 0};

	// the open top-level screens, the last one on top
	static MenuNode[] panels = new MenuNode[6];
	static int panelCount;
	static final int[] softKeys = new int[2];
	// the text shown over the title screen (help, about, more games), -1 none
	static int titleText = -1;

	static String[] strings;
	static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private static final Font[] fonts = {font, Fonts.menuFont};
	// the name of string entry i is entry NAMES + i
	static final int NAMES = 1000;
	static final int HERO_NAMES = 900;
	// string base of each info kind: 0 items, 1 skills, 2 actions, 3 heroes (names only), 5 cities, 6 places, 10 notes
	static final int[] KIND_BASE = {800, 325, 194, HERO_NAMES - NAMES, 0, 67, 522, 0, 0, 0, 732};

	// heroes: stats 0 level, 1 exp, 2 hp, 3 max hp, 4 attack, 5 defense, 6 mp, 7 max mp,
	// 8 next level exp, 9 magic, 10 resistance, 11 speed, 12 luck, 13 price, 14 critical, 15 portrait
	static Sprite[] heroes;
	// the party: hero index of each member, and how many there are
	static int[] partyIds;
	static int partySize;
	static int money;
	static ListNode[] itemSlots;
	static ListNode stockList;
	// the equipment pieces: 0-16 bonuses, 17 paired piece or -1, 23 skin, 24 y
	static int[][] pieceTable;
	// attribute flags 40-70: pairs of attribute id and value
	static int[][] flagAttributes;
	static Sprite ui;

	static Sprite player;
	static Sprite storySprite;
	static int encounterGroup;
	static boolean inEncounter;
	static int connectState;

	GameCanvas()
	{
		instance = this;
		setFullScreenMode(true);
	}

	public final void run()
	{
		running = true;
		while(running)
		{
			long start = System.currentTimeMillis();
			// tick and paint share the lock, so paint never sees half an update. serviceRepaints
			// waits for that paint.
			synchronized(lock)
			{
				tick();
			}
			repaint();
			serviceRepaints();
			// Aims at 80 ms a tick but always sleeps at least 10 ms. A 50 ms tick sleeps 30 and a
			// 95 ms tick sleeps 10.
			long wait = 80 - (System.currentTimeMillis() - start);
			try
			{
				Thread.sleep(wait > 10 ? wait : 10);
			} catch(InterruptedException e)
			{
			}
		}
	}

	static void tick()
	{
		// Presses since the last tick are latched once here. A press counts for one tick even if
		// it was released before it.
		keys = keysNext;
		keysNext = 0;
		// The game action of the last press reaches App.state once a tick. The soft keys arrive as
		// 99 (left) and 98 (right).
		App.state.keyCode = actionNext;
		actionNext = 0;
		if(gameState == 0)
		{
			if(!ResetTask.running && GameMain.assets != null)
			{
				loadData();
				showTitle();
			}
		} else if(GameMain.screens[1] != null)
		{
			GameMain.screens[1].update();
		} else if(panelCount > 0)
		{
			// Only the top panel gets input. The loop then drops panels hidden this tick, top
			// down, so arraycopy only moves entries already checked.
			panels[panelCount - 1].update();
			for(int i = panelCount - 1; i >= 0; --i)
			{
				if(!panels[i].visible)
				{
					panels[i].recycle();
					System.arraycopy(panels, i + 1, panels, i, panelCount - i - 1);
					panels[--panelCount] = null;
				}
			}
		} else if(gameState == 2)
		{
			updateMap();
		}
		++tickCount;
	}

	public final void paint(Graphics g)
	{
		synchronized(lock)
		{
			g.setClip(0, 0, 240, 320);
			g.setFont(font);
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			if(gameState == 0)
			{
				g.setColor(0xFFFFFF);
				g.drawString("Loading...", 120, 150, Graphics.HCENTER | Graphics.TOP);
				return;
			}
			// Reset every frame and set by each box that draws, so the box painted last, on top,
			// names the soft keys.
			softKeys[0] = softKeys[1] = -1;
			if(gameState == 2)
			{
				drawMap(g);
			}
			for(int i = 0; i < panelCount; ++i)
			{
				panels[i].paint(g);
			}
			if(titleText >= 0)
			{
				g.setClip(0, 0, 240, 320);
				g.setColor(0x202040);
				g.fillRect(32, 56, 176, 208);
				g.setColor(0xFFFFFF);
				drawText(g, getString(titleText), 40, 64, 160, 0, 12);
			}
			paintSoftKeys(g);
			if(GameMain.screens[1] != null)
			{
				GameMain.screens[1].paint(g);
			}
		}
	}

	protected final void keyPressed(int keyCode)
	{
		int bit = keyBit(keyCode);
		keysNext |= bit;
		keysHeld |= bit;
		actionNext = keyCode == -6 ? 99 : keyCode == -7 ? 98 : getGameAction(keyCode);
		App.state.heldKey = actionNext;
	}

	protected final void keyReleased(int keyCode)
	{
		keysHeld &= ~keyBit(keyCode);
		App.state.heldKey = 0;
	}

	protected final void pointerPressed(int x, int y)
	{
		App.state.pointerX = x;
		App.state.pointerY = y;
		synchronized(lock)
		{
			if(GameMain.screens[1] instanceof Focusable)
			{
				((Focusable)GameMain.screens[1]).dispatchClick();
			}
		}
	}

	// bit 1 up, 2 down, 3 left, 4 right, 5 fire, 6 + n KEY_NUMn, 16 star, 17 pound, 18 left soft, 19 right soft
	private int keyBit(int keyCode)
	{
		if(keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9)
		{
			// The number keys take bits 6 to 15, so KEY_NUM5 is 64 << 5 = 2048. Masks combine
			// these bits: 264224 is left soft, 5 and fire, and 524288 is right soft.
			return 64 << (keyCode - KEY_NUM0);
		}
		switch(keyCode)
		{
			case KEY_STAR:
				return 1 << 16;
			case KEY_POUND:
				return 1 << 17;
			case -6:
				return 1 << 18;
			case -7:
				return 1 << 19;
		}
		switch(getGameAction(keyCode))
		{
			case UP:
				return 2;
			case DOWN:
				return 4;
			case LEFT:
				return 8;
			case RIGHT:
				return 16;
			case FIRE:
				return 32;
		}
		return 0;
	}

	// whether one of the keys in mask was pressed since the last tick
	static boolean isPressed(int mask)
	{
		return (keys & mask) != 0;
	}

	// moves the cursor of slot among rows; sets selectPressed and chosenRow when a select key is pressed
	static int cycleIndex(int slot, int rows, int forwardKeys, int backKeys, int selectKeys, boolean wrap)
	{
		int current = statusValues[slot];
		if(isPressed(forwardKeys))
		{
			current = SortUtil.wrapIndex(wrap, current, 1, 1, rows);
		} else if(isPressed(backKeys))
		{
			current = SortUtil.wrapIndex(wrap, current, -1, 1, rows);
		}
		statusValues[slot] = current;
		selectPressed = isPressed(selectKeys);
		chosenRow = selectPressed ? current : -1;
		return current;
	}

	static int ceilDiv(int a, int b)
	{
		// Rounds up for a >= 0 and toward zero below, which for negative a is also the ceiling; b
		// must be positive. ceilDiv(7, 3) is 3 and ceilDiv(-7, 3) is -2.
		return a >= 0 ? (a + b - 1) / b : -((-a) / b);
	}

	// a random number from min to max - 1
	static int randomRange(int min, int max)
	{
		// >>> 1 clears the sign bit, so the remainder is never negative; max <= min gives min.
		return max <= min ? min : min + (random.nextInt() >>> 1) % (max - min);
	}

	static int distanceSquared(int x1, int y1, int x2, int y2)
	{
		return (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2);
	}

	static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2)
	{
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
	}

	// 0 up, 1 right, 2 down, 3 left along the longer distance, -1 when already there
	static int getDirection(int fromX, int fromY, int toX, int toY)
	{
		int dx = toX - fromX;
		int dy = toY - fromY;
		if(dx == 0 && dy == 0)
		{
			return -1;
		}
		// A tie goes vertical: dx 3 with dy -3 gives 0, up.
		if(Math.abs(dx) > Math.abs(dy))
		{
			return dx > 0 ? 1 : 3;
		}
		return dy > 0 ? 2 : 0;
	}

	static String getString(int index)
	{
		// Any index outside the table yields "", so a missing name draws as nothing.
		return index >= 0 && index < strings.length ? strings[index] : "";
	}

	static String nameOf(int index)
	{
		return getString(NAMES + index);
	}

	// breaks text into lines that fit width pixels in font mode; returns the number of lines
	static int lineCount(String text, int width, int mode)
	{
		return wrap(text, width, fonts[mode & 1]).size();
	}

	static Vector wrap(String text, int width, Font f)
	{
		Vector lines = new Vector();
		int start = 0;
		int lastSpace = -1;
		for(int i = 0; i < text.length(); ++i)
		{
			char c = text.charAt(i);
			if(c == ' ')
			{
				lastSpace = i;
			}
			// i > start keeps at least one character a line, so a character wider than the box
			// cannot stall the loop.
			if(f.substringWidth(text, start, i - start + 1) > width && i > start)
			{
				// Breaks at the line's last space and drops it; a line without a space is cut
				// mid-word. Empty text gives no lines.
				int end = lastSpace > start ? lastSpace : i;
				lines.addElement(text.substring(start, end));
				start = end == lastSpace ? end + 1 : end;
				lastSpace = -1;
			}
		}
		if(start < text.length())
		{
			lines.addElement(text.substring(start));
		}
		return lines;
	}

	// draws the wrapped text from line first, at most count lines
	static void drawText(Graphics g, String text, int x, int y, int width, int first, int count)
	{
		Vector lines = wrap(text, width, font);
		for(int i = first; i < lines.size() && i < first + count; ++i)
		{
			g.drawString((String)lines.elementAt(i), x, y + (i - first) * LINE, Graphics.LEFT | Graphics.TOP);
		}
	}

	static final int LINE = Layout.LINE_HEIGHT;

	static void doNothing()
	{
	}

	static void skip()
	{
	}

	static void onIdle()
	{
	}

	// a top-level screen asks to be closed; tick recycles it after its update
	static void closePanel()
	{
		for(int i = 0; i < panelCount; ++i)
		{
			// Only the top panel closes, and only when it asked for release and has no child box
			// open.
			if(panels[i].needsRelease && panels[i].activeChild < 0 && panels[i] == panels[panelCount - 1])
			{
				panels[i].visible = false;
			}
		}
	}

	// opens a top-level screen of type over the others
	static MenuNode openPanel(int type, int x, int y, int width, int height)
	{
		MenuNode node = MenuNode.obtain();
		node.setup(type, x, y, width, height, true);
		node.needsRelease = true;
		node.activate(-1);
		// panels holds six, so at most six top-level screens may be open.
		panels[panelCount++] = node;
		return node;
	}

	static void closeAll()
	{
		while(panelCount > 0)
		{
			panels[--panelCount].recycle();
			panels[panelCount] = null;
		}
	}

	// the in-game system menu of the toolkit, from the field menu
	static void openSystemMenu()
	{
		GameMain.screens[1] = new SystemMenu();
	}

	// ---- data ----

	static String[] readLines(String name)
	{
		StringBuffer text = new StringBuffer();
		try
		{
			InputStream in = GameCanvas.class.getResourceAsStream("/" + name);
			InputStreamReader reader = new InputStreamReader(in, "UTF-8");
			int c;
			while((c = reader.read()) >= 0)
			{
				// Carriage returns are dropped so CRLF files split like LF ones.
				if(c != '\r')
				{
					text.append((char)c);
				}
			}
			reader.close();
		} catch(Exception e)
		{
			// Any read failure is rethrown naming the file.
			throw new RuntimeException(name + ": " + e);
		}
		Vector lines = new Vector();
		int start = 0;
		for(int i = 0; i <= text.length(); ++i)
		{
			// A trailing newline adds no empty line, but inner blank lines stay, so a string's
			// index is its line in strings.txt.
			if(i == text.length() && start == i)
			{
				break;
			}
			if(i == text.length() || text.charAt(i) == '\n')
			{
				lines.addElement(text.toString().substring(start, i));
				start = i + 1;
			}
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	// the whitespace separated numbers of a line
	static int[] ints(String line)
	{
		Vector words = new Vector();
		int start = -1;
		for(int i = 0; i <= line.length(); ++i)
		{
			// Any character up to space separates numbers; a word that is not a number throws
			// NumberFormatException.
			boolean space = i == line.length() || line.charAt(i) <= ' ';
			if(!space && start < 0)
			{
				start = i;
			} else if(space && start >= 0)
			{
				words.addElement(line.substring(start, i));
				start = -1;
			}
		}
		int[] values = new int[words.size()];
		for(int i = 0; i < values.length; ++i)
		{
			values[i] = Integer.parseInt((String)words.elementAt(i));
		}
		return values;
	}

	// the lines of a data file that are not comments
	static String[] dataLines(String name)
	{
		String[] lines = readLines(name);
		Vector kept = new Vector();
		for(int i = 0; i < lines.length; ++i)
		{
			// Only # in the first column marks a comment. Blank lines stay, and readTable makes
			// them empty rows.
			if(!lines[i].startsWith("#"))
			{
				kept.addElement(lines[i]);
			}
		}
		lines = new String[kept.size()];
		kept.copyInto(lines);
		return lines;
	}

	static int[][] readTable(String name)
	{
		String[] lines = dataLines(name);
		int[][] table = new int[lines.length][];
		for(int i = 0; i < lines.length; ++i)
		{
			table[i] = ints(lines[i]);
		}
		return table;
	}

	// a chain with a head node holding the id and count pairs of values
	static ListNode chain(int[] values)
	{
		ListNode head = new ListNode();
		// An odd last value has no count and is skipped.
		for(int i = 0; i + 1 < values.length; i += 2)
		{
			ListNode.insert(head, values[i], values[i + 1], i, 0, 0);
		}
		return head;
	}

	// the strings, the sprite frames and the window art; once at start
	static void loadData()
	{
		strings = readLines("strings.txt");
		int[][] sprites = readTable("sprites.txt");
		// Seven lines a sprite type, in this order; lines past the last multiple of seven are
		// ignored.
		int types = sprites.length / 7;
		Sprite.frameRegions = new short[types][];
		Sprite.pieceData = new short[types][];
		Sprite.pieceIndex = new short[types][];
		Sprite.animFrameIds = new byte[types][];
		Sprite.animStarts = new short[types][];
		Sprite.animTimes = new byte[types][];
		Sprite.animOffsets = new byte[types][];
		for(int t = 0; t < types; ++t)
		{
			Sprite.frameRegions[t] = shorts(sprites[t * 7]);
			Sprite.pieceData[t] = shorts(sprites[t * 7 + 1]);
			Sprite.pieceIndex[t] = shorts(sprites[t * 7 + 2]);
			Sprite.animFrameIds[t] = bytes(sprites[t * 7 + 3]);
			Sprite.animStarts[t] = shorts(sprites[t * 7 + 4]);
			Sprite.animTimes[t] = bytes(sprites[t * 7 + 5]);
			Sprite.animOffsets[t] = bytes(sprites[t * 7 + 6]);
		}
		pieceTable = readTable("pieces.txt");
		flagAttributes = new int[71][6];
		int[][] flagRows = readTable("flags.txt");
		for(int i = 0; i < flagRows.length; ++i)
		{
			// A row is the flag index, 0 to 70, then six values; a shorter row makes arraycopy
			// throw.
			System.arraycopy(flagRows[i], 1, flagAttributes[flagRows[i][0]], 0, 6);
		}
		ui = new Sprite(0, 0, 0, GameMain.assets[0], false);
		MenuNode.setRenderer(ui);
		MenuNode.initPool();
		BehaviorNode.initPool();
	}

	private static short[] shorts(int[] values)
	{
		short[] result = new short[values.length];
		for(int i = 0; i < values.length; ++i)
		{
			// Narrowed by cast, so out-of-range values wrap: 200 as a byte is -56.
			result[i] = (short)values[i];
		}
		return result;
	}

	private static byte[] bytes(int[] values)
	{
		byte[] result = new byte[values.length];
		for(int i = 0; i < values.length; ++i)
		{
			result[i] = (byte)values[i];
		}
		return result;
	}

	// the heroes, the party, the items and the money of a new game
	static void newGameData()
	{
		String[] lines = readLines("heroes.txt");
		Vector list = new Vector();
		for(int i = 0; i < lines.length; ++i)
		{
			if(lines[i].length() == 0 || lines[i].startsWith("#"))
			{
				continue;
			}
			// type; stats; action ids; listA ids and counts; listB ids and counts; attribute flags set
			String[] parts = new String[6];
			int from = 0;
			for(int p = 0; p < 6; ++p)
			{
				// Missing fields become empty strings; only the type field must hold a number.
				int to = lines[i].indexOf(';', from);
				parts[p] = to < 0 ? lines[i].substring(from) : lines[i].substring(from, to);
				from = to < 0 ? lines[i].length() : to + 1;
			}
			// A hero's index is its order among the non-comment lines.
			Sprite hero = new Sprite(list.size(), ints(parts[0])[0], 0, GameMain.assets[ints(parts[0])[0]], true);
			hero.stats = ints(parts[1]);
			hero.actionIds = ints(parts[2]);
			hero.listA = chain(ints(parts[3]));
			hero.listB = chain(ints(parts[4]));
			hero.attributes = new int[71];
			int[] set = ints(parts[5]);
			for(int k = 0; k < set.length; ++k)
			{
				hero.attributes[set[k]] = 1;
			}
			hero.recomputeStats();
			list.addElement(hero);
		}
		heroes = new Sprite[list.size()];
		list.copyInto(heroes);
		int[][] items = readTable("items.txt");
		// the party, the money, then one line a list: itemSlots 0-10, the stock last
		partyIds = new int[4];
		// items.txt needs 14 lines: the party (at most four), the money, itemSlots 0 to 10, then
		// the stock.
		partySize = items[0].length;
		System.arraycopy(items[0], 0, partyIds, 0, partySize);
		money = items[1][0];
		itemSlots = new ListNode[11];
		for(int k = 0; k < 11; ++k)
		{
			itemSlots[k] = chain(items[k + 2]);
		}
		stockList = chain(items[13]);
	}

	// points a list screen at the entries of a chain
	static void buildList(int first, MenuNode node, ListNode head)
	{
		node.pageHead = head.next;
		// A list shorter than first leaves the page empty with 0 rows.
		for(int i = 0; i < first && node.pageHead != null; ++i)
		{
			node.pageHead = node.pageHead.next;
		}
		node.pageCursor = node.pageHead;
		node.rows = node.pageHead == null ? 0 : node.pageHead.size();
	}

	// ---- title screen ----

	static void showTitle()
	{
		closeAll();
		gameState = 1;
		MenuNode title = MenuNode.obtain();
		title.setRect(16, 44, 208, 240);
		title.setType(46);
		title.setFrame(0, 1, 2, 0x102040, 0);
		title.visible = true;
		title.activate(-1);
		panels[panelCount++] = title;
	}

	static void newGame()
	{
		newGameData();
		startPlay();
	}

	static void startPlay()
	{
		closeAll();
		titleText = -1;
		gameState = 2;
		inGame = true;
		startMap();
	}

	// rows: 0 continue, 1 new game, 2 load, 3 more games, 4 activation, 5 settings, 6 help, 7 about, 8 exit;
	// rows 2-8 open child row - 2
	static void updateMainMenu(MenuNode node)
	{
		// While the overlay text is up the cursor stays still; select or back hides it together
		// with children 1 and 4.
		if(titleText >= 0)
		{
			if(isPressed(264224 | 524288))
			{
				titleText = -1;
				node.children[1].visible = node.children[4].visible = false;
			}
			return;
		}
		if(isPressed(258))
		{
			statusValues[node.slot] = SortUtil.wrapIndex(true, statusValues[node.slot], -1, 1, node.rows);
		} else if(isPressed(16388))
		{
			statusValues[node.slot] = SortUtil.wrapIndex(true, statusValues[node.slot], 1, 1, node.rows);
		}
		MenuNode settings = node.children[3];
		if(settings.state == 6)
		{
			settings.state = 0;
			// Settings row 0 sets flags bit 2 and row 1 clears it.
			flags = statusValues[settings.slot] == 0 ? flags | 2 : flags & ~2;
		}
		if(node.state != 6)
		{
			return;
		}
		int row = statusValues[node.slot];
		switch(row)
		{
			case 0:
				if(inGame)
				{
					startPlay();
				}
				break;
			case 1:
				newGame();
				break;
			case 3:
			case 6:
			case 7:
				// Row 3 shows child 1 with text 17, row 6 child 4 with text 15, and row 7 neither
				// with text 16.
				node.children[row == 6 ? 4 : 1].visible = row != 7;
				titleText = row == 3 ? 17 : row == 6 ? 15 : 16;
				break;
			case 5:
				settings.variant = 18;
				// The cursor starts on the current setting, row 0 when the bit is set.
				statusValues[settings.slot] = (flags & 2) != 0 ? 0 : 1;
				settings.activate(-1);
				break;
			default:
				// Row 2 opens child 0, row 4 child 2 (the activation) and row 8 child 6 (exit).
				node.children[row - 2].activate(-1);
		}
	}

	static void drawTitleMenu(Graphics g, MenuNode node)
	{
		g.setColor(0xFFE080);
		g.drawString(getString(0), 120, 20, Graphics.HCENTER | Graphics.TOP);
		for(int i = 0; i < node.rows; ++i)
		{
			int y = 54 + i * 25;
			if(i == statusValues[node.slot])
			{
				g.setColor(3315412);
				g.fillRect(60, y - 2, 120, 20);
			}
			g.setColor(i == 0 && !inGame ? 0x808080 : 0xFFFFFF);
			g.drawString(getString(1 + i), 120, y, Graphics.HCENTER | Graphics.TOP);
		}
		drawSoftKeys(g, 10, -1);
	}

	// exit: yes ends the game, no returns to the title
	static void updateExit(MenuNode node)
	{
		if(isPressed(264224))
		{
			GameMain.exit();
		} else if(isPressed(524288))
		{
			node.deactivate();
		}
	}

	static void drawConfirmDialog(Graphics g)
	{
		g.setColor(0xFFFFFF);
		g.drawString(getString(14), 120, 140, Graphics.HCENTER | Graphics.TOP);
		drawSoftKeys(g, 12, 13);
	}

	// ---- the panels every menu shares ----

	// each box names its soft keys; paint draws the names of the box on top, once
	static void drawSoftKeys(Graphics g, int left, int right)
	{
		softKeys[0] = left;
		softKeys[1] = right;
	}

	// on a dark strip, so they read over the light boxes as over the map
	static void paintSoftKeys(Graphics g)
	{
		g.setClip(0, 0, 240, 320);
		int y = 318 - font.getHeight();
		for(int i = 0; i < 2; ++i)
		{
			if(softKeys[i] >= 0)
			{
				String text = getString(softKeys[i]);
				int width = font.stringWidth(text);
				int x = i == 0 ? 4 : 236 - width;
				g.setColor(0);
				g.fillRect(x - 2, y, width + 4, font.getHeight());
				g.setColor(0xFFFFFF);
				g.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);
			}
		}
	}

	// 59: the soft key labels of its screen, while no box of the screen that names its own stands open over it
	static void drawButtons(Graphics g, MenuNode node)
	{
		MenuNode screen = node.parent;
		// The default labels apply unless the open child box names its own.
		if(screen.activeChild < 0 || !namesKeys(screen.children[screen.activeChild]))
		{
			drawSoftKeys(g, 10, 11);
		}
	}

	// a question (57, 60) or a screen with its own labels (59)
	private static boolean namesKeys(MenuNode box)
	{
		return box.screenType == 57 || box.screenType == 60 || box.childCount > 0 && box.children[box.childCount - 1].screenType == 59;
	}

	// a child box closes itself and leaves state 6 or -1 for its parent
	private static void close(MenuNode node, int state)
	{
		node.deactivate();
		node.state = state;
	}

	// 57: the confirm box; yes leaves state 6, no leaves -1, for the screen that opened it
	static void confirmPanel(MenuNode node)
	{
		if(isPressed(264224))
		{
			close(node, 6);
		} else if(isPressed(524288))
		{
			close(node, -1);
		}
	}

	static void paintPanel(Graphics g, MenuNode node)
	{
		g.setColor(0);
		drawText(g, getString(node.variant), node.bounds[0] + 8, node.bounds[1] + 8, node.bounds[2] - 16, 0, 2);
		drawSoftKeys(g, 12, 13);
	}

	// 56: a choice of two; the choice stays in its cursor and state 6, back leaves -1
	static void updateState(MenuNode node)
	{
		if(node.state == 6 || node.state == -1)
		{
			close(node, node.state);
		}
	}

	static void drawChoice(Graphics g, MenuNode node)
	{
		int x = node.bounds[0];
		int y = node.bounds[1] + 8;
		g.setColor(0);
		g.drawString(getString(node.variant), x + (node.bounds[2] >> 1), y, Graphics.HCENTER | Graphics.TOP);
		for(int i = 0; i < 2; ++i)
		{
			int cx = x + node.bounds[2] * (1 + 2 * i) / 4;
			if(i == statusValues[node.slot])
			{
				g.setColor(3315412);
				g.fillRect(cx - 20, y + LINE + 4, 40, LINE + 2);
			}
			g.setColor(0);
			g.drawString(getString(12 + i), cx, y + LINE + 5, Graphics.HCENTER | Graphics.TOP);
		}
	}

	// the entry that an info panel describes: its owner's, or a sibling list's
	private static ListNode entryOf(MenuNode info)
	{
		MenuNode owner = info.parent;
		if(owner == null || owner.pageHead != null)
		{
			return owner == null ? null : owner.pageHead;
		}
		for(int i = 0; i < owner.childCount; ++i)
		{
			if(owner.children[i].pageHead != null)
			{
				return owner.children[i].pageHead;
			}
		}
		return null;
	}

	// 14: the info panel follows the entry under the cursor and scrolls its text
	static void updateInfo(MenuNode node)
	{
		ListNode entry = entryOf(node);
		if(entry != null && entry.id != node.items[1])
		{
			node.items[1] = entry.id;
			// The line count is recomputed only when the entry changes.
			node.setAnchor(lineCount(getString(KIND_BASE[node.items[0]] + entry.id), node.bounds[2] - 10, 1));
		}
		int shown = (node.bounds[3] - LINE - 8) / LINE;
		// Scrolls one line every 16 ticks and wraps. 7 lines in a 4-line box start at 0, 1, 2, 3,
		// then 0 again.
		if(++node.depthCounter > 15 && node.anchor > shown)
		{
			node.depthCounter = 0;
			node.scrollPos = (node.scrollPos + 1) % (node.anchor - shown + 1);
		}
	}

	static void drawInfo(Graphics g, MenuNode node)
	{
		int x = node.bounds[0] + 5;
		int y = node.bounds[1] + 4;
		int id = node.items[1];
		int base = KIND_BASE[node.items[0]];
		g.setColor(0x000080);
		if(id < 0)
		{
			g.drawString(getString(19), x, y, Graphics.LEFT | Graphics.TOP);
			return;
		}
		String name = nameOf(base + id);
		ListNode entry = entryOf(node);
		// With items[2] at 0 the count follows the name; screens that show no counts set it to 1.
		if(node.items[2] == 0 && entry != null && entry.id == id)
		{
			name += " x" + entry.state;
		}
		g.drawString(name, x, y, Graphics.LEFT | Graphics.TOP);
		g.setColor(0);
		drawText(g, getString(base + id), x, y + LINE, node.bounds[2] - 10, node.scrollPos, (node.bounds[3] - LINE - 8) / LINE);
	}

	// 36: the same info in the status style
	static void updateStatusInfo(MenuNode node)
	{
		updateInfo(node);
	}

	static void drawStatusInfo(Graphics g, MenuNode node)
	{
		drawInfo(g, node);
	}

	// 19: rows of label string and value pairs
	static void drawStatRows(Graphics g, MenuNode node)
	{
		g.setColor(0xFFFFFF);
		for(int i = 0; i + 1 < node.itemCount; i += 2)
		{
			int y = node.bounds[1] + 6 + (i >> 1) * LINE;
			g.drawString(getString(node.items[i]), node.bounds[0] + 6, y, Graphics.LEFT | Graphics.TOP);
			g.drawString("" + node.items[i + 1], node.bounds[0] + node.bounds[2] - 6, y, Graphics.RIGHT | Graphics.TOP);
		}
	}

	// 58: a paged grid of cells pageSize wide and columns high, from pageCursor
	static void drawGridPage(Graphics g, MenuNode node)
	{
		g.setClip(0, 0, 240, 320);
		int w = node.bounds[2];
		int h = node.bounds[3];
		int first = node.scrollOffset * node.pageSize;
		ListNode entry = node.pageCursor;
		for(int i = first; entry != null && i < first + node.pageSize * node.columns; ++i, entry = entry.next)
		{
			int x = node.bounds[0] + (i % node.pageSize) * w;
			int y = node.bounds[1] + (i / node.pageSize - node.scrollOffset) * h;
			g.setColor(i == statusValues[node.slot] ? 3315412 : 0xE0E0F0);
			g.fillRect(x + 1, y + 1, w - 2, h - 2);
			g.setColor(0);
			String name = nameOf(KIND_BASE[node.variant] + entry.id);
			g.drawString(name.length() > 0 ? name.substring(0, 1) : "" + entry.id, x + (w >> 1), y + 3, Graphics.HCENTER | Graphics.TOP);
		}
		// 13 entries, 4 a row and 3 rows a page, make 4 rows and 2 pages.
		int pages = ceilDiv(ceilDiv(node.rows, node.pageSize), node.columns);
		g.drawString((node.scrollOffset / node.columns + 1) + "/" + (pages > 0 ? pages : 1), node.bounds[0] + node.pageSize * w, node.bounds[1] + node.columns * h, Graphics.RIGHT | Graphics.TOP);
	}

	// ==== map, encounters, event scripts and story screens ====

	// the tile map, one char a 16 x 16 tile (see map.txt), and its size in pixels
	static String[] mapRows;
	static int mapWidth;
	static int mapHeight;
	// the actors on the map, [0] the hero; an actor's slot is its script, -1 none
	static Sprite[] actors;
	static int actorCount;
	// the monster whose touch began the encounter
	static Sprite encounterActor;
	// the flags the scripts set and test
	static int[] scriptFlags;
	// the running script, null none
	static BehaviorNode script;
	private static boolean scriptStop;
	private static int scriptAnswer;
	private static String[] scripts;
	private static int[] inputScript;
	private static int inputPos;
	// the event banner (39) over the map while a script shows it
	private static MenuNode banner;
	private static Sprite[] builtFor;
	private static final short[] HIT_BOX = {-7, -12, 14, 12};
	private static final int[] FIELD_SCREENS = {7, 41, 8, 40, 13};
	private static final int[] TILE_COLORS = {0x60B040, 0x206020, 0x3070D0, 0x905030, 0xC0A070};

	// scripted input (MenuNode.mode 1): the next code and value pair of inputScript drives the screen;
	// code 2 selects
	static int advanceStep(MenuNode node)
	{
		// inputScript[0] holds the screen type, so reading starts at 1 and takes one code and
		// value pair a call.
		selectPressed = false;
		if(inputPos + 1 < inputScript.length)
		{
			MenuNode.commandCode = inputScript[inputPos++];
			MenuNode.commandValue = inputScript[inputPos++];
			MenuNode.inputPending = true;
			node.applyCommand();
			selectPressed = MenuNode.stopRequested;
		}
		// Once fewer than two values remain, the player's keys drive the screen again; an odd last
		// value is never read.
		if(inputPos + 1 >= inputScript.length)
		{
			MenuNode.mode = 0;
		}
		chosenRow = selectPressed ? statusValues[node.slot] : -1;
		return statusValues[node.slot];
	}

	// runs the script that nextScript[0] names: its commands as a chain of pooled sequence nodes
	static void startScript()
	{
		if(script != null)
		{
			script.release();
		}
		// A script line is commands separated by commas, each command its type then its values.
		// buildScript nests to the right: "4 12,2 10,7 3" becomes sequence(4 12, sequence(2 10, 7
		// 3)).
		script = buildScript(scripts[nextScript[0]], 0, 0);
		// Cleared so each request runs the script once.
		nextScript[0] = -1;
		scriptStop = false;
	}

	private static BehaviorNode buildScript(String text, int from, int kind)
	{
		int end = text.indexOf(',', from);
		int[] v = ints(end < 0 ? text.substring(from) : text.substring(from, end));
		BehaviorNode node = BehaviorNode.acquire();
		node.setBounds(0, 0, 0, 0, 0);
		// Every node below the top one gets kind 1; a top node keeps the kind passed in, 0 from
		// startScript.
		node.reset(v[0], end < 0 ? kind : 1);
		for(int i = 1; i < v.length; ++i)
		{
			node.pushValue(v[i]);
		}
		if(end < 0)
		{
			return node;
		}
		BehaviorNode sequence = BehaviorNode.acquire();
		sequence.reset(1, kind);
		sequence.addChild(node);
		sequence.addChild(buildScript(text, end + 1, 1));
		return sequence;
	}

	private static boolean solid(int x, int y)
	{
		// Everything off the map is solid, so nothing walks out of it.
		return x < 0 || y < 0 || x >= mapWidth || y >= mapHeight || "T~H".indexOf(mapRows[y >> 4].charAt(x >> 4)) >= 0;
	}

	static boolean isOutOfBounds(int x, int y)
	{
		return x < 0 || y < 0 || x > mapWidth || y > mapHeight;
	}

	// how far a point of an edge may go in dir, up to dist, before a blocked tile
	static int getBlockedDistance(int x, int y, int dir, int dist)
	{
		int m = 0;
		// Right and down probe from the point itself, left and up from the pixel before it. Going
		// left from x 32 tests 31, then 30 and on.
		while(m < dist && !solid(x + (dir == 1 ? m : dir == 3 ? -m - 1 : 0), y + (dir == 2 ? m : dir == 0 ? -m - 1 : 0)))
		{
			++m;
		}
		return m;
	}

	// how far the hero's box may go in dir before it touches another actor, -1 when none is that near
	static int measureClearance(int x, int y, int width, int height, int dir, int dist)
	{
		int best = -1;
		for(int i = 1; i < actorCount; ++i)
		{
			Sprite a = actors[i];
			int ax = a.posX + a.hitBox[0];
			int ay = a.posY + a.hitBox[1];
			int gap = dir == 0 ? y - ay - a.hitBox[3] : dir == 1 ? ax - x - width : dir == 2 ? ay - y - height : x - ax - a.hitBox[2];
			// Only actors overlapping the box across the direction of travel can block it, and a
			// gap of 0 means touching.
			boolean across = (dir & 1) == 0 ? x < ax + a.hitBox[2] && ax < x + width : y < ay + a.hitBox[3] && ay < y + height;
			if(across && gap >= 0 && gap < dist && (best < 0 || gap < best))
			{
				best = gap;
			}
		}
		return best;
	}

	// the way to slide when only one end of the leading edge is blocked, -1 none
	static int findDetourDirection(int x, int y, int width, int height, int dir)
	{
		boolean vertical = (dir & 1) == 0;
		int px = vertical ? x : dir == 1 ? x + width : x - 1;
		int py = !vertical ? y : dir == 2 ? y + height : y - 1;
		boolean first = solid(px, py);
		// If both ends of the leading edge are blocked, or both free, there is no slide. Otherwise
		// it slides away from the blocked end: right or down when the first end is blocked.
		if(first == solid(vertical ? x + width : px, vertical ? py : y + height))
		{
			return -1;
		}
		return vertical ? (first ? 1 : 3) : (first ? 2 : 0);
	}

	// reads map.txt: tile rows, and one actor a line after @: type, tile x and y, state, script,
	// then path tiles (state 1) or monster group and weight pairs (state 4)
	static void startMap()
	{
		// The map is cached per heroes array. Only newGameData makes a new array, so only a new or
		// loaded game rebuilds actors, flags and scripts; continuing keeps them as they were.
		if(builtFor == heroes)
		{
			return;
		}
		builtFor = heroes;
		String[] lines = dataLines("map.txt");
		Vector rows = new Vector();
		actors = new Sprite[32];
		actorCount = 0;
		for(int i = 0; i < lines.length; ++i)
		{
			if(lines[i].startsWith("@"))
			{
				int[] v = ints(lines[i].substring(1));
				Sprite a = new Sprite(v[4], v[0], 0, GameMain.assets[v[0]], true);
				// Tile x, y puts the feet at the tile's centre column and bottom row, so tile (3,
				// 2) gives (56, 47).
				a.setPosition(v[1] * 16 + 8, v[2] * 16 + 15);
				a.spawnX = a.posX;
				a.spawnY = a.posY;
				a.targetX = a.posX;
				a.targetY = a.posY;
				a.hitBox = HIT_BOX;
				a.stateVars[0] = (short)v[3];
				// a monster rests 60 ticks after a fight before it chases again
				a.stateVars[6] = 1;
				a.stateVars[8] = 60;
				for(int k = 5; k + 1 < v.length; k += 2)
				{
					if(v[3] == 4)
					{
						a.addSegment(v[k], v[k + 1]);
					} else
					{
						// The nth tile pair goes to path[2n] and path[2n + 1], and stateVars[3]
						// counts the pairs.
						a.path[k - 5] = (short)(v[k] * 16 + 8);
						a.path[k - 4] = (short)(v[k + 1] * 16 + 15);
						a.stateVars[3] = (short)++a.pathLength;
					}
				}
				actors[actorCount++] = a;
			} else
			{
				rows.addElement(lines[i]);
			}
		}
		mapRows = new String[rows.size()];
		rows.copyInto(mapRows);
		// The width is taken from the first row, so every row must be as long.
		mapWidth = mapRows[0].length() << 4;
		mapHeight = mapRows.length << 4;
		player = actors[0];
		scriptFlags = new int[16];
		scripts = dataLines("scripts.txt");
		// A running script belongs to the old actors, so it goes with them.
		if(script != null)
		{
			script.release();
			script = null;
		}
	}

	// the lines of a resource that are not comments
	// the keys on the map: walk, talk, field menu, pause; then the actors and the running script
	static void updateMap()
	{
		Sprite hero = player;
		if(script != null)
		{
			// While a script runs there is no walking, talking or menu; it ends when step reports
			// done or a stop command fires.
			if(script.step() || scriptStop)
			{
				script.release();
				script = null;
			}
		} else if(isPressed(1 << 18))
		{
			openPanel(1, 0, 248, 240, 72);
		} else if(isPressed(524288))
		{
			openPanel(42, 32, 56, 176, 208);
		} else if(isPressed(2080))
		{
			// animIndex & 3 is the facing, in getDirection's order. The probe is the hero's 14 x
			// 12 box moved 8 pixels that way, and the first scripted actor inside it is talked to.
			int f = hero.animIndex & 3;
			int x = hero.posX + hero.hitBox[0] + (f == 1 ? 8 : f == 3 ? -8 : 0);
			int y = hero.posY + hero.hitBox[1] + (f == 2 ? 8 : f == 0 ? -8 : 0);
			for(int i = 1; i < actorCount; ++i)
			{
				Sprite a = actors[i];
				if(a.slot >= 0 && rectsOverlap(x, y, 14, 12, a.posX + a.hitBox[0], a.posY + a.hitBox[1], a.hitBox[2], a.hitBox[3]))
				{
					nextScript[0] = a.slot;
					startScript();
					break;
				}
			}
		} else
		{
			int dir = -1;
			int[] masks = {258, 4112, 16388, 1032};
			// Counting down leaves the lowest held direction, so up wins over right and right over
			// down. masks[d] are the keys of direction d: 258 is up and 2, 4112 right and 6, 16388
			// down and 8, 1032 left and 4.
			for(int d = 3; d >= 0; --d)
			{
				// Reads keysHeld rather than keys, so a held key walks 4 pixels every tick.
				if((keysHeld & masks[d]) != 0)
				{
					dir = d;
				}
			}
			if(dir >= 0)
			{
				hero.moveWithCollision(dir, 4, true, true);
			} else
			{
				stopWalking();
			}
		}
		for(int i = 0; i < actorCount; ++i)
		{
			Sprite a = actors[i];
			// a walker starts its path again when it is done
			if(a.stateVars[3] > 0 && a.stateVars[0] == 0)
			{
				a.stateVars[0] = 1;
				a.pathLength = a.stateVars[3];
				a.pathDone = false;
			}
			// Only the actor whose update turns inEncounter on starts the fight; later actors in
			// the same tick find it already set.
			boolean touched = inEncounter;
			a.update();
			if(!touched && inEncounter)
			{
				encounterActor = a;
				startEncounter();
			}
		}
	}

	static void drawMap(Graphics g)
	{
		// The camera centres on the hero but stays inside the map, and a map narrower than the
		// screen pins it at 0. On a map 400 wide with the hero at 380, min(260, 160) gives 160.
		int cx = Math.max(0, Math.min(player.posX - 120, mapWidth - 240));
		int cy = Math.max(0, Math.min(player.posY - 160, mapHeight - 320));
		// Only tiles that reach the 240 x 320 screen are drawn; (cy + 319) >> 4 is the last
		// visible row.
		for(int y = cy >> 4; y <= (cy + 319) >> 4 && y < mapRows.length; ++y)
		{
			for(int x = cx >> 4; x <= (cx + 239) >> 4 && x < mapRows[y].length(); ++x)
			{
				// indexOf + 1 sends unknown tiles to colour 0 and T, ~, H and : to colours 1 to 4.
				g.setColor(TILE_COLORS["T~H:".indexOf(mapRows[y].charAt(x)) + 1]);
				g.fillRect((x << 4) - cx, (y << 4) - cy, 16, 16);
			}
		}
		for(int i = 0; i < actorCount; ++i)
		{
			actors[i].drawCurrentFrame(g, cx, cy);
			actors[i].drawOverlay(g, cx, cy);
		}
		if(banner != null)
		{
			banner.paint(g);
		}
		if(panelCount == 0)
		{
			drawSoftKeys(g, 28, 26);
		}
	}

	// 0: sets flag v0 to v1
	static void setFlag(BehaviorNode node)
	{
		scriptFlags[node.values[0]] = node.values[1];
	}

	// 1: a sequence: the first child runs, the second waits (state 3) until the first is done
	static void startSequence(BehaviorNode node)
	{
		node.children[0].markRunning();
		node.children[1].state = 3;
	}

	// 2: waits v0 ticks
	static void checkDone(BehaviorNode node)
	{
		if(node.values[0] <= 0)
		{
			node.state = 3;
		}
	}

	static void waitTicks(BehaviorNode node)
	{
		if(node.tick >= node.values[0])
		{
			node.state = 3;
		}
	}

	// 3: actor v0 walks to tile v1, v2
	static void walkActor(BehaviorNode node)
	{
		Sprite a = actors[node.values[0]];
		a.path[0] = (short)(node.values[1] * 16 + 8);
		a.path[1] = (short)(node.values[2] * 16 + 15);
		a.pathLength = 1;
		a.pathDone = false;
		a.stateVars[0] = 1;
		// With stateVars[3] at 0, updateMap does not restart the actor's own path after this walk.
		a.stateVars[3] = 0;
	}

	static void waitWalk(BehaviorNode node)
	{
		if(actors[node.values[0]].pathDone)
		{
			node.state = 3;
		}
	}

	// 4: a message box (48) with text v0, until it is closed
	static void showMessage(BehaviorNode node)
	{
		openScreen(48, node.values[0]);
	}

	static void finishIfDone(BehaviorNode node)
	{
		// Done only when every panel has closed, so any open screen holds the script.
		if(panelCount == 0)
		{
			node.state = 3;
		}
	}

	// 5: actor v0 turns to the hero
	static void faceHero(BehaviorNode node)
	{
		actors[node.values[0]].faceTowards(player.posX, player.posY, 0);
	}

	// 6: actor v0 stands at once on tile v1, v2
	static void placeActor(BehaviorNode node)
	{
		actors[node.values[0]].setPosition(node.values[1] * 16 + 8, node.values[2] * 16 + 15);
	}

	// 7: flips flag v0
	static void toggleFlag(BehaviorNode node)
	{
		scriptFlags[node.values[0]] ^= 1;
	}

	// 8: opens screen v0; code and value pairs after it drive the screen as input
	static void openScriptedScreen(BehaviorNode node)
	{
		// the field menu stands at the bottom, where the left soft key opens it
		if(node.values[0] == 1)
		{
			openPanel(1, 0, 248, 240, 72);
		} else
		{
			openPanel(node.values[0], 32, 56, 176, 208);
		}
		if(node.valueCount > 1)
		{
			inputScript = new int[node.valueCount];
			// The copy keeps the screen type at [0], and advanceStep starts after it.
			System.arraycopy(node.values, 0, inputScript, 0, node.valueCount);
			inputPos = 1;
			MenuNode.mode = 1;
		}
	}

	// 9: the event banner (39) with text v0 for v1 ticks or until a key
	static void showBanner(BehaviorNode node)
	{
		banner = MenuNode.obtain();
		banner.setup(39, 16, 24, 208, 48, true);
		banner.variant = node.values[0];
		// The banner stays outside panels: drawMap paints it and updateBanner runs it, so
		// finishIfDone does not wait for it.
		banner.activate(node.values[1]);
	}

	static void updateBanner(BehaviorNode node)
	{
		banner.update();
		if(banner.state == -1 || isPressed(264224))
		{
			banner.recycle();
			banner = null;
			node.state = 3;
		}
	}

	// 10: opens screen v0 with text v1 (for 62 the animation of sprite type v1) until it is closed
	static void openTextScreen(BehaviorNode node)
	{
		if(node.values[0] == 62)
		{
			// Made before the screen opens, so screen 62 has it at its first paint.
			storySprite = new Sprite(0, node.values[1], 0, GameMain.assets[1], false);
		}
		openScreen(node.values[0], node.values[1]);
		if(node.values[0] == 61)
		{
			ui.setAnimation(0);
		}
	}

	private static MenuNode openScreen(int type, int text)
	{
		// Messages take a strip at the bottom; other screens take the centred box.
		MenuNode node = type == 48 ? openPanel(type, 8, 196, 224, 100) : openPanel(type, 32, 56, 176, 208);
		node.variant = text;
		if(type == 34)
		{
			node.setFrame(-1, -1, -1, -1, 0);
		}
		return node;
	}

	// 11: asks question v0 (47); the answer, 1 yes, goes to flag v1
	static void askQuestion(BehaviorNode node)
	{
		openScreen(47, node.values[0]);
	}

	static void storeAnswer(BehaviorNode node)
	{
		if(panelCount == 0)
		{
			// scriptAnswer was set by handleDialog when the question closed.
			scriptFlags[node.values[1]] = scriptAnswer;
			node.state = 3;
		}
	}

	// 12: waits for a key under a small marker (35)
	static void showWaitMarker()
	{
		openPanel(35, 115, 290, 10, 10).setFrame(-1, -1, -1, 0xFFE080, 0);
	}

	static void waitForKey(BehaviorNode node)
	{
		finishIfDone(node);
	}

	// 13: a sparkle over actor v0 for v1 ticks
	static void startSparkle(BehaviorNode node)
	{
		Sprite a = actors[node.values[0]];
		a.overlay = new Sprite(0, 0, 0, GameMain.assets[0], true);
		a.stateVars[10] = (short)node.values[1];
	}

	static void waitSparkle(BehaviorNode node)
	{
		if(actors[node.values[0]].stateVars[10] <= 0)
		{
			node.state = 3;
		}
	}

	// 14: heals the party
	static void healParty(BehaviorNode node)
	{
		for(int i = 0; i < heroes.length; ++i)
		{
			heroes[i].stats[2] = heroes[i].stats[3];
			heroes[i].stats[6] = heroes[i].stats[7];
		}
	}

	// the commands whose step is over at once (5, 6, 7, 14, 15, 16)
	static void finishStep(BehaviorNode node)
	{
		node.state = 3;
	}

	// 15: the script ends here unless flag v0 is v1
	static void stopUnlessFlag(BehaviorNode node)
	{
		// Read after step in updateMap, so the script ends right after this command.
		scriptStop = scriptFlags[node.values[0]] != node.values[1];
	}

	// 16: gives v0 money
	static void giveMoney(BehaviorNode node)
	{
		money += node.values[0];
	}

	// the hero stops walking (when the keys are let go and when the field menu opens)
	static void stopWalking()
	{
		// Clearing keysHeld means a key must be pressed again before the hero walks on.
		keysHeld = 0;
		player.setAnimation(player.animIndex & 3);
		player.lastAnim = player.animIndex;
	}

	// 61: the sparkle
	static void drawSpriteLayer(Graphics g)
	{
		ui.drawCurrentFrame(g, 0, 0);
	}

	// 62: a story animation over a dark backdrop
	static void drawBackdrop(Graphics g)
	{
		g.setColor(0x101830);
		g.fillRect(0, 0, 240, 320);
		storySprite.drawCurrentFrame(g, 0, 0);
	}

	// 1: the field menu; each row opens its screen over it, back closes it
	static void updateFieldMenu(MenuNode node)
	{
		if(node.state == 6)
		{
			int row = statusValues[node.slot];
			if(row == 5)
			{
				openSystemMenu();
			} else
			{
				// Rows 0 to 4 open items (7), equipment (41), status (8), quests (40) and saves
				// (13).
				openPanel(FIELD_SCREENS[row], 32, 56, 176, 208);
			}
		} else if(node.state == -1)
		{
			node.deactivate();
		}
	}

	// 34: story pages variant to variant + rows - 1; select turns the page, back skips
	static void updateStory(MenuNode node)
	{
		// Each select turns a page, and passing the last page or pressing back closes. With 3
		// rows, the third select reaches 3 and closes.
		if(node.state == 6 && ++statusValues[node.slot] < node.rows)
		{
			return;
		}
		if(node.state != 0)
		{
			node.deactivate();
		}
	}

	// 35: waits for a key
	static void handleInput(MenuNode node)
	{
		if(isPressed(264224 | 524288))
		{
			node.deactivate();
		}
	}

	// 42: pause; the right soft key leaves for the title, whose first row continues
	static void cancelPanel(MenuNode node)
	{
		if(isPressed(524288))
		{
			// inGame stays true, so continue returns to this map.
			showTitle();
			return;
		}
		handleInput(node);
	}

	// 47: a question; the first row is yes
	static void handleDialog(MenuNode node)
	{
		if(node.state == 6 || node.state == -1)
		{
			// Yes only when row 0 is selected; back counts as no.
			scriptAnswer = node.state == 6 && statusValues[node.slot] == 0 ? 1 : 0;
			node.deactivate();
		}
	}

	// 48: a message
	static void cancelDialog(MenuNode node)
	{
		if(node.state == 6 || node.state == -1)
		{
			node.deactivate();
		}
	}

	// 49: a notice; up and down scroll its lines
	static void closeDialog(MenuNode node)
	{
		node.rows = lineCount(getString(node.variant), node.bounds[2] - 16, 0);
		cancelDialog(node);
	}

	static void drawCursorRow(Graphics g, MenuNode node)
	{
		int x = node.bounds[0];
		int y = node.bounds[1] + 8;
		for(int i = 0; i < node.rows; ++i)
		{
			if(i == statusValues[node.slot])
			{
				g.setColor(3315412);
				g.fillRect(x + 4 + i * 39, y, 37, LINE + 4);
			}
			g.setColor(0);
			g.drawString(nameOf(20 + i), x + 22 + i * 39, y + 2, Graphics.HCENTER | Graphics.TOP);
		}
		drawText(g, getString(20 + statusValues[node.slot]), x + 8, y + LINE + 10, node.bounds[2] - 16, 0, 2);
	}

	static void drawDialogFrame(Graphics g, MenuNode node)
	{
		g.setColor(0x000020);
		g.fillRect(0, 0, 240, 320);
		g.setColor(0xFFE080);
		drawText(g, getString(node.variant + statusValues[node.slot]), node.bounds[0] + 8, 100, node.bounds[2] - 16, 0, 8);
		g.drawString((statusValues[node.slot] + 1) + "/" + node.rows, node.bounds[0] + node.bounds[2] - 8, node.bounds[1] + node.bounds[3] - LINE - 4, Graphics.RIGHT | Graphics.TOP);
		drawSoftKeys(g, 10, 11);
	}

	static void drawEffectRow(Graphics g, MenuNode node)
	{
		g.setColor(0x402000);
		drawText(g, getString(node.variant), node.bounds[0] + 10, node.bounds[1] + 8, node.bounds[2] - 20, 0, 2);
	}

	static void drawTitleLines(Graphics g, MenuNode node)
	{
		g.setColor(0x000080);
		g.drawString(getString(26), 120, node.bounds[1] + 12, Graphics.HCENTER | Graphics.TOP);
		g.setColor(0);
		drawText(g, getString(27), node.bounds[0] + 12, node.bounds[1] + 40, node.bounds[2] - 24, 0, 4);
	}

	static void drawQuestion(Graphics g, MenuNode node)
	{
		g.setColor(0xFFFFFF);
		drawText(g, getString(node.variant), node.bounds[0] + 8, node.bounds[1] + 8, node.bounds[2] - 16, 0, 6);
		for(int i = 0; i < 2; ++i)
		{
			int y = node.bounds[1] + node.bounds[3] - 56 + i * (LINE + 8);
			if(i == statusValues[node.slot])
			{
				g.setColor(3315412);
				g.fillRect(80, y - 2, 80, LINE + 4);
			}
			g.setColor(0xFFFFFF);
			g.drawString(getString(12 + i), 120, y, Graphics.HCENTER | Graphics.TOP);
		}
	}

	static void drawMessage(Graphics g, MenuNode node)
	{
		g.setColor(0xFFFFFF);
		drawText(g, getString(node.variant), node.bounds[0] + 8, node.bounds[1] + 8, node.bounds[2] - 16, statusValues[node.slot], (node.bounds[3] - 16) / LINE);
	}

	static void drawNotice(Graphics g, MenuNode node)
	{
		drawMessage(g, node);
	}

	// ==== end of map, encounters, event scripts and story screens ====

	// ==== party, items, equipment and quests ====

	// the attribute (0 none) that adds to each stat; battle may call statOf for what a hero has
	private static final int[] STAT_ATTR = {0, 0, 0, 0, 2, 4, 0, 0, 0, 16, 18, 12, 0, 0, 21, 0};
	// the stats shown in rows, labelled by strings 39 on
	private static final int[] SHOWN = {4, 5, 9, 10, 11};
	// effects.txt: stat, amount, capping stat (a stat of 40 on: the flag it clears)
	private static int[][] effects;
	// quests: reward piece, item asked for, count
	private static int[][] quests;
	// the party member shown by the equipment screen
	private static int equipHero;

	// a hero's stat with the worn pieces' bonuses and the attributes' share
	static int statOf(Sprite hero, int stat)
	{
		// pieceTable rows use the stat number as column, so each worn piece adds its bonus.
		int value = hero.stats[stat] + hero.attributes[STAT_ATTR[stat]];
		for(ListNode p = hero.listA.next; p != null; p = p.next)
		{
			value += pieceTable[p.id][stat];
		}
		return value;
	}

	private static ListNode find(ListNode head, int id)
	{
		for(ListNode e = head.next; e != null; e = e.next)
		{
			if(e.id == id)
			{
				return e;
			}
		}
		return null;
	}

	private static int have(int item)
	{
		ListNode e = find(itemSlots[0], item);
		return e == null ? 0 : e.state;
	}

	// wears piece (-1 none) in the slot kind of a hero; the piece taken off goes to the bag
	static void wear(Sprite hero, int kind, int piece)
	{
		int[] keep = new int[8];
		int n = 0;
		for(ListNode p = hero.listA.next; p != null; p = p.next)
		{
			if(pieceTable[p.id][22] == kind)
			{
				// A removed piece returns to the piece bag, itemSlots[1], and clears its flag in
				// column 25; column 22 is the slot kind.
				addTo(itemSlots[1], p.id, 1);
				hero.attributes[pieceTable[p.id][25]] = 0;
			} else
			{
				keep[n++] = p.id;
			}
		}
		if(piece >= 0)
		{
			keep[n++] = piece;
			// The new piece leaves the bag, and addTo drops its entry at 0.
			addTo(itemSlots[1], piece, -1);
		}
		hero.clearLists();
		for(int i = 0; i < n; ++i)
		{
			hero.attachPiece(keep[i], hero.lastPieceIndex());
			hero.attributes[pieceTable[keep[i]][25]] = 1;
		}
		hero.resetListFlags();
		hero.recomputeStats();
	}

	private static int[] quest(int id)
	{
		if(quests == null)
		{
			quests = readTable("quests.txt");
		}
		// The id must be in quests.txt; an unknown one runs off the table and throws.
		for(int i = 0; ; ++i)
		{
			if(quests[i][0] == id)
			{
				return quests[i];
			}
		}
	}

	private static void drawPair(Graphics g, int label, String value, int x, int y)
	{
		g.drawString(getString(label) + " " + value, x, y, Graphics.LEFT | Graphics.TOP);
	}

	private static void drawHero(Graphics g, Sprite hero, int x, int y)
	{
		g.drawString(getString(HERO_NAMES + hero.slot) + "  " + getString(44) + hero.stats[0], x, y, Graphics.LEFT | Graphics.TOP);
		drawPair(g, 37, hero.stats[2] + "/" + statOf(hero, 3), x, y + LINE);
		drawPair(g, 38, hero.stats[6] + "/" + statOf(hero, 7), x + 84, y + LINE);
	}

	private static void drawRows(Graphics g, Sprite hero, int x, int y)
	{
		for(int i = 0; i < SHOWN.length; ++i)
		{
			drawPair(g, 39 + i, "" + statOf(hero, SHOWN[i]), x + (i & 1) * 84, y + (i >> 1) * LINE);
		}
	}

	private static void highlight(Graphics g, int x, int y, int w)
	{
		g.setColor(3315412);
		g.fillRect(x, y - 1, w, LINE);
		g.setColor(0xFFFFFF);
	}

	// 5: the party member choice; fire shows the member (60) to confirm, which ends in state 6
	static void handleSelection(MenuNode node)
	{
		MenuNode detail = node.children[partySize];
		for(int i = 0; i < partySize; ++i)
		{
			updateMemberCard(node.children[i]);
		}
		if(detail.state == 6 || node.state == -1)
		{
			detail.state = 0;
			close(node, node.state == -1 ? -1 : 6);
		} else if(node.state == 6)
		{
			detail.items[0] = statusValues[3];
			detail.rows = 1;
			detail.activate(-1);
		}
	}

	// 15: a member's card marks itself while the cursor is on it
	static void updateMemberCard(MenuNode node)
	{
		node.variant = node.index == statusValues[3] ? 1 : 0;
	}

	// 60: its keys move the shared cursor; it puts back the member it shows
	static void resetSlot(MenuNode node)
	{
		statusValues[3] = node.items[0];
		if(node.state == 6 || node.state == -1)
		{
			close(node, node.state);
		}
	}

	// 7: the item grid; fire asks a count (52) when there are several, then a member (5), and uses them
	static void tickSelectMenu(MenuNode node)
	{
		MenuNode grid = node.children[1];
		MenuNode party = node.children[2];
		MenuNode confirm = node.children[3];
		MenuNode count = node.children[4];
		ListNode item = grid.pageHead;
		// Stages are tested last to first, so one tick handles at most one step of grid, count,
		// member.
		if(party.state == 6)
		{
			party.state = 0;
			Sprite hero = heroes[partyIds[statusValues[3]]];
			if(effects == null)
			{
				effects = readTable("effects.txt");
			}
			int[] e = effects[item.id];
			// One use a unit. A stat effect adds up to the capping stat, and a flag effect clears
			// the flag; row 2 30 3 heals 30 hp, at most to max hp.
			for(int i = 0; i < count.items[0]; ++i)
			{
				--item.state;
				if(e[0] < 40)
				{
					hero.stats[e[0]] = Math.min(hero.stats[e[0]] + e[1], statOf(hero, e[2]));
				} else
				{
					hero.attributes[e[0]] = 0;
				}
			}
			hero.recomputeStats();
		} else if(count.state == 6)
		{
			count.state = 0;
			party.activate(-1);
		} else if(grid.state == 6)
		{
			grid.state = 0;
			count.items[0] = 1;
			count.items[1] = item.state;
			if(item.state <= 0)
			{
				confirm.variant = 45;
				confirm.activate(-1);
			} else if(item.state > 1)
			{
				count.activate(-1);
			} else
			{
				party.activate(-1);
			}
		} else if(grid.state == -1)
		{
			node.deactivate();
		} else
		{
			grid.activate(-1);
		}
	}

	// 52: the count, 1 to the items there are, in rows of 8
	static void updateCount(MenuNode node)
	{
		// Right or 6 adds 1, left or 4 takes 1, down or 8 adds 8 and up or 2 takes 8, one row of
		// the grid. The value stays between 1 and the count held, at most 48; holding 20, down
		// from 15 gives 20.
		int v = node.items[0] + (isPressed(4112) ? 1 : isPressed(1032) ? -1 : isPressed(16388) ? 8 : isPressed(258) ? -8 : 0);
		node.items[0] = Math.max(1, Math.min(v, Math.min(node.items[1], 48)));
		if(isPressed(264224 | 524288))
		{
			close(node, isPressed(264224) ? 6 : -1);
		}
	}

	// 8: the status of the member that left and right choose, the notes list (21); fire shows the details (22)
	static void updateMenu(MenuNode node)
	{
		node.rows = partySize;
		if(node.state == 6)
		{
			node.children[2].activate(-1);
		} else if(node.state == -1)
		{
			node.deactivate();
		}
	}

	// 22: fire shows the worn pieces (23), back returns
	static void updateHeroDetail(MenuNode node)
	{
		if(node.state == 6)
		{
			node.children[0].activate(-1);
		} else if(node.state == -1)
		{
			node.deactivate();
		}
	}

	// 23: fire or back closes
	static void updateWornPieces(MenuNode node)
	{
		if(isPressed(264224 | 524288))
		{
			node.deactivate();
		}
	}

	// 37: the elder's requests; fire accepts one, or hands in the items it asks for and takes its piece
	static void updateElder(MenuNode node)
	{
		MenuNode list = node.children[0];
		MenuNode confirm = node.children[1];
		ListNode e = list.pageHead;
		int[] q = quest(e.id);
		node.children[2].items[2] = 1;
		if(confirm.state == 6)
		{
			confirm.state = 0;
			if(e.state == 0)
			{
				e.state = 1;
			} else if(e.state == 1 && have(q[1]) >= q[2])
			{
				find(itemSlots[0], q[1]).state -= q[2];
				addTo(itemSlots[1], e.id, 1);
				e.state = 2;
			}
		} else if(list.state == 6)
		{
			list.state = 0;
			// Text 1043 for a new request, 1042 for a done one, 1044 when the items are at hand,
			// 1045 when they are not.
			confirm.variant = e.state == 0 ? 1043 : e.state == 2 ? 1042 : have(q[1]) >= q[2] ? 1044 : 1045;
			confirm.activate(-1);
		} else if(list.state == -1)
		{
			node.deactivate();
		}
	}

	// 38: the scholar's topics; fire pays for one, and its note joins the notes of screen 8
	static void updateScholar(MenuNode node)
	{
		MenuNode grid = node.children[0];
		MenuNode confirm = node.children[2];
		ListNode e = grid.pageHead;
		grid.variant = 5;
		node.children[1].items[2] = 1;
		if(confirm.state == 6)
		{
			confirm.state = 0;
			// A topic's state is its price, 0 once bought; the note joins itemSlots[10].
			if(e.state > 0 && money >= e.state)
			{
				money -= e.state;
				e.state = 0;
				ListNode.insert(itemSlots[10], e.id, 1, 99, 0, 0);
			}
		} else if(grid.state == 6)
		{
			grid.state = 0;
			confirm.variant = e.state == 0 ? 192 : money < e.state ? 1045 : 193;
			confirm.activate(-1);
		} else if(grid.state == -1)
		{
			node.deactivate();
		}
	}

	// 40: items[0] the cursor, [1] the first row shown, then per quest its id, state and the items at hand
	static void populatePage(MenuNode node)
	{
		node.addItem(0);
		node.addItem(0);
		for(ListNode e = itemSlots[4].next; e != null; e = e.next)
		{
			node.addItem(e.id);
			node.addItem(e.state);
			node.addItem(have(quest(e.id)[1]));
		}
	}

	static void moveSelection(MenuNode node)
	{
		int c = Math.max(0, Math.min(node.rows - 1, node.items[0] + (isPressed(16388) ? 1 : isPressed(258) ? -1 : 0)));
		node.items[0] = c;
		// Keeps the cursor inside the window. With 4 rows showing, cursor 6 and first row 0, the
		// first row becomes 3.
		node.items[1] = Math.max(Math.min(node.items[1], c), c - node.columns + 1);
		if(isPressed(524288))
		{
			node.deactivate();
		}
	}

	// 41: per slot kind its kind, worn piece (-1 none) and the pieces of that kind in the bag
	static void populateMenu(MenuNode node)
	{
		Sprite hero = heroes[partyIds[equipHero]];
		for(int k = 0; k < 3; ++k)
		{
			int worn = -1;
			int spare = 0;
			for(ListNode p = hero.listA.next; p != null; p = p.next)
			{
				worn = pieceTable[p.id][22] == k ? p.id : worn;
			}
			for(ListNode p = itemSlots[1].next; p != null; p = p.next)
			{
				spare += pieceTable[p.id][22] == k ? p.state : 0;
			}
			node.addItem(k);
			node.addItem(worn);
			node.addItem(spare);
		}
	}

	// left and right choose the member, up and down the slot; fire lists what fits it (43)
	static void updateEquip(MenuNode node)
	{
		if(isPressed(4112 | 1032))
		{
			// Back adds partySize - 1 so the remainder stays non-negative; with 3 members, 0 goes
			// to 2.
			equipHero = (equipHero + (isPressed(4112) ? 1 : partySize - 1)) % partySize;
		}
		node.variant = Math.max(0, Math.min(2, node.variant + (isPressed(16388) ? 1 : isPressed(258) ? -1 : 0)));
		node.itemCount = 0;
		populateMenu(node);
		if(isPressed(264224))
		{
			MenuNode choice = node.children[0];
			choice.itemCount = 0;
			// The choice list holds the slot kind, cursor 0, -1 to take the piece off, then the
			// bag's pieces of that kind.
			choice.addItem(node.variant);
			choice.addItem(0);
			choice.addItem(-1);
			for(ListNode p = itemSlots[1].next; p != null; p = p.next)
			{
				if(p.state > 0 && pieceTable[p.id][22] == node.variant)
				{
					choice.addItem(p.id);
				}
			}
			choice.activate(-1);
		} else if(isPressed(524288))
		{
			node.deactivate();
		}
	}

	// 43: items[0] the slot kind, [1] the choice, then the choices (-1 takes the piece off); fire wears it
	static void updatePieceChoice(MenuNode node)
	{
		int n = node.itemCount - 2;
		// Back adds n - 1 for the same reason as the member choice.
		node.items[1] = (node.items[1] + (isPressed(4112 | 16388) ? 1 : isPressed(1032 | 258) ? n - 1 : 0)) % n;
		if(isPressed(264224))
		{
			wear(heroes[partyIds[equipHero]], node.items[0], node.items[2 + node.items[1]]);
			node.deactivate();
		} else if(isPressed(524288))
		{
			node.deactivate();
		}
	}

	static void drawMemberPointer(Graphics g, MenuNode node)
	{
		int x = 63 + statusValues[3] * 56;
		g.setColor(0xFFFFFF);
		g.fillTriangle(x - 6, 66, x + 6, 66, x, 74);
	}

	static void drawUnitPanel(Graphics g, MenuNode node)
	{
		Sprite hero = heroes[node.items[0]];
		int x = node.bounds[0] + 4;
		int y = node.bounds[1] + 6;
		if(node.variant == 1)
		{
			highlight(g, x - 2, y, node.bounds[2] - 4);
		} else
		{
			g.setColor(0);
		}
		g.drawString(getString(HERO_NAMES + hero.slot), x, y, Graphics.LEFT | Graphics.TOP);
		g.setColor(0);
		g.drawString(getString(44) + hero.stats[0], x, y + LINE, Graphics.LEFT | Graphics.TOP);
		for(int i = 0; i < 2; ++i)
		{
			g.drawString(getString(37 + i), x, y + (2 + 2 * i) * LINE, Graphics.LEFT | Graphics.TOP);
			g.drawString(hero.stats[2 + 4 * i] + "/" + statOf(hero, 3 + 4 * i), x, y + (3 + 2 * i) * LINE, Graphics.LEFT | Graphics.TOP);
		}
	}

	static void drawPortrait(Graphics g, MenuNode node)
	{
		Sprite hero = heroes[partyIds[node.items[0]]];
		g.setColor(0);
		drawHero(g, hero, node.bounds[0] + 6, node.bounds[1] + 6);
		g.drawString(getString(1046), node.bounds[0] + 6, node.bounds[1] + 6 + 3 * LINE, Graphics.LEFT | Graphics.TOP);
		drawSoftKeys(g, 12, 13);
	}

	static void drawListPage(Graphics g, MenuNode node)
	{
		g.setColor(0xFFFFFF);
		drawPair(g, 190, "" + money, node.bounds[0] + 8, node.bounds[1] + 8);
	}

	static void drawCount(Graphics g, MenuNode node)
	{
		int x = node.bounds[0] + 8;
		int y = node.bounds[1] + 6;
		g.setColor(0);
		g.drawString(getString(46) + node.items[0], x, y, Graphics.LEFT | Graphics.TOP);
		for(int i = 0; i < node.items[1] && i < 48; ++i)
		{
			int cx = x + (i & 7) * 18;
			int cy = y + 20 + (i >> 3) * 18;
			if(i + 1 == node.items[0])
			{
				highlight(g, cx, cy, 18);
			}
			g.drawString("" + (i + 1), cx + 9, cy, Graphics.HCENTER | Graphics.TOP);
			g.setColor(0);
		}
	}

	static void drawStatus(Graphics g, MenuNode node)
	{
		g.setColor(0xFFFFFF);
		drawHero(g, heroes[partyIds[statusValues[34]]], node.bounds[0] + 8, node.bounds[1] + 4);
	}

	// 21: the names of the notes, columns lines from pageCursor
	static void drawScrollList(Graphics g, MenuNode node)
	{
		ListNode e = node.pageCursor;
		for(int i = node.scrollOffset; e != null && i < node.scrollOffset + node.columns; ++i, e = e.next)
		{
			int y = node.bounds[1] + (i - node.scrollOffset) * LINE;
			g.setColor(0xFFFFFF);
			if(i == statusValues[node.slot])
			{
				highlight(g, node.bounds[0], y, node.bounds[2]);
			}
			g.drawString(nameOf(732 + e.id), node.bounds[0] + 4, y, Graphics.LEFT | Graphics.TOP);
		}
	}

	static void drawDetail(Graphics g, MenuNode node)
	{
		Sprite hero = heroes[partyIds[statusValues[34]]];
		int x = node.bounds[0] + 8;
		int y = node.bounds[1] + 8;
		g.setColor(0xFFFFFF);
		drawHero(g, hero, x, y);
		g.drawString(hero.stats[1] + "/" + hero.stats[8], x, y + 2 * LINE, Graphics.LEFT | Graphics.TOP);
		drawRows(g, hero, x, y + 3 * LINE);
		drawSoftKeys(g, 10, 11);
	}

	// 23: the worn pieces and their texts
	static void drawDetailRow(Graphics g, MenuNode node)
	{
		int y = node.bounds[1] + 6;
		g.setColor(0);
		for(ListNode p = heroes[partyIds[statusValues[34]]].listA.next; p != null; p = p.next)
		{
			g.drawString(nameOf(325 + p.id), node.bounds[0] + 6, y, Graphics.LEFT | Graphics.TOP);
			drawText(g, getString(325 + p.id), node.bounds[0] + 6, y + LINE, node.bounds[2] - 12, 0, 2);
			y += 3 * LINE;
		}
	}

	static void drawElder(Graphics g, MenuNode node)
	{
		MenuNode list = node.children[0];
		int x = node.bounds[0] + 6;
		ListNode e = list.pageCursor;
		for(int i = list.scrollOffset; e != null && i < list.scrollOffset + list.columns; ++i, e = e.next)
		{
			int y = node.bounds[1] + 8 + (i - list.scrollOffset) * LINE;
			g.setColor(0xFFFFFF);
			if(i == statusValues[list.slot])
			{
				highlight(g, x, y, 70);
			}
			g.drawString(nameOf(590 + e.id), x + 2, y, Graphics.LEFT | Graphics.TOP);
		}
		g.setColor(0xFFFFFF);
		g.drawString(nameOf(40 + list.pageHead.state), x + 2, node.bounds[1] + 8 + 5 * LINE, Graphics.LEFT | Graphics.TOP);
		drawText(g, getString(590 + list.pageHead.id), x + 76, node.bounds[1] + 8, 90, 0, 6);
	}

	static void drawScholar(Graphics g, MenuNode node)
	{
		g.setColor(0xFFFFFF);
		drawPair(g, 190, "" + money, node.bounds[0] + 8, node.bounds[1] + 8);
		drawPair(g, 191, "" + node.children[0].pageHead.state, node.bounds[0] + 92, node.bounds[1] + 8);
	}

	static void drawQuests(Graphics g, MenuNode node)
	{
		int x = node.bounds[0] + 8;
		for(int i = node.items[1]; i < node.rows && i < node.items[1] + node.columns; ++i)
		{
			int y = node.bounds[1] + 8 + (i - node.items[1]) * LINE;
			int[] q = quest(node.items[2 + 3 * i]);
			int state = node.items[3 + 3 * i];
			g.setColor(0xFFFFFF);
			if(i == node.items[0])
			{
				highlight(g, x - 2, y, node.bounds[2] - 12);
			}
			g.drawString(nameOf(590 + q[0]), x, y, Graphics.LEFT | Graphics.TOP);
			g.drawString(nameOf(40 + state) + (state == 1 ? " " + node.items[4 + 3 * i] + "/" + q[2] : ""), x + 90, y, Graphics.LEFT | Graphics.TOP);
		}
		if(node.rows > 0)
		{
			drawText(g, getString(590 + node.items[2 + 3 * node.items[0]]), x, node.bounds[1] + 16 + 4 * LINE, node.bounds[2] - 16, 0, 4);
		}
	}

	static void drawUnitSlots(Graphics g, MenuNode node)
	{
		Sprite hero = heroes[partyIds[equipHero]];
		int x = node.bounds[0] + 6;
		int y = node.bounds[1] + 6;
		g.setColor(0xFFFFFF);
		g.drawString("< " + getString(HERO_NAMES + hero.slot) + " >", x + 69, y, Graphics.HCENTER | Graphics.TOP);
		for(int k = 0; k < 3; ++k)
		{
			int worn = node.items[3 * k + 1];
			int ry = y + (k + 1) * LINE + 4;
			if(k == node.variant)
			{
				highlight(g, x - 2, ry, node.bounds[2] - 8);
			}
			g.drawString(nameOf(37 + k) + " " + (worn < 0 ? getString(19) : nameOf(325 + worn)) + " (" + node.items[3 * k + 2] + ")", x, ry, Graphics.LEFT | Graphics.TOP);
		}
		g.setColor(0xFFFFFF);
		drawRows(g, hero, x, y + 4 * LINE + 12);
		drawSoftKeys(g, 10, 11);
	}

	// 43: the piece chosen and the stats the hero would have with it
	static void drawHeroInfo(Graphics g, MenuNode node)
	{
		Sprite hero = heroes[partyIds[equipHero]];
		int piece = node.items[2 + node.items[1]];
		int worn = node.parent.items[3 * node.items[0] + 1];
		int x = node.bounds[0] + 8;
		int y = node.bounds[1] + 6;
		g.setColor(0xFFFFFF);
		g.drawString("< " + (piece < 0 ? getString(19) : nameOf(325 + piece)) + " >", x, y, Graphics.LEFT | Graphics.TOP);
		// the attribute flags swap with the pieces while the stats with the chosen one are read
		int[] flags = new int[hero.attributes.length];
		System.arraycopy(hero.attributes, 0, flags, 0, flags.length);
		int[] now = new int[4];
		for(int i = 0; i < 4; ++i)
		{
			now[i] = statOf(hero, SHOWN[i]);
		}
		// The worn piece's flag is swapped for the chosen one's and the stats recomputed. Each row
		// then trades the worn piece's bonus for the chosen one's, and the saved flags are put
		// back after.
		hero.attributes[worn < 0 ? 0 : pieceTable[worn][25]] = 0;
		hero.attributes[piece < 0 ? 0 : pieceTable[piece][25]] = 1;
		hero.recomputeStats();
		for(int i = 0; i < 4; ++i)
		{
			int s = SHOWN[i];
			drawPair(g, 39 + i, now[i] + ">" + (statOf(hero, s) - (worn < 0 ? 0 : pieceTable[worn][s]) + (piece < 0 ? 0 : pieceTable[piece][s])), x + (i & 1) * 84, y + (1 + (i >> 1)) * LINE);
		}
		System.arraycopy(flags, 0, hero.attributes, 0, flags.length);
	}

	// the elder's requests (itemSlots[4]), each a quest by its reward piece with its state: 0 new, 1 taken, 2 done
	static ListNode firstQuest()
	{
		return itemSlots[4].next;
	}

	// ==== end of party, items, equipment and quests ====

	// ==== battle, commands, skills and trade ====

	// enemies.txt: line 0 the item prices, 1 the sizes of the next two parts, then the actions (power, mp cost,
	// kind 0 enemy 1 ally 2 skill 3 flee 4 guard, price to learn), the enemy groups (monster ids, 150 on)
	// and the monsters (hp, attack, defense, exp, money)
	private static int[][] table;
	// the fight: the party member to act, the round, who guards (a bit each), 1 won 2 lost 3 fled (negative once shown)
	static int turn;
	static int round;
	static int guards;
	static int outcome;
	static boolean fighting;
	static String message = "";
	// the technique chosen on screen 10 during a fight, -1 none, and its level
	static int pendingSkill = -1;
	static int pendingLevel;
	private static int spoilsExp;
	private static int spoilsMoney;
	private static final int LT = Graphics.LEFT | Graphics.TOP;

	private static int[] row(int part, int i)
	{
		if(table == null)
		{
			table = readTable("enemies.txt");
		}
		return table[part == 0 ? 0 : 2 + i + (part > 1 ? table[1][0] : 0) + (part > 2 ? table[1][1] : 0)];
	}

	private static ListNode nth(ListNode e, int n)
	{
		for(; n > 0 && e != null; --n)
		{
			e = e.next;
		}
		return e;
	}

	private static void unlink(ListNode head, ListNode e)
	{
		if(e.prev == null)
		{
			head.next = e.next;
		} else
		{
			e.prev.next = e.next;
		}
		if(e.next != null)
		{
			e.next.prev = e.prev;
		}
	}

	// adds count of id to a chain; an entry that reaches 0 leaves it
	private static void addTo(ListNode head, int id, int count)
	{
		ListNode e = find(head, id);
		if(e == null)
		{
			e = ListNode.insert(head, id, 0, 99, 0, 0);
		}
		e.state += count;
		if(e.state <= 0)
		{
			unlink(head, e);
		}
	}

	private static void line(Graphics g, String text, int x, int y, int w, boolean on)
	{
		if(on)
		{
			g.setColor(3315412);
			g.fillRect(x - 2, y - 1, w, LINE);
		}
		g.setColor(0);
		g.drawString(text, x, y, LT);
	}

	private static String heroName(int hero)
	{
		return getString(HERO_NAMES + hero);
	}

	private static boolean partyDown()
	{
		for(int i = 0; i < partySize; ++i)
		{
			if(heroes[partyIds[i]].stats[2] > 0)
			{
				return false;
			}
		}
		return true;
	}

	// the map's encounter began: encounterGroup names the enemy group, inEncounter holds the map
	static void startEncounter()
	{
		itemSlots[3].next = null;
		int[] group = row(2, encounterGroup);
		for(int i = 0; i < group.length; ++i)
		{
			ListNode.insert(itemSlots[3], group[i], row(3, group[i] - 150)[0], 99, 0, 0);
		}
		turn = -1;
		round = 1;
		guards = outcome = spoilsExp = spoilsMoney = 0;
		pendingSkill = -1;
		fighting = true;
		message = nameOf(800 + group[0]);
		nextActor();
		openPanel(32, 32, 56, 176, 208).rows = group.length;
	}

	// the next living hero acts; after the last one the enemies act and a new round begins
	private static void nextActor()
	{
		do
		{
			if(++turn >= partySize)
			{
				// Enemies act only after the last hero. The loop stops once the whole party is
				// down, so the retry loop below always has a living target.
				for(ListNode e = itemSlots[3].next; e != null && !partyDown(); e = e.next)
				{
					int i;
					do
					{
						i = randomRange(0, partySize);
					} while(heroes[partyIds[i]].stats[2] <= 0);
					int[] s = heroes[partyIds[i]].stats;
					// Damage is the monster's attack less the hero's defense, at least 1, halved
					// when the hero's guard bit is set. Attack 20 against defense 8 while guarding
					// gives 12 >> 1 = 6.
					int damage = Math.max(1, (row(3, e.id - 150)[1] - statOf(heroes[partyIds[i]], 5)) >> (guards >> i & 1));
					s[2] = Math.max(0, s[2] - damage);
					message += " " + nameOf(800 + e.id) + ">" + heroName(partyIds[i]) + " -" + damage;
				}
				if(partyDown())
				{
					outcome = 2;
					return;
				}
				// A guard lasts one round; the bits clear before the heroes act again.
				turn = guards = 0;
				++round;
			}
		} while(heroes[partyIds[turn]].stats[2] <= 0);
	}

	// the acting hero's action id a
	private static void act(MenuNode node, int a)
	{
		Sprite h = heroes[partyIds[turn]];
		int[] d = row(1, a);
		if(h.stats[6] < d[1])
		{
			message = getString(428);
			return;
		}
		h.stats[6] -= d[1];
		message = nameOf(194 + a);
		if(d[2] == 2)
		{
			openPanel(10, 32, 56, 176, 208);
			return;
		} else if(d[2] == 3)
		{
			if(randomRange(0, 2) == 0)
			{
				outcome = 3;
				return;
			}
			message = getString(55);
		} else if(d[2] == 4)
		{
			guards |= 1 << turn;
		} else
		{
			// Kind 0 deals attack times power as a percent; kind 1 heals power plus magic. Attack
			// 40 with power 150 deals 60 before the enemy's defense.
			effect(node, d[2], d[2] == 0 ? statOf(h, 4) * d[0] / 100 : d[0] + statOf(h, 9));
		}
		if(outcome == 0)
		{
			nextActor();
		}
	}

	// kind 0 hurts the target enemy by amount less its defense, kind 1 heals the weakest living hero
	private static void effect(MenuNode node, int kind, int amount)
	{
		if(kind == 1)
		{
			int best = -1;
			for(int i = 0; i < partySize; ++i)
			{
				int[] s = heroes[partyIds[i]].stats;
				// Heals the living hero with the lowest hp, compared in whole percent. best holds
				// a hero index, not a party slot, as heroes[best] needs.
				if(s[2] > 0 && (best < 0 || s[2] * 100 / s[3] < heroes[best].stats[2] * 100 / heroes[best].stats[3]))
				{
					best = partyIds[i];
				}
			}
			int[] s = heroes[best].stats;
			s[2] = Math.min(s[3], s[2] + amount);
			message += " " + heroName(best) + " +" + amount;
			return;
		}
		// Hits the enemy under the fight's cursor (statusValues[19]); the entry's state is that
		// enemy's hp.
		ListNode e = nth(itemSlots[3].next, statusValues[19]);
		int[] m = row(3, e.id - 150);
		amount = Math.max(1, amount - m[2]);
		e.state -= amount;
		message += " " + nameOf(800 + e.id) + " -" + amount;
		if(e.state <= 0)
		{
			spoilsExp += m[3];
			spoilsMoney += m[4];
			unlink(itemSlots[3], e);
			--node.rows;
			// After a kill the cursor returns to the first enemy and the grid is rebuilt, so it
			// never points past the shortened list.
			statusValues[19] = 0;
			buildList(0, node.children[0], itemSlots[3]);
			if(itemSlots[3].next == null)
			{
				outcome = 1;
				money += spoilsMoney;
				// Money is paid once, but exp goes only to the members alive at the end.
				for(int i = 0; i < partySize; ++i)
				{
					heroes[partyIds[i]].stats[1] += heroes[partyIds[i]].stats[2] > 0 ? spoilsExp : 0;
				}
			}
		}
	}

	// 32: the fight when it is a top-level screen, else the deal of trade's stock entry (left and right: buy, sell)
	static void updateActorTurn(MenuNode node)
	{
		MenuNode grid = node.children[0];
		MenuNode menu = node.children[2];
		MenuNode confirm = node.children[3];
		updateInfo(node.children[1]);
		if(node.parent != null)
		{
			ListNode entry = node.pageHead;
			ListNode own = find(itemSlots[0], entry.id);
			int sell = statusValues[node.slot];
			if(menu.state == 6)
			{
				menu.state = 0;
				int price = row(0, 0)[entry.id] * (statusValues[menu.slot] + 1);
				if(sell == 0 && money < price)
				{
					confirm.variant = 50;
					confirm.activate(-1);
					return;
				}
				money += sell == 1 ? price >> 1 : -price;
				addTo(itemSlots[0], entry.id, sell == 1 ? -statusValues[menu.slot] - 1 : statusValues[menu.slot] + 1);
				entry.state += sell == 1 ? statusValues[menu.slot] + 1 : -statusValues[menu.slot] - 1;
				buildList(0, grid, itemSlots[0]);
			} else if(node.state == 6)
			{
				// Selling offers as many as the bag holds and buying as many as the stock holds.
				// With none, box 51 opens instead.
				menu.rows = sell == 1 ? own == null ? 0 : own.state : entry.state;
				statusValues[menu.slot] = 0;
				confirm.variant = 51;
				(menu.rows > 0 ? menu : confirm).activate(-1);
			} else if(node.state == -1)
			{
				node.deactivate();
			}
			return;
		}
		if(outcome > 0)
		{
			// outcome is negated once its box opens. The next tick after the box closes then ends
			// the fight instead of opening the box again.
			confirm.variant = outcome == 1 ? 53 : outcome == 2 ? 54 : 441;
			confirm.activate(-1);
			outcome = -outcome;
			return;
		} else if(outcome < 0)
		{
			fighting = false;
			inEncounter = false;
			if(outcome == -2)
			{
				// A lost game leaves nothing to continue: with inGame false, the title's first row
				// is grey.
				inGame = false;
				showTitle();
				return;
			}
			// the beaten monster of the map (none in the arena) goes back to where it wanders
			if(encounterActor != null)
			{
				encounterActor.setPosition(encounterActor.spawnX, encounterActor.spawnY);
				encounterActor = null;
			}
			node.deactivate();
			return;
		}
		Sprite h = heroes[partyIds[turn]];
		// The grid cursor follows the target row, so the info panel describes that enemy.
		statusValues[grid.slot] = statusValues[node.slot];
		grid.pageHead = nth(itemSlots[3].next, statusValues[node.slot]);
		if(pendingSkill >= 0)
		{
			int[] p = pieceTable[pendingSkill];
			message = nameOf(325 + pendingSkill);
			pendingSkill = -1;
			if(h.stats[6] < p[18])
			{
				message = getString(428);
				return;
			}
			h.stats[6] -= p[18];
			// Skill power is magic plus column 19 times (level + 2) / 2. With column 19 at 10 and
			// magic 5, level 0 gives 15 and level 2 gives 25.
			effect(node, p[20], statOf(h, 9) + p[19] * (pendingLevel + 2) / 2);
			if(outcome == 0)
			{
				nextActor();
			}
		} else if(menu.state == 6)
		{
			menu.state = 0;
			if(h.actionIds[statusValues[menu.slot]] >= 0)
			{
				act(node, h.actionIds[statusValues[menu.slot]]);
			}
		} else if(node.state == 6)
		{
			menu.rows = h.actionIds.length;
			menu.activate(-1);
		}
	}

	// 33: the quantity to trade, or the acting hero's action; closes on a choice or back
	static void updateChoiceList(MenuNode node)
	{
		updateState(node);
	}

	static void drawGridPanel(Graphics g, MenuNode node)
	{
		int x = node.bounds[0] + 8;
		int y = node.bounds[1] + 8;
		if(node.parent != null)
		{
			for(int i = 0; i < 2; ++i)
			{
				line(g, getString(48 + i), x + i * 50, y, 40, i == statusValues[node.slot]);
			}
			ListNode own = find(itemSlots[0], node.pageHead.id);
			line(g, getString(431) + " " + row(0, 0)[node.pageHead.id] + "  " + getString(47) + " " + money, x, y + LINE, 0, false);
			line(g, nameOf(800 + node.pageHead.id) + " x" + (own == null ? 0 : own.state), x, y + 2 * LINE, 0, false);
			return;
		}
		g.setColor(0);
		drawText(g, getString(52) + " " + round + " " + message, x, y, 160, 0, 2);
		ListNode e = itemSlots[3].next;
		for(int i = 0; e != null; ++i, e = e.next)
		{
			line(g, nameOf(800 + e.id) + " " + e.state, x + 100, y + 72 + i * LINE, 60, i == statusValues[node.slot]);
		}
		for(int i = 0; i < partySize; ++i)
		{
			int[] s = heroes[partyIds[i]].stats;
			line(g, heroName(partyIds[i]) + " " + s[2] + "/" + s[3] + "  " + s[6], x, y + 72 + i * LINE, 96, i == turn);
		}
	}

	static void drawQuantityPanel(Graphics g, MenuNode node)
	{
		int x = node.bounds[0] + 8;
		int y = node.bounds[1] + 8;
		int c = statusValues[node.slot];
		if(node.parent.parent != null)
		{
			line(g, getString(429) + " " + (c + 1), x, y, 0, false);
			line(g, getString(431) + " " + (row(0, 0)[node.parent.pageHead.id] * (c + 1) >> statusValues[node.parent.slot]), x, y + LINE, 0, false);
			return;
		}
		for(int i = 0; i < node.rows; ++i)
		{
			int a = heroes[partyIds[turn]].actionIds[i];
			line(g, a < 0 ? getString(19) : nameOf(194 + a), x, y + (node.rows - 1 - i) * LINE, 84, i == c);
		}
	}

	// 4: the merchant's stock; fire opens the deal of the entry, back leaves
	static void tickTrade(MenuNode node)
	{
		MenuNode deal = node.children[0];
		if(node.state == 4 || node.state == 5)
		{
			node.updateScroll();
		} else if(node.state == 6)
		{
			deal.pageHead = node.pageHead;
			buildList(0, deal.children[0], itemSlots[0]);
			statusValues[deal.slot] = 0;
			deal.activate(-1);
		} else if(node.state == -1)
		{
			node.deactivate();
		}
	}

	static void drawStock(Graphics g, MenuNode node)
	{
		int x = node.bounds[0] + 8;
		int y = node.bounds[1] + 8;
		line(g, getString(47) + " " + money, x, y, 0, false);
		ListNode e = stockList.next;
		for(int i = 0; e != null; ++i, e = e.next)
		{
			line(g, nameOf(800 + e.id) + " x" + e.state + "  " + row(0, 0)[e.id], x, y + (i + 1) * LINE + 4, 160, i == statusValues[node.slot]);
		}
	}

	// the entries of itemSlots[kind], or of the stock for kind 11 and on, whose id is filter (-1 any)
	static int countEntries(int kind, int filter)
	{
		int n = 0;
		for(ListNode e = (kind > 10 ? stockList : itemSlots[kind]).next; e != null; e = e.next)
		{
			n += filter < 0 || e.id == filter ? 1 : 0;
		}
		return n;
	}

	// 10: the techniques of a hero (24 picks the hero); fire learns the next level (25), or in a fight uses it
	static void updateSkills(MenuNode node)
	{
		if(fighting)
		{
			// In a fight the techniques shown are always the acting hero's.
			statusValues[25] = turn;
		}
		if(node.variant != statusValues[25])
		{
			node.variant = statusValues[25];
			buildList(0, node, heroes[partyIds[node.variant]].listA);
			statusValues[node.slot] = node.scrollOffset = 0;
		} else if(node.state == 4 || node.state == 5)
		{
			node.updateScroll();
		} else if(node.state == 6 && node.pageHead != null)
		{
			if(!fighting)
			{
				node.children[1].activate(-1);
				return;
			}
			pendingSkill = node.pageHead.id;
			pendingLevel = node.pageHead.state;
			node.deactivate();
		} else if(node.state == -1)
		{
			node.deactivate();
		}
	}

	static void drawSkills(Graphics g, MenuNode node)
	{
		ListNode e = node.pageCursor;
		for(int i = node.scrollOffset; e != null && i < node.scrollOffset + node.columns; ++i, e = e.next)
		{
			line(g, nameOf(325 + e.id) + " " + getString(430) + e.state + " " + getString(443) + pieceTable[e.id][18], node.bounds[0] + 8, node.bounds[1] + 56 + (i - node.scrollOffset) * LINE, 160, i == statusValues[node.slot]);
		}
	}

	// 24: the hero whose techniques screen 10 shows
	static void drawSlotRow(Graphics g, MenuNode node)
	{
		int[] s = heroes[partyIds[statusValues[node.slot]]].stats;
		line(g, "< " + heroName(partyIds[statusValues[node.slot]]) + " >  " + s[6] + "/" + s[7], node.bounds[0], node.bounds[1], 0, false);
	}

	// the confirm box (child 0) asks text, then pays price and closes node; true when paid
	private static boolean pay(MenuNode node, int text, int price)
	{
		MenuNode confirm = node.children[0];
		boolean paid = false;
		// Only a yes to this text pays; a yes to the money box (50) that reuses it does not.
		if(confirm.state == 6 && confirm.variant == text)
		{
			if(money < price)
			{
				confirm.variant = 50;
				confirm.activate(-1);
			} else
			{
				money -= price;
				paid = true;
				node.deactivate();
			}
		} else if(node.state == 6)
		{
			confirm.variant = text;
			confirm.activate(-1);
		} else if(node.state == -1)
		{
			node.deactivate();
		}
		// Cleared every tick so one yes is acted on once.
		confirm.state = 0;
		return paid;
	}

	// 25: the next level of the technique under screen 10's cursor, for its price times the level
	static void tickUnlock(MenuNode node)
	{
		ListNode e = node.parent.pageHead;
		// A level costs column 21 times the new level: 40 at level 1 costs 80 for level 2.
		if(pay(node, 427, pieceTable[e.id][21] * (e.state + 1)))
		{
			++e.state;
		}
	}

	static void drawSkillPanel(Graphics g, MenuNode node)
	{
		ListNode e = node.parent.pageHead;
		int[] p = pieceTable[e.id];
		int x = node.bounds[0] + 8;
		int y = node.bounds[1] + 8;
		line(g, nameOf(325 + e.id) + " " + getString(430) + " " + e.state + " > " + (e.state + 1), x, y, 0, false);
		line(g, getString(443) + " " + p[18] + "  " + getString(431) + " " + p[21] * (e.state + 1), x, y + LINE, 0, false);
		line(g, getString(47) + " " + money, x, y + 2 * LINE, 0, false);
		drawText(g, getString(325 + e.id), x, y + 3 * LINE + 4, 160, 0, 6);
	}

	// 6: a hero's commands (16 picks the hero); fire opens 20: learn (17, then 18 pays), forget (57), cancel
	static void handleCommand(MenuNode node)
	{
		MenuNode menu = node.children[1];
		MenuNode learn = node.children[2];
		MenuNode confirm = node.children[5];
		if(confirm.state == 6)
		{
			// A yes to forget (426) empties the command row under the cursor.
			heroes[partyIds[statusValues[4]]].actionIds[statusValues[node.slot]] = -1;
		}
		confirm.state = 0;
		showAction(node);
		if(menu.state == 6)
		{
			menu.state = 0;
			if(statusValues[menu.slot] == 0)
			{
				buildListById(1, learn.children[1], partyIds[statusValues[4]]);
				learn.children[1].variant = 2;
				learn.activate(-1);
			} else if(statusValues[menu.slot] == 1)
			{
				confirm.variant = 426;
				confirm.activate(-1);
			}
		} else if(node.state == 6)
		{
			menu.activate(-1);
		} else if(node.state == -1)
		{
			node.deactivate();
		}
	}

	// 6: the info panel (child 4) describes the action on the row under the cursor
	private static void showAction(MenuNode node)
	{
		MenuNode info = node.children[4];
		int id = heroes[partyIds[statusValues[4]]].actionIds[statusValues[node.slot]];
		if(info.items[1] != id)
		{
			info.items[1] = id;
			info.setAnchor(lineCount(getString(194 + id), 164, 1));
		}
	}

	static void drawCommands(Graphics g, MenuNode node)
	{
		int[] ids = heroes[partyIds[statusValues[4]]].actionIds;
		for(int i = 0; i < node.rows; ++i)
		{
			line(g, ids[i] < 0 ? getString(19) : nameOf(194 + ids[i]), node.bounds[0] + 8, node.bounds[1] + 50 + i * LINE, 160, i == statusValues[node.slot]);
		}
		g.setColor(0);
		drawText(g, ids[statusValues[node.slot]] < 0 ? "" : getString(194 + ids[statusValues[node.slot]]), node.bounds[0] + 8, node.bounds[1] + 54 + node.rows * LINE, 160, 0, 3);
	}

	static void drawUnitPreview(Graphics g, MenuNode node)
	{
		int[] s = heroes[partyIds[statusValues[node.slot]]].stats;
		line(g, "< " + heroName(partyIds[statusValues[node.slot]]) + " >  " + getString(47) + " " + money, node.bounds[0] + 8, node.bounds[1] + 8, 0, false);
		line(g, getString(430) + s[0] + " " + getString(435) + s[2] + "/" + s[3], node.bounds[0] + 8, node.bounds[1] + 8 + LINE, 0, false);
	}

	// 20: learn, forget, cancel
	static void handleConfirm(MenuNode node)
	{
		updateState(node);
	}

	static void drawMenuList(Graphics g, MenuNode node)
	{
		g.setColor(0xFFFFFF);
		g.fillRect(node.bounds[0], node.bounds[1], node.bounds[2], node.bounds[3]);
		for(int i = 0; i < 3; ++i)
		{
			line(g, getString(432 + i), node.bounds[0] + 8, node.bounds[1] + 8 + i * 20, 40, i == statusValues[node.slot]);
		}
	}

	// 17: the actions the hero can learn; fire takes one to the purchase (18)
	static void updateLearnList(MenuNode node)
	{
		ListNode e = node.children[1].pageHead;
		if(node.state == 6 && e != null)
		{
			node.deactivate();
			MenuNode shop = node.parent.children[3];
			shop.items[0] = e.id;
			shop.activate(-1);
		} else if(node.state == -1)
		{
			node.deactivate();
		}
	}

	// 18: pays for the action and puts it on the command row
	static void tickPurchase(MenuNode node)
	{
		if(pay(node, 425, row(1, node.items[0])[3]))
		{
			heroes[partyIds[statusValues[4]]].actionIds[statusValues[5]] = node.items[0];
			showAction(node.parent);
		}
	}

	static void drawShopPanel(Graphics g, MenuNode node)
	{
		int x = node.bounds[0] + 8;
		int y = node.bounds[1] + 8;
		line(g, nameOf(194 + node.items[0]) + "  " + getString(431) + " " + row(1, node.items[0])[3], x, y, 0, false);
		line(g, getString(47) + " " + money, x, y + LINE, 0, false);
		drawText(g, getString(194 + node.items[0]), x, y + 2 * LINE + 4, 160, 0, 6);
	}

	// 9: the party rows; fire picks a hero from the grid (0 shows its stats) for the row
	static void handleAssign(MenuNode node)
	{
		MenuNode grid = node.children[1];
		MenuNode rows = grid.subMenu;
		int hero = grid.pageHead.id;
		node.children[0].visible = false;
		rows.itemCount = 0;
		for(int i = 0; i < 4; ++i)
		{
			rows.addItem(435 + i);
			rows.addItem(heroes[hero].stats[i == 3 ? 9 : 3 + i]);
		}
		if(grid.state == 4 || grid.state == 5)
		{
			grid.activate(-1);
		} else if(grid.state == 6)
		{
			int r = statusValues[node.slot];
			int j = 0;
			while(j < partySize && partyIds[j] != hero)
			{
				++j;
			}
			if(r < partySize)
			{
				// A hero already in the party swaps with the row's member. A row past the party
				// appends the hero unless already there; party 2, 5 given hero 5 at row 0 becomes
				// 5, 2.
				if(j < partySize)
				{
					partyIds[j] = partyIds[r];
				}
				partyIds[r] = hero;
			} else if(j == partySize)
			{
				partyIds[partySize++] = hero;
			}
		} else if(node.state == 6)
		{
			grid.activate(-1);
		} else if(node.state == -1)
		{
			node.deactivate();
		}
		grid.state = 0;
	}

	static void drawRoster(Graphics g, MenuNode node)
	{
		int x = node.bounds[0] + 8;
		int y = node.bounds[1] + 8;
		ListNode e = node.children[1].pageHead;
		if(node.screenType == 17)
		{
			line(g, getString(432) + ": " + heroName(partyIds[statusValues[4]]) + "  " + getString(47) + " " + money, x, y, 0, false);
			return;
		}
		for(int i = 0; i < 4; ++i)
		{
			line(g, i < partySize ? heroName(partyIds[i]) : getString(19), x, y + 24 + i * 23, 50, i == statusValues[node.slot]);
		}
		line(g, heroName(e.id), x + 60, y + 90, 0, false);
	}

	// the chain a list screen shows: kind 0 the heroes, 1 the actions hero filter has not and can learn
	static void buildListById(int kind, MenuNode node, int filter)
	{
		ListNode head = new ListNode();
		// Called only to load the table, since the loop bound reads table directly.
		row(0, 0);
		for(int i = 0; i < (kind == 0 ? heroes.length : table[1][0]); ++i)
		{
			// Actions priced 0 and ones the hero already has are left out.
			boolean skip = kind == 1 && row(1, i)[3] == 0;
			for(int k = 0; kind == 1 && k < heroes[filter].actionIds.length; ++k)
			{
				skip |= heroes[filter].actionIds[k] == i;
			}
			if(!skip)
			{
				ListNode.insert(head, i, 0, 99, 0, 0);
			}
		}
		buildList(0, node, head);
	}

	// 2: the arena's stages (enemy groups); yes pays the fee and fights
	static void updateStage(MenuNode node)
	{
		MenuNode ask = node.children[1];
		MenuNode confirm = node.children[2];
		int stage = statusValues[node.slot];
		node.children[3].visible = true;
		if(ask.state == 6 && statusValues[ask.slot] == 0)
		{
			// The fee is 20 times the stage plus one, so stage 2 costs 60.
			if(money < 20 * (stage + 1))
			{
				confirm.variant = 50;
				confirm.activate(-1);
			} else
			{
				money -= 20 * (stage + 1);
				encounterGroup = stage;
				node.deactivate();
				startEncounter();
			}
		} else if(node.state == 6)
		{
			ask.variant = 56;
			ask.activate(-1);
		} else if(node.state == -1)
		{
			node.deactivate();
		}
		ask.state = 0;
	}

	static void drawArena(Graphics g, MenuNode node)
	{
		int x = node.bounds[0] + 8;
		int y = node.bounds[1] + 8;
		line(g, getString(47) + " " + money, x, y, 0, false);
		for(int i = 0; i < node.rows; ++i)
		{
			line(g, nameOf(800 + row(2, i)[0]) + "  " + getString(442) + " " + 20 * (i + 1), x, y + (i + 1) * LINE + 4, 160, i == statusValues[node.slot]);
		}
	}

	// 11: the courier's places (left and right: send, leave); fire sends a parcel to the place for its fee
	static void updateCourier(MenuNode node)
	{
		MenuNode list = node.children[0];
		// && binds before ||, so fire on row 1 leaves, as does back.
		if(isPressed(264224) && statusValues[node.slot] == 1 || node.state == -1)
		{
			node.deactivate();
		} else if(isPressed(264224) && list.pageHead != null)
		{
			message = money < list.pageHead.state ? getString(50) : nameOf(522 + list.pageHead.id);
			if(money >= list.pageHead.state)
			{
				money -= list.pageHead.state;
				// A place's state is its fee, and a place sent to leaves the list.
				unlink(itemSlots[6], list.pageHead);
				buildList(0, list, itemSlots[6]);
				statusValues[list.slot] = list.scrollOffset = 0;
			}
		}
	}

	static void drawCourier(Graphics g, MenuNode node)
	{
		int x = node.bounds[0] + 8;
		int y = node.bounds[1] + 8;
		MenuNode list = node.children[0];
		for(int i = 0; i < 2; ++i)
		{
			line(g, getString(439 + i), x + i * 50, y, 40, i == statusValues[node.slot]);
		}
		line(g, getString(47) + " " + money + " " + message, x, y + LINE, 0, false);
		ListNode e = list.pageCursor;
		for(int i = list.scrollOffset; e != null && i < list.scrollOffset + list.columns; ++i, e = e.next)
		{
			line(g, nameOf(522 + e.id) + "  " + e.state, x, y + 40 + (i - list.scrollOffset) * LINE, 160, i == statusValues[list.slot]);
		}
	}

	// ==== end of battle, commands, skills and trade ====

	// ==== saves and the activation purchase ====

	// the two save cards in the order shown: value the slot, flag filled, text and subText
	// its lines, note the time it was saved
	private static SortUtil[] cards;

	// 12 loads, 13 saves; the confirm box (child 3) asks before a save and tells what happened
	static void updateSlotButtons(MenuNode node)
	{
		MenuNode ask = node.children[3];
		// cards stays cached until a save, a load or leaving clears it.
		SortUtil card = readCards(node)[statusValues[node.slot]];
		if(ask.state == 6 && ask.variant == 60)
		{
			boolean saved = save(card.value);
			cards = null;
			ask.variant = saved ? 61 : 62;
			ask.activate(-1);
		} else if(node.state == 6)
		{
			// On the save screen it asks 60 once paid, else shows 1057. On the load screen a
			// filled card loads at once (0) and an empty one shows 59.
			ask.variant = node.screenType == 13 ? paid() ? 60 : 1057 : card.flag ? 0 : 59;
			if(ask.variant == 0)
			{
				cards = null;
				load(record("save" + card.value));
				return;
			}
			ask.activate(-1);
		} else if(node.state == -1)
		{
			cards = null;
			node.deactivate();
		}
	}

	// the cards of the saves; the load screen shows the newest first
	private static SortUtil[] readCards(MenuNode node)
	{
		if(cards != null)
		{
			return cards;
		}
		cards = new SortUtil[2];
		for(int i = 0; i < 2; ++i)
		{
			SortUtil card = new SortUtil();
			card.value = i + 1;
			card.text = getString(58);
			card.note = "0";
			byte[] data = record("save" + card.value);
			if(data != null)
			{
				try
				{
					java.io.DataInputStream in = new java.io.DataInputStream(new java.io.ByteArrayInputStream(data));
					card.note = "" + in.readLong();
					card.text = in.readUTF();
					card.subText = in.readUTF();
					card.flag = true;
				} catch(Exception e)
				{
				}
			}
			cards[i] = card;
		}
		if(node.screenType == 12)
		{
			SortUtil.sort(cards, new Comparator()
			{
				public int compare(Object a, Object b)
				{
					// Newest first; an empty slot keeps note "0" and sorts last.
					long age = Long.parseLong(((SortUtil)b).note) - Long.parseLong(((SortUtil)a).note);
					return age > 0 ? 1 : age < 0 ? -1 : 0;
				}
			});
		}
		return cards;
	}

	// the party, the heroes, the item lists, the money and the map position
	private static boolean save(int slot)
	{
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
		try
		{
			String others = "";
			for(int i = 1; i < partySize; ++i)
			{
				others += getString(HERO_NAMES + partyIds[i]) + " ";
			}
			// Load reads the fields back in exactly this order. The timestamp and the two card
			// lines come first because readCards reads only those three.
			out.writeLong(System.currentTimeMillis());
			out.writeUTF(getString(HERO_NAMES + partyIds[0]) + " Lv" + heroes[partyIds[0]].stats[0] + "  " + money + "G");
			out.writeUTF(others);
			out.writeInt(money);
			out.writeInt(partySize);
			writeInts(out, partyIds);
			for(int i = 0; i < heroes.length; ++i)
			{
				writeInts(out, heroes[i].stats);
				writeInts(out, heroes[i].actionIds);
				writeInts(out, heroes[i].attributes);
				writeInts(out, pairs(heroes[i].listA));
				writeInts(out, pairs(heroes[i].listB));
			}
			for(int k = 0; k < 11; ++k)
			{
				writeInts(out, pairs(itemSlots[k]));
			}
			writeInts(out, pairs(stockList));
			writeInts(out, scriptFlags);
			out.writeBoolean(player != null);
			out.writeShort(player != null ? player.posX : 0);
			out.writeShort(player != null ? player.posY : 0);
			store("save" + slot, bytes.toByteArray());
			return true;
		} catch(Exception e)
		{
			return false;
		}
	}

	private static void load(byte[] data)
	{
		java.io.DataInputStream in = new java.io.DataInputStream(new java.io.ByteArrayInputStream(data));
		try
		{
			// newGameData first rebuilds the heroes and the lists at their new-game sizes, so
			// every hero the loop below fills exists. A save therefore holds the heroes in
			// heroes.txt order and number.
			newGameData();
			in.readLong();
			in.readUTF();
			in.readUTF();
			money = in.readInt();
			partySize = in.readInt();
			partyIds = readInts(in);
			for(int i = 0; i < heroes.length; ++i)
			{
				heroes[i].stats = readInts(in);
				heroes[i].actionIds = readInts(in);
				heroes[i].attributes = readInts(in);
				heroes[i].listA = chain(readInts(in));
				heroes[i].listB = chain(readInts(in));
			}
			for(int k = 0; k < 11; ++k)
			{
				itemSlots[k] = chain(readInts(in));
			}
			stockList = chain(readInts(in));
			int[] flagsSaved = readInts(in);
			boolean placed = in.readBoolean();
			short x = in.readShort();
			short y = in.readShort();
			// startPlay runs before the saved flags and position go in. newGameData made a new
			// heroes array, so startMap rebuilds the map and replaces scriptFlags and the hero.
			// Values written earlier would be lost.
			startPlay();
			scriptFlags = flagsSaved;
			if(placed && player != null)
			{
				player.posX = x;
				player.posY = y;
			}
		} catch(Exception e)
		{
		}
	}

	private static void writeInts(java.io.DataOutputStream out, int[] values) throws java.io.IOException
	{
		out.writeInt(values.length);
		for(int i = 0; i < values.length; ++i)
		{
			out.writeInt(values[i]);
		}
	}

	private static int[] readInts(java.io.DataInputStream in) throws java.io.IOException
	{
		int[] values = new int[in.readInt()];
		for(int i = 0; i < values.length; ++i)
		{
			values[i] = in.readInt();
		}
		return values;
	}

	// the id and count pairs of a chain, as chain() reads them
	private static int[] pairs(ListNode head)
	{
		int[] values = new int[head.next == null ? 0 : head.next.size() * 2];
		int i = 0;
		for(ListNode node = head.next; node != null; node = node.next)
		{
			values[i++] = node.id;
			values[i++] = node.state;
		}
		return values;
	}

	// record 1 of a record store, null when there is none
	private static byte[] record(String name)
	{
		try
		{
			javax.microedition.rms.RecordStore rs = javax.microedition.rms.RecordStore.openRecordStore(name, false);
			// A record store's first record has id 1; a missing store throws, which gives null.
			byte[] data = rs.getRecord(1);
			rs.closeRecordStore();
			return data;
		} catch(Exception e)
		{
			return null;
		}
	}

	private static void store(String name, byte[] data) throws Exception
	{
		javax.microedition.rms.RecordStore rs = javax.microedition.rms.RecordStore.openRecordStore(name, true);
		// The first save adds record 1, and later saves overwrite it.
		if(rs.getNumRecords() == 0)
		{
			rs.addRecord(data, 0, data.length);
		} else
		{
			rs.setRecord(1, data, 0, data.length);
		}
		rs.closeRecordStore();
	}

	static void drawLabel(Graphics g, MenuNode node)
	{
		// Read here so cards exists before the save cards painted after it index it.
		readCards(node);
		g.setColor(0xFFFFFF);
		g.drawString(getString(node.screenType == 13 ? 57 : 3), 120, node.bounds[1] + 4, Graphics.HCENTER | Graphics.TOP);
	}

	// 45: a save card, lit under the cursor
	static void drawSaveCard(Graphics g, MenuNode node)
	{
		SortUtil card = cards[node.index];
		int x = node.bounds[0] + 8;
		int y = node.bounds[1] + 8;
		if(node.index == statusValues[node.parent.slot])
		{
			g.setColor(3315412);
			g.fillRect(x - 2, y - 2, node.bounds[2] - 12, node.bounds[3] - 12);
		}
		g.setColor(0);
		g.drawString(card.value + ". " + card.text, x, y, Graphics.LEFT | Graphics.TOP);
		g.drawString(card.subText, x + 16, y + LINE + 4, Graphics.LEFT | Graphics.TOP);
	}

	// saving is what the activation unlocks; a paid activation is kept in the record store "activation"
	static boolean paid()
	{
		// The record store is read once; after that connectState alone decides.
		if(!activationRead && record("activation") != null)
		{
			connectState = 2;
		}
		activationRead = true;
		return connectState == 2;
	}

	private static boolean activationRead;

	// 50: the activation purchase, the title's child 2; fire buys, and the thread of LoadTask asks the billing service
	static void handlePurchase()
	{
		MenuNode node = panels[panelCount - 1].children[2];
		// While the request runs (state 1) no keys are taken.
		if(connectState == 1)
		{
			return;
		}
		if(isPressed(264224) && connectState == 0 && !paid())
		{
			connectState = 1;
			LoadTask.index = 1;
			LoadTask.start();
		} else if(isPressed(264224 | 524288))
		{
			if(connectState == 2)
			{
				try
				{
					store("activation", new byte[] {1});
				} catch(Exception e)
				{
				}
			}
			// A failed request (3) returns to 0 so it can be tried again.
			connectState = connectState == 3 ? 0 : connectState;
			node.deactivate();
		}
	}

	static void drawActivation(Graphics g)
	{
		g.setColor(0x202040);
		g.fillRect(32, 56, 176, 208);
		g.setColor(0xFFFFFF);
		g.drawString(getString(5), 120, 64, Graphics.HCENTER | Graphics.TOP);
		drawText(g, getString(paid() ? 1060 : connectState == 1 ? 1059 : connectState == 3 ? 1061 : 1058), 40, 88, 160, 0, 8);
		drawSoftKeys(g, 10, 11);
	}

	// ==== end of saves and the activation purchase ====
}
