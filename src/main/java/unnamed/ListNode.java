package unnamed;

// a doubly linked list node; every chain starts at a head node that holds no entry
final class ListNode
{
	ListNode next;
	ListNode prev;
	int id;
	// an entry's count, or its flag
	int state;
	int x;
	int y;

	// inserts a node at position index (0 = first after head), or at the end
	static ListNode insert(ListNode head, int id, int state, int index, int x, int y)
	{
		ListNode node = new ListNode();
		node.id = id;
		node.state = state;
		node.x = x;
		node.y = y;
		ListNode at = head;
		for(int i = 0; i < index && at.next != null; ++i)
		{
			at = at.next;
		}
		node.next = at.next;
		node.prev = at == head ? null : at;
		if(at.next != null)
		{
			at.next.prev = node;
		}
		at.next = node;
		return node;
	}

	// counts the nodes from this one to the end
	final int size()
	{
		int n = 0;
		for(ListNode node = this; node != null; node = node.next)
		{
			++n;
		}
		return n;
	}

	// unlinks every node after this one
	final void clear()
	{
		ListNode node = this.next;
		while(node != null)
		{
			ListNode following = node.next;
			node.next = null;
			node.prev = null;
			node = following;
		}
		this.next = null;
	}

	final void dispose()
	{
		clear();
		this.prev = null;
	}
}
