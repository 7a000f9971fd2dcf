/*
 * Keeps the server's pool of entities and runs their per-frame work and spatial queries over it.
 * `update` is called once per frame: it advances two round-robin counters that spread `evolve` and
 * `updateGroup` calls over many frames, then updates only the active entities that need it. The
 * query methods either read candidates from the quad tree into a shared buffer or scan the whole
 * pool. They filter the candidates by group, mobility, container and health rules, then compare
 * squared distances. The buffers and static vectors are scratch state, so a returned array is only
 * valid until the next query.
 */
package com.pridanix.server.entity;

import com.pridanix.api.entity.AbstractEntities;
import com.pridanix.math.QuadTree;
import com.pridanix.pathfind.PathFinder;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.pridanix.types.Group;
import com.pridanix.types.Update;

public class Entities extends AbstractEntities<Entity> {

    /**
     * Scratch buffer filled by the quad tree and cleared at the start of every query. `queryNear`
     * returns it directly, so its contents change on the next query call.
     */
    private final EntityArray queryResult = new EntityArray();
    /**
     * Separate buffer for `queryTargetsInRange` results, because `queryResult` is already in use
     * as that method's candidate source.
     */
    private final EntityArray tempQueryResult = new EntityArray();

    /**
     * Scratch vectors for the segment test in `queryClosestBetween`. They are static, so every
     * `Entities` instance shares them.
     */
    private static Vector2 v1 = new Vector2();
    private static Vector2 v2 = new Vector2();
    private static Vector2 v3 = new Vector2();

    /**
     * Seconds accumulated toward the next evolve-group rollover in `update`.
     */
    private float evolveTickTime;
    private int forceTickCount;
    /**
     * Index of the evolve group being served. In `update` it cycles through 0 to 59, advancing
     * once per rollover.
     */
    private byte evolveGroup;
    /**
     * Frame counter from 0 to 29. An entity whose `tickUpdateGroup` matches it gets
     * `updateGroup()` once every 30 frames.
     */
    private byte updateGroup;

    public Entities(int worldSize, PathFinder pathFinder) {
        super(worldSize, pathFinder, new QuadTree(worldSize));
    }

    @Override
    protected Entity[] newArray(int length) {
        return new Entity[length];
    }

    @Override
    protected Entity newInstance() {
        return new Entity();
    }

    /**
     * Forces `ticks` full evolution passes over every active entity, applying states before each
     * evolve. It ignores the group scheduling.
     */
    public void evolve(int ticks) {
        forceTickCount = ticks;
        while (forceTickCount > 0) {
            forceTickCount--;
            for (int i = 0; i < size; ++i) {
                Entity entity = items[i];
                if (entity != null && entity.active) {
                    entity.applyStates();
                    entity.evolve();
                }
            }
        }
    }

    @Override
    public void update(float dt) {
        // After more than one second of accumulated time the timer resets to exactly zero. The
        // group index also advances, which lets the evolve check below fire for that group.
        evolveTickTime += dt;
        if (evolveTickTime > 1) {
            evolveTickTime = 0;
            evolveGroup++;
        }

        for (int i = 0; i < size; ++i) {
            Entity entity = items[i];
            if (entity != null && entity.created) {
                if (entity.active) {
                    // `&&` binds tighter than `||`, so each clause here is a separate reason to
                    // update.
                    boolean needUpdate = entity.controlled ||
                            entity.dnaState.dna.speed > 0 ||
                            entity.requestForceBroadcastStates ||
                            entity.dnaState.dna.update == Update.Always ||
                            entity.requestDeath;
                    if (entity.modifiedStates > 0) {
                        entity.applyStates();
                        entity.clearModifiedStates();
                        needUpdate = true;
                    }

                    // `requestUpdateGroup` lets an entity take its group update outside its
                    // assigned frame.
                    if (entity.tickUpdateGroup == updateGroup || entity.requestUpdateGroup) {
                        entity.updateGroup();
                        needUpdate = true;
                    }

                    // The timer is zero on the frame that just rolled over, so each tick group
                    // evolves once per rollover, roughly every 60 seconds.
                    if (evolveTickTime == 0 && entity.tickGroup == evolveGroup) {
                        entity.evolve();
                        needUpdate = true;
                    }

                    // Idle entities are still updated while a session can see them or their owner.
                    if (needUpdate || entity.visibleBySessions > 0 || entity.owner != null && entity.owner.visibleBySessions > 0) {
                        entity.update(dt);
                    }
                } else {
                    activate(entity);
                }
            }
        }

        // This runs after the loop so the entities in group 59 get served. Setting -1 makes the
        // next rollover increment land on 0.
        if (evolveGroup >= 59) {
            evolveGroup = -1;
        }

        // Example: starting at 29, the counter increments to 30 and is set back to 0.
        updateGroup++;
        if (updateGroup >= 30) {
            updateGroup = 0;
        }
    }

