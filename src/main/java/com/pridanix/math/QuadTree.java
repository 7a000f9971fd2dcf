package com.pridanix.math;

import com.pridanix.api.entity.AbstractEntity;
import com.pridanix.api.entity.AbstractEntityArray;

/**
 * Spatial index of the entities on the map. The world square is split in four until leaves of
 * LEAF_SIZE cells; only leaves hold entities, and each entity knows its leaf (quadTreeNode).
 */
public class QuadTree {

	static final int LEAF_SIZE = 16;

	private final QuadTreeNode root;

	public QuadTree(int worldSize) {
		root = new QuadTreeNode(0, 0, Math.max(worldSize, LEAF_SIZE));
	}

	/** Moves the entity to the leaf of its position, or takes it out when it is not on the map. */
	public void update(AbstractEntity entity, boolean onMap) {
		QuadTreeNode leaf = onMap ? root.leafAt(entity.posX, entity.posY) : null;
		if (entity.quadTreeNode != leaf) {
			if (entity.quadTreeNode != null) {
				entity.quadTreeNode.remove(entity);
			}
			if (leaf != null) {
				leaf.add(entity);
			}
			entity.quadTreeNode = leaf;
		}
	}

	/** Adds to result every entity whose position lies within range cells of (x, y) on both axes. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void query(int x, int y, float range, AbstractEntityArray result) {
		root.query(x - range, y - range, x + range, y + range, result);
	}
}
