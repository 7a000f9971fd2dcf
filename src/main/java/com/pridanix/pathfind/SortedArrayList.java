/*
 * Holds the open set of a search as an unsorted array plus a cached best node. Membership is
 * tracked by stamping each node's openIteration with the current search number, so init with a new
 * number empties the set without touching nodes left over from earlier searches.
 */
package com.pridanix.pathfind;

public class SortedArrayList
{
	private int iteration;
	private Node first;

	public int count;
	public Node[] nodes = new Node[100];

	public void add(Node node)
	{
		if(count >= nodes.length)
		{
			Node[] newItems = new Node[nodes.length + 100];
			System.arraycopy(nodes,0, newItems,0, nodes.length);
			nodes = newItems;
		}

		nodes[count] = node;

		node.openIteration = iteration;

		if(first == null) first = node;
		else if(node.compareToWithCost(first) < 0) first = node;

		count++;
	}

	public void clear()
	{
		count = 0;
		first = null;
	}

	public void init(int iteration)
	{
		this.iteration = iteration;
		clear();
	}

	public Node first(boolean useCost)
	{
		// With useCost the array is re-sorted on every call; otherwise the cached first is kept
		// until remove clears it.
		if(first == null || useCost)
		{
			if(count > 1)
			{
				if(useCost) QuickSortNodes.quickSortWithCost(nodes, 0, count - 1);
				else QuickSortNodes.quickSort(nodes, 0, count - 1);
			}

			first = nodes[0];
		}

		return first;
	}

	public boolean contains(Node o) {
		return o.openIteration == iteration;
	}

	public void remove(Node node)
	{
		if(node.openIteration != iteration) return;

		if(node == first) first = null;

		// Unstamping the node ends its membership at once; the loop then shifts later entries left
		// by one, so their order is kept.
		node.openIteration = iteration - 1;

		int index = -1;
		for(int i=0;i<count;i++)
		{
			if(index < 0)
			{
				if(nodes[i] == node) index = i;
			}
			else nodes[i-1] = nodes[i];
		}

		if(index >= 0) count--;
	}
}
