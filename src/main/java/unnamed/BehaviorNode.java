/*
 * Builds trees of pooled script-step nodes and advances them one frame at a time. Each node is a
 * small state machine: state 0 waits to start, 1 calls a GameCanvas start handler chosen by
 * command, 2 calls a per-command update handler on every step while tick counts up, and 3 means
 * finished. step() runs a node and then every child, returning true only when the whole subtree
 * has reached state 3. Nodes come from a static pool of 32 that initPool must fill before acquire
 * is used; release returns a node with its whole subtree, and reset sets command and kind before
 * stepping.
 */
package unnamed;

public final class BehaviorNode implements
		Layout
{

	int rank;
	BehaviorNode[] children = new BehaviorNode[8];
	int[] slots;
	int childCount;
	private int kind;
	private int command;
	int originX;
	int originY;
	int extent;
	int phase;
	int tick;
	int state;
	int[] values = new int[8];
	int valueCount;
	int flags;
	private static BehaviorNode[] pool = null;
	private static int poolTop = 0;
	static boolean busy;
	static int poolTotal;

	private BehaviorNode()
	{
		this.childCount = 0;
		this.flags = 0;
	}

	/**
	 * Follows children[0] downward until it reaches a node with no children; for a chain A, B, C
	 * where each is the first child of the one before, it returns C, and a childless node returns
	 * itself.
	 */
	final BehaviorNode root() 
	{
		BehaviorNode node = this;
		if(this.childCount <= 0)
		{
			return node;
		} else
		{
			for(node = this.children[0]; node.childCount > 0; node = node.children[0])
			{
			}

			return node;
		}
	}

	// fills the shared pool of 32 reusable nodes once
	static void initPool()
	{
		if(pool == null)
		{
			pool = new BehaviorNode[32];
			poolTop = 31;

			for(int i = 0; i < 32; ++i)
			{
				pool[i] = new BehaviorNode();
			}

			return;
		}
	}

	/**
	 * Pops the node at poolTop; with a full pool the first call returns pool[31] and leaves
	 * poolTop at 30. It also clears busy.
	 */
	static BehaviorNode acquire() 
	{
		BehaviorNode pooledNode = pool[poolTop];
		--poolTop;
		busy = false;
		return pooledNode;
	}

	/**
	 * Releases children first, so the whole subtree goes back to the pool before this node; state,
	 * tick and flags are not cleared here, and reset sets them when the node is reused.
	 */
	final void release()
	{
		for(int i = 0; i < this.childCount; ++i)
		{
			children[i].release();
			this.children[i] = null;
		}

		this.childCount = 0;
		this.valueCount = 0;
		this.slots = null;
		++poolTop;
		pool[poolTop] = this;
	}

	/**
	 * True when every child is in state 3, and also when there are no children.
	 */
	final boolean allChildrenDone()
	{
		boolean done = true;

		for(int index = 0; index < this.childCount; ++index)
		{
			if(this.children[index].state != 3)
			{
				done = false;
				break;
			}
		}

		return done;
	}

	final void addChild(BehaviorNode child)
	{
		this.children[this.childCount] = child;
		++this.childCount;
	}

	/**
	 * Advances this node by at most one state, then steps each child; returns true only if this
	 * node and every child report finished.
	 */
	final boolean step()
	{
		boolean done = false;

		switch(this.state)
		{
			case 0:
				switch(this.kind)
				{
				// Only kind 0 starts by itself; other kinds stay in state 0 until markRunning
				// moves them to 1, as the sequence command does for children[1].
				case 0:
					this.state = 1;
				default:
				}
				break;
			case 1:
				// State becomes 2 before the start handler runs, so a handler that sets the state
				// itself, for example to 3, is not overwritten afterwards.
				this.state = 2;
				switch(this.command)
				{
				case 0:
					GameCanvas.setFlag(this);
					break;
				case 1:
					GameCanvas.startSequence(this);
					break;
				case 2:
					GameCanvas.checkDone(this);
					break;
				case 3:
					GameCanvas.walkActor(this);
					break;
				case 4:
					GameCanvas.showMessage(this);
					break;
				case 5:
					GameCanvas.faceHero(this);
					break;
				case 6:
					GameCanvas.placeActor(this);
					break;
				case 7:
					GameCanvas.toggleFlag(this);
					break;
				case 8:
					GameCanvas.openScriptedScreen(this);
					break;
				case 9:
					GameCanvas.showBanner(this);
					break;
				case 10:
					GameCanvas.openTextScreen(this);
					break;
				case 11:
					GameCanvas.askQuestion(this);
					break;
				case 12:
					GameCanvas.showWaitMarker();
					break;
				case 13:
					GameCanvas.startSparkle(this);
					break;
				case 14:
					GameCanvas.healParty(this);
					break;
				case 15:
					GameCanvas.stopUnlessFlag(this);
					break;
				case 16:
					GameCanvas.giveMoney(this);
				default:
				}
				break;
			case 2:
				switch(this.command)
				{
				case 0:
					this.state = 3;
					break;
				// Sequence: phase 0 waits for all children to finish, then starts children[1] and
				// moves to phase 1; phase 1 waits again and then finishes this node.
				case 1:
					switch(this.phase)
					{
					case 0:
						if(this.allChildrenDone())
						{
							this.children[1].markRunning();
							this.phase = 1;
						}
						break;
					case 1:
						if(this.allChildrenDone())
						{
							this.state = 3;
						}
					default:
					}
					break;
				case 2:
					GameCanvas.waitTicks(this);
					break;
				case 3:
					GameCanvas.waitWalk(this);
					break;
				case 4:
					GameCanvas.finishIfDone(this);
					break;
				case 5:
					GameCanvas.finishStep(this);
					break;
				case 6:
					GameCanvas.finishStep(this);
					break;
				case 7:
					GameCanvas.finishStep(this);
					break;
				case 8:
					this.state = 3;
					break;
				case 9:
					GameCanvas.updateBanner(this);
					break;
				case 10:
					GameCanvas.finishIfDone(this);
					break;
				case 11:
					GameCanvas.storeAnswer(this);
					break;
				case 12:
					GameCanvas.waitForKey(this);
					break;
				case 13:
					GameCanvas.waitSparkle(this);
					break;
				case 14:
					GameCanvas.finishStep(this);
					break;
				case 15:
					GameCanvas.finishStep(this);
					break;
				case 16:
					GameCanvas.finishStep(this);
				default:
				}

				// tick counts steps spent in state 2 for every command; markRunning and reset set
				// it back to 0.
				++this.tick;
				break;
			case 3:
				done = true;
			default:
		}

		// The compound &= does not short-circuit, so every child is stepped on each call even once
		// done is already false.
		for(int i = 0; i < this.childCount; ++i)
		{
			done &= this.children[i].step();
		}

		// busy is cleared whenever this node or any descendant is unfinished; within this class it
		// is never set to true.
		if(!done)
		{
			busy = false;
		}

		return done;
	}

	/**
	 * Stores height as values[0] and count as valueCount, so setBounds(x, y, w, h, 1) leaves h as
	 * the one stored value.
	 */
	final void setBounds(int left, int top, int width, int height, int count)
	{
		this.originX = left;
		this.originY = top;
		this.extent = width;
		this.values[0] = height;
		this.valueCount = count;
	}

	/**
	 * Children, values and slots are left as they are; release is what clears them.
	 */
	final void reset(int command, int kind)
	{
		this.command = command;
		this.kind = kind;
		this.state = 0;
		this.flags = 0;
		this.tick = 0;
		this.phase = 0;
	}

	/**
	 * Gives the node a fresh 71-int array; release drops it.
	 */
	final void allocSlots()
	{
		this.slots = new int[71];
	}

	final void markRunning()
	{
		this.state = 1;
		this.tick = 0;
	}

	/**
	 * Appends at valueCount; values holds eight entries.
	 */
	final void pushValue(int value)
	{
		this.values[this.valueCount] = value;
		++this.valueCount;
	}
}