    /**
     * Evolves only the current tick group, then advances the group. This cycle runs from 0 to 58,
     * separate from the one in `update`.
     */
    public void evolve() {
        for (int i = 0; i < size; ++i) {
            Entity entity = items[i];
            if (entity != null && entity.tickGroup == evolveGroup) {
                entity.applyStates();
                entity.evolve();

                // Disposal happens inside the scan, right after the entity's own evolve.
                if (entity.requestRemoval) {
                    dispose(entity.id);
                }
            }
        }

        evolveGroup++;
        if (evolveGroup >= 59) {
            evolveGroup = 0;
        }
    }

    /**
     * Runs after a load in two passes. The first pass applies the states of uncontrolled entities
     * before the second pass reads `pickState` to rebuild inventories.
     */
    public void afterLoad() {
        int i = 0;
        for (i = 0; i < size; ++i) {
            Entity entity = items[i];
            if (entity != null && entity.created && !entity.controlled) {
                entity.applyStates();
            }
        }

        for (i = 0; i < size; ++i) {
            Entity entity = items[i];
            if (entity != null && entity.created && entity.pickState.isInsideContainer()) {
                // `parentId` is used directly as an index into `items`.
                Entity parent = items[entity.pickState.parentId];
                if (!parent.controlled) {
                    parent.addToInventory(entity, entity.pickState.slot);
                }
            }
        }
    }

    public void loadInventory(Entity player) {
        player.applyStates();
        // The inventory is cleared first, so repeated calls rebuild it instead of adding
        // duplicates.
        player.inventory().clear();

        for (int i = 0; i < size; ++i) {
            Entity entity = items[i];
            if (entity != null && entity.created && entity.pickState.parentId == player.id) {
                player.addToInventory(entity, entity.pickState.slot);
            }
        }
    }

