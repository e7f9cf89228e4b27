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

	static BehaviorNode acquire() 
	{
		BehaviorNode pooledNode = pool[poolTop];
		--poolTop;
		busy = false;
		return pooledNode;
	}

	final void release()
	{
		for(int i = 0; i < this.childCount; ++i)
		{
			children[i].release();
			this.children[i] = null;
		}

		BehaviorNode pooledNode = this;
		this.childCount = 0;
		pooledNode.valueCount = 0;
		pooledNode.slots = null;
		++poolTop;
		pool[poolTop] = this;
	}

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

	final boolean step()
	{
		boolean done = false;
		BehaviorNode node;
		

		switch(this.state)
		{
			case 0:
				node = this;
				switch(node.kind)
				{
				case 0:
					node.state = 1;
				default:
				}
				break;
			case 1:
				node = this;
				this.state = 2;
				switch(node.command)
				{
				case 0:
					GameCanvas.initNode(node);
					break;
				case 1:
					GameCanvas.updateSelection(node);
					break;
				case 2:
					GameCanvas.checkDone(node);
					break;
				case 3:
					GameCanvas.moveNode(node);
					break;
				case 4:
					GameCanvas.dispatchNode(node);
					break;
				case 5:
					GameCanvas.handleNode(node);
					break;
				case 6:
					GameCanvas.resetNode(node);
					break;
				case 7:
					GameCanvas.toggleNode(node);
					break;
				case 8:
					GameCanvas.openNode(node);
					break;
				case 9:
					GameCanvas.showNode(node);
					break;
				case 10:
					GameCanvas.trackNode(node);
					break;
				case 11:
					GameCanvas.queryNode(node);
					break;
				case 12:
					GameCanvas.pollChildren();
					break;
				case 13:
					GameCanvas.stepNode(node);
					break;
				case 14:
					GameCanvas.resetUnits(node);
					break;
				case 15:
					GameCanvas.rewindCursor(node);
					break;
				case 16:
					GameCanvas.finishIfReady(node);
				default:
				}
				break;
			case 2:
				node = this;
				switch(node.command)
				{
				case 0:
					node.state = 3;
					break;
				case 1:
					switch(node.phase)
					{
					case 0:
						if(node.allChildrenDone())
						{
							node.children[1].markRunning();
							node.phase = 1;
						}
						break;
					case 1:
						if(node.allChildrenDone())
						{
							node.state = 3;
						}
					default:
					}
					break;
				case 2:
					GameCanvas.advanceLoader(node);
					break;
				case 3:
					GameCanvas.refreshView(node);
					break;
				case 4:
					GameCanvas.finishIfDone(node);
					break;
				case 5:
					GameCanvas.buildStep(node);
					break;
				case 6:
					GameCanvas.applyStep(node);
					break;
				case 7:
					GameCanvas.advanceNode(node);
					break;
				case 8:
					node.state = 3;
					break;
				case 9:
					GameCanvas.loopNode(node);
					break;
				case 10:
					GameCanvas.finishIfDone(node);
					break;
				case 11:
					GameCanvas.runNode(node);
					break;
				case 12:
					GameCanvas.pauseNode(node);
					break;
				case 13:
					GameCanvas.drawNode(node);
					break;
				case 14:
					GameCanvas.swapNode(node);
					break;
				case 15:
					GameCanvas.sortNode(node);
					break;
				case 16:
					GameCanvas.countNode(node);
				default:
				}

				++node.tick;
				break;
			case 3:
				done = true;
			default:
		}

		for(int i = 0; i < this.childCount; ++i)
		{
			done &= this.children[i].step();
		}

		if(!done)
		{
			busy = false;
		}

		return done;
	}

	final void setBounds(int left, int top, int width, int height, int index)
	{
		this.originX = left;
		this.originY = top;
		this.extent = width;
		this.values[0] = height;
		this.valueCount = index;
	}

	final void reset(int command, int kind)
	{
		this.command = command;
		this.kind = kind;
		this.state = 0;
		this.flags = 0;
		this.tick = 0;
		this.phase = 0;
	}

	final void allocSlots()
	{
		this.slots = new int[71];
	}

	final void markRunning()
	{
		this.state = 1;
		this.tick = 0;
	}

	final void pushValue(int index)
	{
		this.values[this.valueCount] = index;
		++this.valueCount;
	}
}
