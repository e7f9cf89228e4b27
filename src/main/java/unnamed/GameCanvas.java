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
	static int hoverIndex = -1;
	static boolean active;
	// bit 2: the detail panels open by themselves
	static int flags;
	// [0] the script to run next, -1 none
	static int[] counters3 = {-1, 0, 0, 0, 0, 0, 0, 0};

	// the open top-level screens, the last one on top
	static MenuNode[] panels = new MenuNode[6];
	static int panelCount;
	// the text shown over the title screen (help, about, more games), -1 none
	static int titleText = -1;

	static String[] strings;
	static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private static final Font[] fonts = {font, Fonts.menuFont};
	// string base of each info kind: 0 items, 1 skills, 2 actions, 5 cities, 6 places, 10 notes
	static final int[] KIND_BASE = {800, 325, 194, 0, 0, 67, 522, 0, 0, 0, 732};
	// the name of string entry i is entry NAMES + i
	static final int NAMES = 1000;
	static final int HERO_NAMES = 900;

	// heroes: stats 0 level, 1 exp, 2 hp, 3 max hp, 4 attack, 5 defense, 6 mp, 7 max mp,
	// 8 next level exp, 9 magic, 10 resistance, 11 speed, 12 luck, 13 price, 14 critical, 15 portrait
	static Sprite[] heroes;
	// the party: hero index of each member, and how many there are
	static int[] cityIds;
	static int pageIndex;
	static int money;
	static ListNode[] itemSlots;
	static ListNode stockList;
	// the equipment pieces: 0-16 bonuses, 17 paired piece or -1, 23 skin, 24 y
	static int[][] heroStats2;
	// attribute flags 40-70: pairs of attribute id and value
	static int[][] iconTable;
	static Sprite ui;

	static Sprite background;
	static Sprite currentUnit;
	static int lastTile;
	static boolean paused2;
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
			synchronized(lock)
			{
				tick();
			}
			repaint();
			serviceRepaints();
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
		keys = keysNext;
		keysNext = 0;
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

	// moves the cursor of slot among rows; sets active and hoverIndex when a select key is pressed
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
		active = isPressed(selectKeys);
		hoverIndex = active ? current : -1;
		return current;
	}

	static int ceilDiv(int a, int b)
	{
		return a >= 0 ? (a + b - 1) / b : -((-a) / b);
	}

	// a random number from min to max - 1
	static int randomRange(int min, int max)
	{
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
		if(Math.abs(dx) > Math.abs(dy))
		{
			return dx > 0 ? 1 : 3;
		}
		return dy > 0 ? 2 : 0;
	}

	static String getString(int index)
	{
		return index >= 0 && index < strings.length ? strings[index] : "";
	}

	static String nameOf(int index)
	{
		return getString(NAMES + index);
	}

	// breaks text into lines that fit width pixels in font mode; returns the number of lines
	static int applyOp(String text, int width, int mode)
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
			if(f.substringWidth(text, start, i - start + 1) > width && i > start)
			{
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
				if(c != '\r')
				{
					text.append((char)c);
				}
			}
			reader.close();
		} catch(Exception e)
		{
			throw new RuntimeException(name + ": " + e);
		}
		Vector lines = new Vector();
		int start = 0;
		for(int i = 0; i <= text.length(); ++i)
		{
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

	// the lines of a table that are not comments
	static int[][] readTable(String name)
	{
		String[] lines = readLines(name);
		Vector rows = new Vector();
		for(int i = 0; i < lines.length; ++i)
		{
			if(!lines[i].startsWith("#"))
			{
				rows.addElement(ints(lines[i]));
			}
		}
		int[][] table = new int[rows.size()][];
		rows.copyInto(table);
		return table;
	}

	// a chain with a head node holding the id and count pairs of values
	static ListNode chain(int[] values)
	{
		ListNode head = new ListNode();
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
		heroStats2 = readTable("pieces.txt");
		iconTable = new int[71][6];
		int[][] icons = readTable("icons.txt");
		for(int i = 0; i < icons.length; ++i)
		{
			System.arraycopy(icons[i], 1, iconTable[icons[i][0]], 0, 6);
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
				int to = lines[i].indexOf(';', from);
				parts[p] = to < 0 ? lines[i].substring(from) : lines[i].substring(from, to);
				from = to < 0 ? lines[i].length() : to + 1;
			}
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
		cityIds = new int[4];
		pageIndex = items[0].length;
		System.arraycopy(items[0], 0, cityIds, 0, pageIndex);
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
		title.setType(46);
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
				node.children[row == 6 ? 4 : 1].visible = row != 7;
				titleText = row == 3 ? 17 : row == 6 ? 15 : 16;
				break;
			case 5:
				settings.variant = 18;
				statusValues[settings.slot] = (flags & 2) != 0 ? 0 : 1;
				settings.activate(-1);
				break;
			default:
				node.children[row - 2].activate(-1);
		}
	}

	static void drawStage(Graphics g, MenuNode node)
	{
		g.setColor(0x102040);
		g.fillRect(0, 0, 240, 320);
		g.setColor(0xFFE080);
		g.drawString(getString(0), 120, 20, Graphics.HCENTER | Graphics.TOP);
		for(int i = 0; i < node.rows; ++i)
		{
			int y = 60 + i * 24;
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
	static void onLinkPress(MenuNode node)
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

	static void drawSoftKeys(Graphics g, int left, int right)
	{
		g.setClip(0, 0, 240, 320);
		g.setColor(0xFFFFFF);
		int y = 318 - font.getHeight();
		if(left >= 0)
		{
			g.drawString(getString(left), 4, y, Graphics.LEFT | Graphics.TOP);
		}
		if(right >= 0)
		{
			g.drawString(getString(right), 236, y, Graphics.RIGHT | Graphics.TOP);
		}
	}

	// 59: the soft key labels
	static void drawButtons(Graphics g, MenuNode node)
	{
		drawSoftKeys(g, 10, 11);
	}

	// 57: the confirm box; yes leaves state 6, no leaves -1, for the screen that opened it
	static void confirmPanel(MenuNode node)
	{
		if(isPressed(264224))
		{
			node.deactivate();
			node.state = 6;
		} else if(isPressed(524288))
		{
			node.deactivate();
			node.state = -1;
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
			int state = node.state;
			node.deactivate();
			node.state = state;
		}
	}

	static void drawItemList3(Graphics g, MenuNode node)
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
	static void drawTopBar(MenuNode node)
	{
		ListNode entry = entryOf(node);
		if(entry != null && entry.id != node.items[1])
		{
			node.items[1] = entry.id;
			node.setAnchor(applyOp(getString(KIND_BASE[node.items[0]] + entry.id), node.bounds[2] - 10, 1));
		}
		int shown = (node.bounds[3] - LINE - 8) / LINE;
		if(++node.depthCounter > 15 && node.anchor > shown)
		{
			node.depthCounter = 0;
			node.scrollPos = (node.scrollPos + 1) % (node.anchor - shown + 1);
		}
	}

	static void drawTypeIcon(Graphics g, MenuNode node)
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
		if(node.items[2] == 0 && entry != null && entry.id == id)
		{
			name += " x" + entry.state;
		}
		g.drawString(name, x, y, Graphics.LEFT | Graphics.TOP);
		g.setColor(0);
		drawText(g, getString(base + id), x, y + LINE, node.bounds[2] - 10, node.scrollPos, (node.bounds[3] - LINE - 8) / LINE);
	}

	// 36: the same info in the status style
	static void drawBottomBar(MenuNode node)
	{
		drawTopBar(node);
	}

	static void drawStatusIcon(Graphics g, MenuNode node)
	{
		drawTypeIcon(g, node);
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
		int pages = ceilDiv(ceilDiv(node.rows, node.pageSize), node.columns);
		g.drawString((node.scrollOffset / node.columns + 1) + "/" + (pages > 0 ? pages : 1), node.bounds[0] + node.pageSize * w, node.bounds[1] + node.columns * h, Graphics.RIGHT | Graphics.TOP);
	}

	// ==== map, encounters, event scripts and story screens ====

	static int advanceStep(MenuNode node)
	{
		return 0;
	}

	static void startScript()
	{
	}

	static boolean isOutOfBounds(int x, int y)
	{
		return false;
	}

	static int getBlockedDistance(int x, int y, int dir, int dist)
	{
		return 0;
	}

	static int measureClearance(int x, int y, int width, int height, int dir, int dist)
	{
		return 0;
	}

	static int findDetourDirection(int x, int y, int width, int height, int dir)
	{
		return 0;
	}

	static void startMap()
	{
	}

	static void updateMap()
	{
	}

	static void drawMap(Graphics g)
	{
	}

	static void initNode(BehaviorNode node)
	{
	}

	static void updateSelection(BehaviorNode node)
	{
	}

	static void checkDone(BehaviorNode node)
	{
	}

	static void moveNode(BehaviorNode node)
	{
	}

	static void dispatchNode(BehaviorNode node)
	{
	}

	static void handleNode(BehaviorNode node)
	{
	}

	static void resetNode(BehaviorNode node)
	{
	}

	static void toggleNode(BehaviorNode node)
	{
	}

	static void openNode(BehaviorNode node)
	{
	}

	static void showNode(BehaviorNode node)
	{
	}

	static void trackNode(BehaviorNode node)
	{
	}

	static void queryNode(BehaviorNode node)
	{
	}

	static void stepNode(BehaviorNode node)
	{
	}

	static void resetUnits(BehaviorNode node)
	{
	}

	static void rewindCursor(BehaviorNode node)
	{
	}

	static void finishIfReady(BehaviorNode node)
	{
	}

	static void advanceLoader(BehaviorNode node)
	{
	}

	static void refreshView(BehaviorNode node)
	{
	}

	static void finishIfDone(BehaviorNode node)
	{
	}

	static void buildStep(BehaviorNode node)
	{
	}

	static void applyStep(BehaviorNode node)
	{
	}

	static void advanceNode(BehaviorNode node)
	{
	}

	static void loopNode(BehaviorNode node)
	{
	}

	static void runNode(BehaviorNode node)
	{
	}

	static void pauseNode(BehaviorNode node)
	{
	}

	static void drawNode(BehaviorNode node)
	{
	}

	static void swapNode(BehaviorNode node)
	{
	}

	static void sortNode(BehaviorNode node)
	{
	}

	static void countNode(BehaviorNode node)
	{
	}

	static void pollChildren()
	{
	}

	static void collectSelection()
	{
	}

	static void drawSpriteLayer(Graphics g)
	{
	}

	static void drawBackdrop(Graphics g)
	{
	}

	static void updateMenu2(MenuNode node)
	{
	}

	static void updateEffects(MenuNode node)
	{
	}

	static void handleInput(MenuNode node)
	{
	}

	static void cancelPanel(MenuNode node)
	{
	}

	static void handleDialog(MenuNode node)
	{
	}

	static void cancelDialog(MenuNode node)
	{
	}

	static void closeDialog(MenuNode node)
	{
	}

	static void drawCursorRow(Graphics g, MenuNode node)
	{
	}

	static void drawDialogFrame(Graphics g, MenuNode node)
	{
	}

	static void drawEffectRow(Graphics g, MenuNode node)
	{
	}

	static void drawTitleLines(Graphics g, MenuNode node)
	{
	}

	static void drawStatusPanel(Graphics g, MenuNode node)
	{
	}

	static void drawInfoPanel(Graphics g, MenuNode node)
	{
	}

	static void drawDetailPanel(Graphics g, MenuNode node)
	{
	}

	// ==== end of map, encounters, event scripts and story screens ====

	// ==== party, items, equipment and quests ====

	static void handleSelection(MenuNode node)
	{
	}

	static void checkExit(MenuNode node)
	{
	}

	static void resetSlot(MenuNode node)
	{
	}

	static void tickSelectMenu(MenuNode node)
	{
	}

	static void handleInput2(MenuNode node)
	{
	}

	static void updateMenu(MenuNode node)
	{
	}

	static void updateCraft(MenuNode node)
	{
	}

	static void updateResult(MenuNode node)
	{
	}

	static void updateLinks(MenuNode node)
	{
	}

	static void updateCities(MenuNode node)
	{
	}

	static void populatePage(MenuNode node)
	{
	}

	static void moveSelection(MenuNode node)
	{
	}

	static void populateMenu(MenuNode node)
	{
	}

	static void advanceAnimation(MenuNode node)
	{
	}

	static void advanceRound(MenuNode node)
	{
	}

	static void drawFrame(Graphics g, MenuNode node)
	{
	}

	static void drawUnitPanel(Graphics g, MenuNode node)
	{
	}

	static void drawPortrait(Graphics g, MenuNode node)
	{
	}

	static void drawListPage(Graphics g, MenuNode node)
	{
	}

	static void drawScrollList2(Graphics g, MenuNode node)
	{
	}

	static void drawItemList2(Graphics g, MenuNode node)
	{
	}

	static void drawScrollList(Graphics g, MenuNode node)
	{
	}

	static void drawDetail(Graphics g, MenuNode node)
	{
	}

	static void drawDetailRow(Graphics g, MenuNode node)
	{
	}

	static void drawInputHint(Graphics g, MenuNode node)
	{
	}

	static void drawCityStrip(Graphics g, MenuNode node)
	{
	}

	static void drawTeamPanel(Graphics g, MenuNode node)
	{
	}

	static void drawUnitSlots(Graphics g, MenuNode node)
	{
	}

	static void drawHeroInfo(Graphics g, MenuNode node)
	{
	}

	static ListNode firstCity()
	{
		return null;
	}

	// ==== end of party, items, equipment and quests ====

	// ==== battle, commands, skills and trade ====

	static void updateStage(MenuNode node)
	{
	}

	static void handleCommand(MenuNode node)
	{
	}

	static void handleConfirm(MenuNode node)
	{
	}

	static void handleRecruit(MenuNode node)
	{
	}

	static void tickPurchase(MenuNode node)
	{
	}

	static void handleAssign(MenuNode node)
	{
	}

	static void updateBattle(MenuNode node)
	{
	}

	static void tickUnlock(MenuNode node)
	{
	}

	static void tickTrade(MenuNode node)
	{
	}

	static void updateActorTurn(MenuNode node)
	{
	}

	static void startAction(MenuNode node)
	{
	}

	static void updateTrade(MenuNode node)
	{
	}

	static void drawUnitList(Graphics g, MenuNode node)
	{
	}

	static void drawUnitGrid(Graphics g, MenuNode node)
	{
	}

	static void drawUnitPreview(Graphics g, MenuNode node)
	{
	}

	static void drawMenuList(Graphics g, MenuNode node)
	{
	}

	static void drawRoster(Graphics g, MenuNode node)
	{
	}

	static void drawShopPanel(Graphics g, MenuNode node)
	{
	}

	static void drawDetailPanel2(Graphics g, MenuNode node)
	{
	}

	static void drawSlotRow(Graphics g, MenuNode node)
	{
	}

	static void drawSkillPanel(Graphics g, MenuNode node)
	{
	}

	static void drawSlot(Graphics g, MenuNode node)
	{
	}

	static void drawGridPanel(Graphics g, MenuNode node)
	{
	}

	static void drawQuantityPanel(Graphics g, MenuNode node)
	{
	}

	static void drawItemList(Graphics g, MenuNode node)
	{
	}

	static void buildListById(int id, MenuNode node, int filter)
	{
	}

	static int countEntries(int kind, int filter)
	{
		return 0;
	}

	// the map's encounter began: lastTile names the enemy group, paused2 holds the map
	static void startEncounter()
	{
		paused2 = false;
	}

	// ==== end of battle, commands, skills and trade ====

	// ==== saves and the activation purchase ====

	static void updateSlotButtons(MenuNode node)
	{
	}

	static void drawLabel(Graphics g, MenuNode node)
	{
	}

	static void drawCityCard(Graphics g, MenuNode node)
	{
	}

	static void handlePurchase()
	{
	}

	static void drawAbout(Graphics g)
	{
	}

	// ==== end of saves and the activation purchase ====
}
