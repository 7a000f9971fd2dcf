/*
 * Tracks what an owner holds in two ways: a flat `items` list that includes equipped entities, and
 * per-slot stacks for entities that are not equipped. The slot count comes from the owner's dna
 * container size. `add` picks a slot that can stack the item, while `set` places it without any
 * check, and equip and strip move an entity between a slot and the equipped state. `occupiedSlots`
 * recounts non-empty slots while the dirty flag is set.
 */
package com.pridanix.api.inventory;

import com.pridanix.api.dna.Dna;
import com.pridanix.api.entity.AbstractEntity;

import java.util.ArrayList;

public class Inventory<T extends AbstractEntity> {
    public final T owner;
    public final ArrayList<T> items;
    public final int totalSlots;
    public final ArrayList<InventorySlot<T>> slots;
    public int count;
    private int occupiedSlots;
    private boolean dirty = true;

    public Inventory(T owner) {
        this.owner = owner;
        this.items = new ArrayList<T>();
        // The owner must already have a dna state with a container, or construction fails.
        this.totalSlots = owner.dnaState.dna.container.size;
        this.slots = new ArrayList<InventorySlot<T>>(totalSlots);

        for (int i = 0; i < totalSlots; i++)
            slots.add(new InventorySlot<T>(i, this));
    }

    public void clear() {
        count = 0;
        occupiedSlots = 0;
        items.clear();

        for (int i = 0; i < totalSlots; i++)
            slots.get(i).clear();
    }

    /**
     * Equipped entities count toward `count` but sit in no slot, so the dirty flag is left
     * unchanged.
     */
    public void addEquipped(T entity) {
        items.add(entity);
        count = items.size();
    }

    public InventorySlot<T> set(T entity, int slot) {
        InventorySlot<T> result = slots.get(slot);
        result.stack(entity);
        items.add(entity);
        count = items.size();
        dirty = true;

        return result;
    }

    public InventorySlot<T> add(T entity, int preferredSlot) {
        Dna dna = entity.dnaState.dna;
        InventorySlot<T> result;

        // The preferred slot is used if it can take this dna; otherwise, or when it is out of
        // range, the general search decides.
        if (preferredSlot >= 0 && preferredSlot < slots.size()) {
            result = slots.get(preferredSlot);

            if (!result.canStack(dna))
                result = getAvailableSlot(dna);
        } else {
            result = getAvailableSlot(dna);
        }

        if (result != null && result.canStack(dna)) {
            result.stack(entity);

            // The entity may already be listed, for example an equipped item being stripped back
            // into a slot, so it is only added when absent.
            if (!items.contains(entity)) {
                items.add(entity);
                count = items.size();
            }

            dirty = true;
        } else {
            result = null;
        }

        return result;
    }

    public int occupiedSlots() {
        if (dirty) {
            occupiedSlots = 0;

            for (int i = 0; i < totalSlots; i++) {
                InventorySlot<T> slot = slots.get(i);

                if (!slot.isEmpty())
                    occupiedSlots++;
            }
        }

        return occupiedSlots;
    }

    public InventorySlot<T> getAvailableSlot(Dna dna) {
        InventorySlot<T> result = null;

        for (int i = 0; i < totalSlots; i++) {
            InventorySlot<T> slot = slots.get(i);

            // An empty slot is taken only if nothing has been chosen yet, and later stackable
            // slots replace the choice. For example, if slots 0 and 1 are empty and slot 2 holds
            // the same dna with room, slot 2 wins; if only 0 and 1 are free, slot 0 wins.
            if (slot.canStack(dna) && (result == null || !slot.isEmpty())) {
                result = slot;
            }
        }

        return result;
    }

    public boolean canStack(Dna dna) {
        boolean result = false;

        for (int i = 0; i < totalSlots; i++) {
            InventorySlot<T> slot = slots.get(i);
            if (slot.canStack(dna)) {
                result = true;
                break;
            }
        }

        return result;
    }

    public void remove(T entity, int slot) {
        items.remove(entity);
        count = items.size();

        // An out-of-range slot means the owning slot is unknown, so the entity is removed from the
        // first slot that contains it.
        if (slot < 0 || slot >= totalSlots) {
            for (int i = 0; i < totalSlots; i++) {
                InventorySlot<T> invSlot = slots.get(i);
                if (invSlot.contains(entity)) {
                    invSlot.remove(entity);
                    break;
                }
            }
        } else {
            slots.get(slot).remove(entity);
        }
        
        dirty = true;
    }

    /**
     * `remove` drops the entity from both its slot and `items`, and then `addEquipped` puts it
     * back into `items` only.
     */
    public void equip(T entity, int slot) {
        remove(entity, slot);
        addEquipped(entity);
    }

    /**
     * If no slot can take the entity, null is returned and it stays in `items`.
     */
    public InventorySlot<T> strip(T entity, int slot) {
        return add(entity, slot);
    }
}