    /**
     * Finds one target for `from` by applying the filters, then a range test on squared distances,
     * then the selection rule in `query.resultType`. It returns null when no candidate passes.
     */
    public Entity queryTarget(Entity from, TargetQuery query) {
        Entity found = null;
        Entity entity;
        final int entitiesCount;
        final Entity[] entities;
        float distance = Float.MAX_VALUE;
        final float fromRange = from.range2;

        queryResult.clear();
        // With `useRange` the candidates come from the quad tree around `from`. Otherwise the
        // whole pool is scanned with no distance limit.
        if (query.useRange) {
            quadTree.query(from.posX, from.posY, from.dna.range, queryResult);
            entitiesCount = queryResult.count;
            entities = queryResult.items;
        } else {
            entitiesCount = size;
            entities = items;
        }

        for (int i = 0; i < entitiesCount; ++i) {
            entity = entities[i];
            // Any true clause skips the entity. Contained items count only when equipped. The
            // groups mask must overlap the entity's group and `excludeGroups` must not. The entity
            // whose DNA `from` spawns first is skipped. When both sides have mobility bits, at
            // least one bit must be shared, and with `useTerrain` the target's terrain surface
            // must share a bit too. An entity that modifies health skips targets already at max
            // health.
            if (entity == null ||
                    !entity.isActive() ||
                    entity.id == from.id ||
                    entity.dna == null ||
                    entity.dna.id == from.dna.id ||
                    (entity.pickState.isInsideContainer() && entity.pickState.equipped == 0) ||
                    (query.groups & entity.dna.group) == 0 ||
                    query.excludeGroups > 0 && (query.excludeGroups & entity.dna.group) > 0 ||
                    from.dna.spawn != null && from.dna.spawn.dnas.length > 0 && from.dna.spawn.dnas[0] == entity.dna.id ||
                    from.dna.mobility > 0 && (entity.dna.mobility > 0 && (from.dna.mobility & entity.dna.mobility) == 0 || (query.useTerrain && entity.terrainDna != null && entity.terrainDna.surface > 0  && (from.dna.mobility & entity.terrainDna.surface) == 0)) ||
                    from.dna.modifyHealth > 0 && entity.lifeState.health == entity.dna.maxHealth) {
                continue;
            }

            float dx = from.posX - entity.posX;
            float dy = from.posY - entity.posY;
            float d2 = dx * dx + dy * dy;

            float range;
            if (query.useRange) {
                // A stationary target is reached within 1.5 times its own `actionRange2`. A moving
                // one uses the larger of the two `range2` values.
                if (query.useGreaterRange) {
                    if (entity.dna.speed == 0) {
                        range = entity.actionRange2 * 1.5f;
                    } else {
                        range = Math.max(fromRange, entity.range2);
                    }
                } else {
                    range = fromRange;
                }
            } else {
                range = Float.MAX_VALUE;
            }

            if (d2 <= range) {
                // 0: closest match, 1: first match, 2: randomly picked closer match
                if (query.resultType == 0) {
                    if (d2 < distance) {
                        distance = d2;
                        found = entity;
                    }
                } else if (query.resultType == 1) {
                    return entity;
                } else if (query.resultType == 2) {
                    // For mode 2 the first hit is kept. A later hit replaces it only on a coin
                    // flip and only if it is closer, so the result leans toward near targets
                    // without always being the nearest.
                    if (found == null) {
                        found = entity;
                        distance = d2;
                    } else if (MathUtils.randomBoolean() && d2 < distance) {
                        distance = d2;
                        found = entity;
                    }
                }
            }
        }

        return found;
    }

    /**
     * Collects every entity passing the filters whose squared distance is strictly below `range`
     * squared. For example, with range 5 a target at dx 3, dy 4 has d2 = 25 and is excluded.
     */
    public EntityArray queryTargetsInRange(Entity from, int range, int groups, int excludeGroups) {
        final float range2 = range * range;
        float d2;
        float dx;
        float dy;
        Entity entity;
        final int entitiesCount;
        final Entity[] entities;

        queryResult.clear();
        tempQueryResult.clear();
        // Candidates come from the quad tree using `from.dna.range`, not the `range` argument. A
        // range covering the world scans the whole pool instead.
        if (from.dna.range >= worldSize) {
            entitiesCount = size;
            entities = items;
        } else {
            quadTree.query(from.posX, from.posY, from.dna.range, queryResult);
            entitiesCount = queryResult.count;
            entities = queryResult.items;
        }

        for (int i = 0; i < entitiesCount; ++i) {
            entity = entities[i];
            if (entity != null && entity.isActive() &&
                    entity.id != from.id &&
                    entity.dna != null &&
                    entity.dna.id != from.dna.id &&
                    (!entity.pickState.isInsideContainer() || entity.pickState.equipped != 0 ) &&
                    (entity.dna.group & groups) != 0 &&
                    (excludeGroups <= 0 || (entity.dna.group & excludeGroups) <= 0) &&
                    (entity.dna.mobility <= 0 || from.dna.mobility <= 0 || (from.dna.mobility & entity.dna.mobility) != 0) &&
                    (from.dna.modifyHealth <= 0 || entity.lifeState.health != entity.dna.maxHealth)) {
                dx = from.posX - entity.posX;
                dy = from.posY - entity.posY;
                d2 = dx * dx + dy * dy;

                if (d2 < range2) {
                    tempQueryResult.add(entity);
                }
            }
        }

        // The returned array is cleared by the next call to this method.
        return tempQueryResult;
    }

