/*
 * Node of a quad tree built on demand: leafAt creates children on first descent and returns the
 * leaf for a point, add and remove keep a leaf's entity list, and query visits only nodes whose
 * square overlaps a box.
 */
package com.pridanix.math;

import com.pridanix.api.entity.AbstractEntity;
import com.pridanix.api.entity.AbstractEntityArray;

import java.util.ArrayList;

/** A square of the world: four children, or the entities inside when it is a leaf. */
public class QuadTreeNode {

	private final int x;
	private final int y;
	private final int size;
	private QuadTreeNode[] children;
	private final ArrayList<AbstractEntity> entities = new ArrayList<AbstractEntity>();

	QuadTreeNode(int x, int y, int size) {
		this.x = x;
		this.y = y;
		this.size = size;
	}

	/**
	 * The child index adds 1 for the high-x half and 2 for the high-y half; for example, size 64
	 * at (0,0) with point (40,10) gives half 32 and child 1. Points outside the square still reach
	 * an edge child, so negative coordinates go to child 0.
	 */
	QuadTreeNode leafAt(int px, int py) {
		if (size <= QuadTree.LEAF_SIZE) {
			return this;
		}
		int half = size / 2;
		if (children == null) {
			children = new QuadTreeNode[] { new QuadTreeNode(x, y, half), new QuadTreeNode(x + half, y, half),
					new QuadTreeNode(x, y + half, size - half), new QuadTreeNode(x + half, y + half, size - half) };
		}
		return children[(px < x + half ? 0 : 1) + (py < y + half ? 0 : 2)].leafAt(px, py);
	}

	void add(AbstractEntity entity) {
		entities.add(entity);
	}

	public void remove(AbstractEntity entity) {
		entities.remove(entity);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	void query(float minX, float minY, float maxX, float maxY, AbstractEntityArray result) {
		// Skips the whole subtree when the box misses this square; box edges count as inside,
		// while the square's far edges do not.
		if (maxX < x || maxY < y || minX >= x + size || minY >= y + size) {
			return;
		}
		if (children != null) {
			for (QuadTreeNode child : children) {
				child.query(minX, minY, maxX, maxY, result);
			}
		}
		// QuadTree.update only adds entities to leaves, so inner nodes find nothing here; each
		// entity is still tested against the exact box.
		for (int i = 0; i < entities.size(); i++) {
			AbstractEntity entity = entities.get(i);
			if (entity.posX >= minX && entity.posX <= maxX && entity.posY >= minY && entity.posY <= maxY) {
				result.add(entity);
			}
		}
	}
}
