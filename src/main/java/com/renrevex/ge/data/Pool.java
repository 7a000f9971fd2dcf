package com.renrevex.ge.data;

/**
 * Array of reusable objects. The first size entries are in use, and freed objects stay parked past
 * size for reuse.
 */
public abstract class Pool<T> implements DataSource<T> {

	public T[] items;
	public int size;

	public Pool() {
		items = createArray(32);
		size = 0;
	}

	protected abstract T[] createArray(int size);

	@Override
	public T alloc() {
		// Grows by 32 slots when full, for example from 32 to 64.
		if (size > items.length - 1) {
			expandCapacity();
		}
		T res = items[size];
		if (res == null) {
			res = create();
			items[size] = res;
		}
		size++;
		return res;
	}

	protected abstract T create();

	private void expandCapacity() {
		T[] temp = createArray(items.length + 32);
		System.arraycopy(items, 0, temp, 0, items.length);
		items = temp;
	}

	public void reverse(){
		T[] temp = createArray(items.length);
		for (int i = size - 1, x = 0; i >= 0; i--, x++) {
			temp[x] = items[i];
		}
		items = temp;
	}

	@Override
	public void free(T entity) {
		for (int i = 0; i < size; i++) {
			if (items[i] == entity) {
				free(i);
				break;
			}
		}
	}

	/**
	 * Swaps the freed item with the last used one. Order is not kept, and the object stays in the
	 * array for reuse.
	 */
	public void free(int index) {
		size--;
		T temp = items[index];
		items[index] = items[size];
		items[size] = temp;
	}

	public T poll() {
		T res = items[0];
		// decrement count and shift the remaining items down by one
		size--;
		for (int i = 0; i < size; i++)
			items[i] = items[i + 1];
		// The last slot still held the last used item; the polled item belongs to the caller now
		items[size] = null;
		return res;
	}

	/**
	 * Marks everything free but keeps the objects for reuse.
	 */
	public void freeAll() {
		this.size = 0;
	}

	public void dispose() {
		this.items = createArray(32);
		this.size = 0;
	}
	
	

}
