/*
 * Client entity pool that, on each update, applies pending state changes to active entities,
 * updates them, and activates created but inactive ones. A per-id cache holds position, pick and
 * life state, plus whether a char state existed, for saveToCache and loadFromCache.
 */
package com.pridanix.client.entity;

import com.pridanix.api.entity.AbstractEntities;
import com.pridanix.api.state.LifeState;
import com.pridanix.api.state.PickState;
import com.pridanix.api.state.PositionState;

import java.util.HashMap;

public class Entities extends AbstractEntities<Entity> {

	private final HashMap<Integer, EntityCache> cacheMap = new HashMap<Integer, EntityCache>();

	public Entities(final int worldSize) {
		super(worldSize);
	}

	@Override
	protected Entity[] newArray(int length) {
		return new Entity[length];
	}

	@Override
	protected Entity newInstance() {
		return new Entity();
	}
	
	@Override
	public void update(float dt) {
		for (int i = 0; i < size; i++) {
			Entity entity = items[i];
			if (entity != null && entity.created) {
				if (entity.active) {
					// States are applied only when some were modified, then cleared so they are
					// not reapplied next frame.
					if (entity.modifiedStates > 0) {
						entity.applyStates();
						entity.clearModifiedStates();
					}
					entity.update(dt);
				} else {
					// An entity activated here gets its first update on the next call.
					activate(entity);
				}
			}
		}
	}

	public void saveToCache(Entity entity) {
		EntityCache cache = cacheMap.get(entity.id);
		if (cache == null) {
			cache = new EntityCache();
			cacheMap.put(entity.id, cache);
		}
		PositionState.copy(entity.positionState, cache.positionState);
		PickState.copy(entity.pickState, cache.pickState);
		LifeState.copy(entity.lifeState, cache.lifeState);
		cache.hasCharState = entity.charState != null;
	}

	public boolean loadFromCache(Entity entity) {
		boolean isNew = false;
		EntityCache cache = cacheMap.get(entity.id);
		if (cache != null) {
			// only entities that cannot move restore their cached position
			if (entity.dnaState.dna.speed == 0) {
				entity.setPositionState(cache.positionState);
			}
			entity.setLifeState(cache.lifeState);
			entity.setPickState(cache.pickState);
			// True only when a cache entry exists and the entity had no char state when saved.
			isNew = !cache.hasCharState;
		}
		return isNew;
	}

	class EntityCache {
		boolean hasCharState;
		PositionState positionState = new PositionState();
		PickState pickState = new PickState();
		LifeState lifeState = new LifeState();
	}

}
