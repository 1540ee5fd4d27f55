/*
 * Iterates a linked NodeList from its first node along next links, and stays valid when the list
 * reports the current node's removal.
 */
package unnamed;

import java.util.Iterator;

public final class NodeIterator2
extends BaseIterator
implements Iterator
{
	public Node current;
	/**
	 * True before the first next call, or after the node being visited was removed from the front.
	 */
	public boolean atStart;
	public final NodeList list;

	public NodeIterator2(NodeList list)
	{
		this.list = list;
		atStart = true;
	}

	@Override
	public final void onRemove(Node node)
	{
		// Stepping back to the previous node makes the following next call return the node after
		// the removed one; if there is no previous node, iteration starts again at list.first.
		if (node == this.current)
		{
			this.current = this.current.previous;
			atStart = (this.current == null);
		}
	}

	@Override
	public final boolean hasNext()
	{
		if (atStart)
		{
			if (list.first == null)
			{
				return false;
			}
		}
		else
		{
			// Past the start, more remain only while the current node has a successor.
			if (current == null || current.next == null)
			{
				return false;
			}
		}

		return true;
	}

	@Override
	public final Object next()
	{
		Object o;

		if (atStart)
		{
			o = current = list.first;
			atStart = false;
		}
		else
		{
			// Called past the end, next returns null rather than throwing.
			o = current != null ? current.next : null;
			current = (Node) o;
		}

		return o;
	}
}
