/*
 * Sorts items[low..high], both ends inclusive, in place. It partitions Hoare-style around the
 * middle element, orders by Entity.compareTo and recurses on each side that still holds more than
 * one element.
 */
package com.pridanix.client.util;

import com.pridanix.client.entity.Entity;

public class QuickSortEntitiesByDistance {

	public static void quickSort(Entity[] items, int low, int high) {
		int i = low;
		int j = high;
		Entity h;
		int mid = low + (high - low) / 2;
		Entity x = items[mid];
		do {
			while ((items[i]).compareTo(x) < 0)
				i++;
			while ((items[j]).compareTo(x) > 0)
				j--;
			if (i <= j) {
				h = items[i];
				items[i] = items[j];
				items[j] = h;
				i++;
				j--;
			}
		} while (i <= j);
		if (low < j)
			quickSort(items, low, j);
		if (i < high)
			quickSort(items, i, high);
	}
}
