/*
 * Growable array of entities that starts at 500 slots and grows by 500 when full. `clear` only
 * resets `count`, so old references stay in `items` past `count`.
 */
package com.pridanix.api.entity;

public abstract class AbstractEntityArray<T extends AbstractEntity> {
    public int count;
    public T[] items;

    public AbstractEntityArray() {
        items = createArray(500);
    }

    public void add(T value) {
        if (count >= items.length) {
            T[] newItems = createArray(items.length + 500);
            System.arraycopy(items, 0, newItems, 0, items.length);
            items = newItems;
        }

        items[count] = value;
        count++;
    }

    protected abstract T[] createArray(int initialSize);

    public void clear() {
        count = 0;
    }
}
