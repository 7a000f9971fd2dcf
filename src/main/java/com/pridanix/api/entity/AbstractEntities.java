/*
 * Keeps an id-indexed, growable table of one kind of entity, plus a stack of entities whose
 * created flag is false, which create() reuses before making new ones. getOrCreate and create
 * initialise an entity and then try activate, which marks it active only when the required states
 * are present and otherwise calls loading(). The per-entity update helper applies pending states
 * and runs update each tick, and it retries activation for entities that are created but inactive.
 * dispose detaches an entity from the path finder density and the quad tree, then pushes it onto
 * the reuse stack. size is one past the highest stored id, so count() subtracts the stack's
 * entries.
 */
package com.pridanix.api.entity;

import com.pridanix.api.dna.Dna;
import com.pridanix.api.state.PickState;
import com.pridanix.math.QuadTree;
import com.pridanix.pathfind.PathFinder;

public abstract class AbstractEntities<T extends AbstractEntity> {
    /**
     * One past the highest id stored, so slots below it can be null when getOrCreate or load
     * skipped ids.
     */
    public int size;
    protected int worldSize;
    protected PathFinder pathFinder;
    protected QuadTree quadTree;
    public T[] items;
    /**
     * Stack of entities whose created flag is false; create() pops from the top, so the most
     * recently disposed entity is reused first.
     */
    private T[] availableItems;
    private int availableItemsCount;

    public AbstractEntities(int worldSize) {
        this(worldSize, null, null);
    }

    public AbstractEntities(int worldSize, PathFinder pathFinder, QuadTree quadTree) {
        this.worldSize = worldSize;
        this.pathFinder = pathFinder;
        this.quadTree = quadTree;
        this.items = newArray(0);
        this.availableItems = newArray(1000);
        this.availableItemsCount = 0;
    }

    protected abstract T[] newArray(int length);

    protected abstract T newInstance();

    public abstract void update(float delta);

    public int count() {
        return size - availableItemsCount;
    }

    public int getAvailableItemsCount() {
        return availableItemsCount;
    }

    /**
     * Makes and stores a new entity when the slot is empty or beyond the table; an existing
     * disposed entity is taken off the reuse stack and reinitialised, and any inactive entity gets
     * an activation attempt.
     */
    public T getOrCreate(int id) {
        T result = null;

        if (id < items.length) {
            result = items[id];
        }

        if (result == null) {
            result = newInstance();
            result.id = id;
            put(result);
        }

        if (!result.created) {
            // A disposed entity comes back to life, so create() must no longer reuse it
            for (int i = 0; i < availableItemsCount; i++) {
                if (availableItems[i] == result) {
                    // Shifts later entries down one, keeping stack order; with a count of 3 and a
                    // match at i = 0, the count drops to 2 and 2 entries are copied.
                    System.arraycopy(availableItems, i + 1, availableItems, i, --availableItemsCount - i);
                    break;
                }
            }
            init(result);
        }

        if (!result.active) {
            activate(result);
        }

        return result;
    }

    /**
     * Adds a new active entity
     */
    public T create(Dna dna) {
        return create(dna, 0, 0, dna.maxHealth, dna.maxStamina);
    }

    public T create(Dna dna, int x, int y) {
        return create(dna, x, y, dna.maxHealth, dna.maxStamina);
    }

    /**
     * A reused entity keeps its old id, while a new one takes id size, so ids stay dense while the
     * stack is empty.
     */
    public T create(Dna dna, int x, int y, int maxHealth, int maxStamina) {
        T result;

        if (availableItemsCount > 0) {
            availableItemsCount--;
            result = availableItems[availableItemsCount];
        } else {
            result = newInstance();
            result.id = size;
            put(result);
        }

        init(result);
        result.reset(dna, x, y, 0, maxHealth, maxStamina);
        activate(result);

        return result;
    }

    /**
     * Stores an entity under its own id. A created entity stays inactive until update retries
     * activation, and a non-created one becomes reusable by create().
     */
    public void load(T entity) {
        put(entity);

        if (entity.created) {
            entity.active = false;
            entity.init();
        } else {
            addToAvailableList(entity);
        }
    }

    private void addToAvailableList(T entity) {
        // Grows the stack by 250 slots when it is full, for example from 1000 to 1250.
        if (availableItemsCount >= availableItems.length) {
            T[] newItems = newArray(availableItems.length + 250);
            System.arraycopy(availableItems, 0, newItems, 0, availableItems.length);
            availableItems = newItems;
        }

        availableItems[availableItemsCount] = entity;
        availableItemsCount++;
    }

    public void activate(T entity) {
        // 53 = dna (1) | position (4) | life (16) | pick (32) states
        if (entity.hasState(53)) {
            entity.active = true;
            entity.applyStates();
            entity.clearModifiedStates();
            entity.activated();
        } else {
            // The entity stays inactive here, and update calls activate again on each tick until
            // the states arrive.
            entity.loading();
        }
    }

    private void put(T entity) {
        // Grows the table to id + 250 slots, so id 1000 on a 10-slot table gives 1250 slots.
        if (entity.id >= items.length)
            expandCapacity(entity.id);

        items[entity.id] = entity;

        if (entity.id >= size)
            size = (entity.id + 1);
    }

    private void init(T entity) {
        entity.clearStates();
        entity.active = false;
        entity.created = true;
        entity.init();
    }

    /**
     * Returns true only when an active entity was updated in this call; null and disposed entities
     * are skipped.
     */
    protected final boolean update(AbstractEntity entity, float delta) {
        boolean result = false;

        if (entity != null && entity.created) {
            if (entity.active) {
                entity.applyStates();
                entity.clearModifiedStates();
                entity.update(delta);
                result = true;
            } else if (entity.created) {
                activate((T) entity);
            }
        }

        return result;
    }

    public boolean updatePosition(T entity, int posX, int posY) {
        boolean result = false;

        // Positions outside the square world, 0 up to worldSize exclusive, are ignored and return
        // false without touching the path finder or quad tree.
        if (posX >= 0 && posY >= 0 && posX < worldSize && posY < worldSize) {
            // The result reports an actual move, but density and quad tree updates still run when
            // the position is unchanged.
            result = (entity.posX != posX || entity.posY != posY);
            entity.posX = posX;
            entity.posY = posY;
            PickState pickState = entity.pickState;
            boolean onMap = !pickState.isInsideContainer();

            if (pathFinder != null)
                pathFinder.updateDensity(entity, posX, posY);

            if (quadTree != null) {
                quadTree.update(entity, onMap || pickState.isEquipped());
            }
        }

        return result;
    }

    public void dispose(int id) {
        if (id < items.length) {
            T entity = items[id];

            // Checking created makes a second dispose a no-op, so the entity is never pushed onto
            // the reuse stack twice.
            if (entity != null && entity.created) {
                if (pathFinder != null)
                    pathFinder.removeDensity(entity);

                if (quadTree != null && entity.quadTreeNode != null) {
                    entity.quadTreeNode.remove(entity);
                    entity.quadTreeNode = null;
                }

                addToAvailableList(entity);
                entity.active = false;
                entity.created = false;
                entity.deactivated();
            }
        }
    }

    public T get(int id) {
        // Unlike getOrCreate, this never allocates and may return an entity that is disposed or
        // inactive.
        return (id >= items.length) ? null : items[id];
    }

    public boolean contains(int id) {
        return id < items.length && items[id] != null;
    }

    private void expandCapacity(int id) {
        T[] newItems = newArray(id + 250);
        System.arraycopy(items, 0, newItems, 0, items.length);
        items = newItems;
    }
}