    /**
     * Returns the shared buffer itself, so the caller must read it before issuing another query.
     */
    public EntityArray queryNear(Entity from, float range) {
        queryResult.clear();
        quadTree.query(from.posX, from.posY, range, queryResult);
        return queryResult;
    }

    /**
     * Returns the entity nearest to `source` among those whose position lies on the segment from
     * `source` to `target`, which blocks the line between them.
     */
    public Entity queryClosestBetween(Entity source, Entity target, int groups) {
        Entity entity;
        Entity collider = null;
        float dst2;
        float distance = Float.MAX_VALUE;
        v1.set(source.posX, source.posY);
        v2.set(target.posX, target.posY);
        queryResult.clear();

        quadTree.query(source.posX, source.posY, source.dna.range, queryResult);
        for (int i = 0; i < queryResult.count; ++i) {
            entity = queryResult.items[i];
            if (entity.isActive() &&
                    entity.id != source.id &&
                    entity.id != target.id &&
                    entity.dna != null &&
                    entity.dna.id != source.dna.id &&
                    !entity.pickState.isInsideContainer() &&
                    (entity.dna.mobility <= 0 || source.dna.mobility <= 0 || (source.dna.mobility & entity.dna.mobility) != 0) &&
                    Group.match(groups, entity.dna.group)) {
                v3.set(entity.posX, entity.posY);

                dst2 = source.dst2(entity);
                // The cheaper distance test runs first. In libGDX the last argument is a squared
                // radius, so 0.5 is the square of the hit radius.
                if (dst2 < distance && Intersector.intersectSegmentCircle(v1, v2, v3, 0.5f)) {
                    collider = entity;
                    distance = dst2;
                }
            }
        }

        return collider;
    }

    /**
     * Picks an entity that is nearer to both endpoints than they are to each other. Each pick
     * tightens both bounds.
     */
    public Entity queryClosestBetweenOld(Entity source, Entity target, int groups) {
        Entity found = null;
        Entity entity;

        float sdx = source.posX - target.posX;
        float sdy = source.posY - target.posY;
        float sd2 = sdx * sdx + sdy * sdy;

        float tdx = target.posX - source.posX;
        float tdy = target.posY - source.posY;
        float td2 = tdx * tdx + tdy * tdy;

        float distFromSrc = sd2;
        float distFromTarget = td2;

        queryResult.clear();
        quadTree.query(source.posX, source.posY, source.dna.range, queryResult);
        for (int i = 0; i < queryResult.count; ++i) {
            entity = queryResult.items[i];
            if (entity.isActive() &&
                    entity.id != source.id &&
                    entity.id != target.id &&
                    entity.dna != null &&
                    entity.dna.id != source.dna.id &&
                    !entity.pickState.isInsideContainer() &&
                    (entity.dna.mobility <= 0 || source.dna.mobility <= 0 || (source.dna.mobility & entity.dna.mobility) != 0) &&
                    Group.match(groups, entity.dna.group)) {

                sdx = source.posX - entity.posX;
                sdy = source.posY - entity.posY;
                sd2 = sdx * sdx + sdy * sdy;


                tdx = target.posX - entity.posX;
                tdy = target.posY - entity.posY;
                td2 = tdx * tdx + tdy * tdy;

                // Example: source (0,0) and target (10,0) start both bounds at 100. An entity at
                // (5,1) gives 26 and 26 and is taken. An entity at (2,0) then gives td2 = 64,
                // which fails against 26, so it is rejected even though it is nearer the source.
                if (sd2 < distFromSrc && td2 < distFromTarget) {
                    distFromSrc = sd2;
                    distFromTarget = td2;
                    found = entity;
                }
            }
        }

        return found;
    }

}
