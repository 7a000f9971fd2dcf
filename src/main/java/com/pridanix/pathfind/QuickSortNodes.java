/*
 * Sorts a range of a Node array in place with recursive quicksort, ordered either by compareTo or
 * by compareToWithCost; low and high are both inclusive indices.
 */
package com.pridanix.pathfind;

public class QuickSortNodes
{
	public static void quickSort(Node[] items, int low, int high)
	{
		int i = low;
		int j = high;
		// Taking low plus half the span keeps low + high from overflowing; for example, low 4 and
		// high 9 give a pivot index of 6.
		int mid = low + (high - low) / 2;
		Node x = items[mid];

		while ( true )
		{
			while(items[i].compareTo(x) < 0) i++;
			while(items[j].compareTo(x) > 0) j--;

			if(i <= j)
			{
				Node h = items[i];
				items[i] = items[j];
				items[j] = h;
				i++;
				j--;
			}

			// Once the indices cross, each side that still spans more than one element is sorted
			// recursively.
			if (i > j)
			{
				if(low < j) quickSort(items, low, j);
				if(i < high) quickSort(items, i, high);
				return;
			}
		}
	}
	
	public static void quickSortWithCost(Node[] items, int low, int high)
	{
		int i = low;
		int j = high;
		int mid = low + (high - low) / 2;
		Node x = items[mid];

		while ( true )
		{
			while(items[i].compareToWithCost(x) < 0) i++;
			while(items[j].compareToWithCost(x) > 0) j--;

			if(i <= j)
			{
				Node h = items[i];
				items[i] = items[j];
				items[j] = h;
				i++;
				j--;
			}

			if (i > j)
			{
				if(low < j) quickSortWithCost(items, low, j);
				if(i < high) quickSortWithCost(items, i, high);
				return;
			}
		}
	}
}
