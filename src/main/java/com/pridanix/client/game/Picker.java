/*
 * Finds the entities near a point and returns them ordered for picking. pick walks every layer of
 * C.vision, skips entities that are inactive, lack dna or a pickState, or have a parent, and
 * measures each one's distance to the point. Hits within range are written into a fixed pool of 50
 * reused Pickable slots and added to a TreeSet sorted by Pickable.compareTo. The same set instance
 * is returned by every call and emptied at the next pick or clear, so callers must not keep it
 * across calls.
 */
package com.pridanix.client.game;

import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.entity.Layer;
import com.pridanix.types.Group;

import java.util.TreeSet;

public class Picker {

	/**
	 * Extra tolerance added to an entity's radius when testing whether a point hits it.
	 */
	private static final float PICK_RANGE = 0.25f;

	public class Pickable implements Comparable<Pickable> {

		public float distance;
		public Entity entity;

		/**
		 * Orders by higher pickPriority first, then higher layer, then dna name, then nearer
		 * distance; equal names never yield 0, so the TreeSet keeps entities that tie on every
		 * key.
		 */
		@Override
		public int compareTo(Pickable o) {

			int compare = 0;

			if (entity == null || o.entity == null) {
				compare = 0;
			}
			else if (entity.pickPriority > o.entity.pickPriority) {
				compare = -1;
			}
			else if (entity.pickPriority < o.entity.pickPriority) {
				compare = 1;
			}
			else if (entity.layer > o.entity.layer) {
				compare = -1;
			}
			else if (entity.layer < o.entity.layer) {
				compare = 1;
			}
			else if ((compare = entity.dnaState.dna.name.compareTo(o.entity.dnaState.dna.name)) == 0) {
				if (distance < o.distance) {
					compare = -1;
				}
				else {
					compare = 1;
				}
			}
			return compare;
		}
	}

	public boolean selectedPlayer;

	/**
	 * Preallocated slots so pick creates no objects; their count also caps how many hits one pick
	 * can return.
	 */
	private final Pickable[] pickables = new Pickable[50];

	private final TreeSet<Pickable> list;

	public Picker() {
		for (int i = 0; i < pickables.length; i++) {
			pickables[i] = new Pickable();
		}

		list = new TreeSet<Picker.Pickable>();
	}

	public void clear() {
		list.clear();
	}

	public TreeSet<Pickable> pick(float x, float y, Vision vision) {

		list.clear();

		selectedPlayer = false;

		int size;
		for (int i = 0; i < C.vision.layers.length; i++) {
			Layer layer = C.vision.layers[i];

			for (int j = 0; j < layer.count; j++) {
				Entity entity = layer.entities[j];

				if (!entity.active || entity.pickState == null || entity.dna == null) {
					continue;
				}
				else if (entity.pickState.parentId > 0) {
					continue;
				}

				size = list.size();

				// Once 50 hits are collected the scan stops and the partial set is returned.
				if (size >= pickables.length) {
					return list;
				}

				// Distance is measured from the entity position to the point shifted by the
				// radius, (x - radius, y + radius).
				float distance = entity.pos.dst(x - entity.radius, entity.radius + y);

				// For example, radius 0.5 gives a range of 0.75, or 0.95 for an enemy or a
				// positive modifyRange.
				float range = entity.radius + PICK_RANGE;
				if ((entity.dna.group & Group.ENEMY) > 0 || entity.dna.modifyRange > 0) {
					range += 0.2f;
				}
				if (distance > range) {
					continue;
				}

				// The slot index is the current set size, so a slot that was not added to the set
				// is overwritten by the next hit.
				Pickable pickable = pickables[size];
				pickable.entity = entity;
				pickable.distance = distance;

				// The local player only sets selectedPlayer and is never in the returned set; its
				// slot is reused because the set size did not grow.
				if (entity.id == C.playerId) {
					selectedPlayer = true;
					continue;
				}

				list.add(pickable);
			}
		}

		return list;
	}
}
