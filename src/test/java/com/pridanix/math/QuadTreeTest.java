/*
 * Exercises QuadTree insertion, removal, movement and radius queries with stub entities that only
 * carry a position.
 */
package com.pridanix.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.pridanix.api.entity.AbstractEntity;
import com.pridanix.api.entity.AbstractEntityArray;

import org.junit.Test;

public class QuadTreeTest {

	static class Thing extends AbstractEntity {
		Thing(int x, int y) {
			posX = x;
			posY = y;
		}

		@Override protected void applyStates() {}
		@Override protected void update(float delta) {}
		@Override protected void init() {}
		@Override protected void loading() {}
		@Override protected void activated() {}
		@Override protected void deactivated() {}
	}

	static class Things extends AbstractEntityArray<Thing> {
		@Override
		protected Thing[] createArray(int size) {
			return new Thing[size];
		}
	}

	@Test
	public void queryFindsWhatIsInRangeOnly() {
		QuadTree tree = new QuadTree(256);
		Thing near = new Thing(100, 100);
		// (95, 106) is √(3² + 6²) ≈ 6.7 from the query centre (98, 100), inside radius 10; far
		// starts 42 away.
		Thing acrossLeaves = new Thing(95, 106);
		Thing far = new Thing(140, 100);
		Thing removed = new Thing(101, 101);
		for (Thing t : new Thing[] { near, acrossLeaves, far, removed }) {
			tree.update(t, true);
		}
		// Calling update with false removes the entity and clears its node link.
		tree.update(removed, false);
		assertNull(removed.quadTreeNode);

		Things result = new Things();
		tree.query(98, 100, 10, result);
		// The query finds near and acrossLeaves; removed is gone and far is out of range.
		assertEquals(2, result.count);

		// moving an entity moves it between leaves
		far.posX = 104;
		tree.update(far, true);
		// query appends to result, so it is cleared between queries.
		result.clear();
		tree.query(98, 100, 10, result);
		assertEquals(3, result.count);

		result.clear();
		tree.query(200, 200, 5, result);
		assertEquals(0, result.count);
		// After the move to (104, 100), 6 from the centre, far shares near's leaf.
		assertSame(far.quadTreeNode, near.quadTreeNode);
	}
}
