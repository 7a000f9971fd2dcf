/*
 * One inventory slot holding a stack of entities that share one dna; `dna` is null while the slot
 * is empty and is taken from each entity stacked.
 */
package com.pridanix.api.inventory;

import com.pridanix.api.dna.Dna;
import com.pridanix.api.entity.AbstractEntity;

import java.util.ArrayList;

public class InventorySlot<T extends AbstractEntity> {
    public Dna dna;
    public final ArrayList<T> items = new ArrayList<T>();
    public final int slot;
    public final Inventory<T> inventory;

    public InventorySlot(int slot, Inventory<T> inventory) {
        this.slot = slot ;
        this.inventory = inventory;
    }

    /**
     * An empty slot accepts any dna; otherwise the dna id must match and the stack must be below
     * `dna.stack`. For example, with a stack limit of 5 and 5 items, the result is false.
     */
    public boolean canStack(Dna itemDna) {
        boolean result = true;

        if (dna != null) {
            if (dna.id == itemDna.id) {
                if (items.size() >= dna.stack)
                    result = false;
            } else {
                result = false;
            }
        }

        return result;
    }

    public boolean isEmpty() {
        return dna == null;
    }

    /**
     * No capacity or dna check is done here; `Inventory.add` calls `canStack` first, while
     * `Inventory.set` does not.
     */
    public void stack(T entity) {
        dna = entity.dnaState.dna;
        items.add(entity);
    }

    public T select() {
        return (dna == null || items.isEmpty()) ? null : items.get(0);
    }

    /**
     * Returns the slot's own list, so changes made through it change the slot.
     */
    public ArrayList<T> pollAll() {
        return items;
    }

    public void clear() {
        dna = null;
        items.clear();
    }

    /**
     * The slot becomes empty only when this call actually removed the entity and left no items.
     */
    public void remove(AbstractEntity entity) {
        if (items.remove(entity) && items.isEmpty()) {
            dna = null;
        }
    }

    public boolean contains(AbstractEntity entity) {
        return items.contains(entity);
    }
}
