/*
 * Tests path finding on one 128 by 128 terrain chunk, and the hand-off from Path to MotionState.
 * The first test registers two DNAs, paints a wall, searches around it, walks the parent links
 * back from goal to start, then tries straight walks with two ranges. The second test builds a
 * short path by hand and checks where motion begins. Both tests call DnaMap.init first because
 * dna() registers into that shared map.
 */
package com.pridanix.pathfind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pridanix.DnaMap;
import com.pridanix.api.dna.Dna;
import com.pridanix.api.entity.AbstractEntity;
import com.pridanix.api.state.DnaState;
import com.pridanix.api.state.MotionState;
import com.pridanix.api.world.TerrainChunk;
import com.pridanix.types.Surface;

import org.junit.Test;

public class PathFinderTest {

	/**
	 * Builds a DNA with the given id and density, soil surface and mobility, and a name of "t"
	 * plus the id. It also puts the DNA in the global DnaMap, which the entity setup later reads
	 * back with DnaMap.get(1).
	 */
	private static Dna dna(int id, int density) {
		Dna dna = new Dna();
		dna.id = id;
		dna.name = "t" + id;
		dna.density = (byte) density;
		dna.surface = Surface.SOIL;
		dna.mobility = Surface.SOIL;
		DnaMap.put(dna);
		return dna;
	}

	@Test
	public void pathGoesAroundAWall() {
		DnaMap.init(false, "");
		dna(1, 0);
		// Id 2 gets density 100 against 0 for id 1, and the wall cells are painted with 2.
		Dna wall = dna(2, 100);
		// a wall at x = 20 from y = 10 to 30 stands between (10, 20) and (30, 20)
		TerrainChunk chunk = new TerrainChunk();
		for (int y = 0; y < 128; y++) {
			for (int x = 0; x < 128; x++) {
				// Every cell is 1 except column 20 from row 10 to row 30 inclusive, which gives 21
				// cells of 2 across the straight line at y = 20.
				chunk.data[y][x] = (byte) (x == 20 && y >= 10 && y <= 30 ? 2 : 1);
			}
		}
		PathFinder finder = new PathFinder();
		// The finder gets a one-by-one grid holding the single chunk, with 128 as the size
		// argument.
		finder.init(128, new TerrainChunk[][] {{chunk}});
		// The entity's lifecycle hooks are empty, and only its DNA state is set before the search.
		AbstractEntity entity = new AbstractEntity() {
			protected void applyStates() { }
			protected void update(float delta) { }
			protected void init() { }
			protected void loading() { }
			protected void activated() { }
			protected void deactivated() { }
		};
		entity.dnaState = new DnaState();
		entity.dnaState.dna = DnaMap.get(1);

		assertTrue(finder.findPath(entity, 10, 20, 30, 20, 100, true, false));

		boolean aroundAnEnd = false;
		// Follows parent links from the goal node, indexed [y][x], back to the start. No node may
		// carry the wall DNA, and at least one must lie above row 10 or below row 30 to get around
		// it.
		for (Node node = finder.nodes[20][30]; node != finder.nodes[20][10]; node = node.parent) {
			assertTrue(node.x + ":" + node.y, node.dna != wall);
			aroundAnEnd |= node.y < 10 || node.y > 30;
		}
		assertTrue(aroundAnEnd);
		assertEquals(30f, entity.path.finalDestinationX, 0f);

		// a direct walk goes one cell at a time: ten diagonal steps, five when the range is five
		assertTrue(finder.findDirectPathWithCollision(entity, 30, 40, 40, 50, 25));
		// From (30, 40) to (40, 50) takes ten diagonal steps, so 11 entries means the start cell
		// is counted as well.
		assertEquals(11, entity.path.count);
		// With range 5 the walk returns false but still stops halfway, with (35, 45) as its final
		// destination.
		assertFalse(finder.findDirectPathWithCollision(entity, 30, 40, 40, 50, 5));
		assertEquals(35f, entity.path.finalDestinationX, 0f);
		assertEquals(45f, entity.path.finalDestinationY, 0f);
	}

	@Test
	public void motionStateStartsWhereTheWalkerIs() {
		DnaMap.init(false, "");
		Dna ground = dna(1, 0);
		Path path = new Path();
		// Steps are added at x = 2 and then x = 1, and the path ends at x = 0. The first motion
		// state sits at 0, so end() marks the walker's own cell.
		path.begin();
		path.step(2, 0, ground, null);
		path.step(1, 0, ground, null);
		path.end(0, 0, ground, null);
		MotionState state = new MotionState();

		assertTrue(path.toMotionState(0, state));
		assertEquals(0f, state.x, 0f);
		assertEquals(1, state.terrainDna);

		// After the move, path.x still reads 0, and the next motion state keeps x at 0 with
		// destination 2, the far step.
		assertTrue(path.move(1, 0, false));
		assertEquals(0f, path.x, 0f);
		assertTrue(path.toMotionState(0, state));
		assertEquals(0f, state.x, 0f);
		assertEquals(2, state.destX);
	}
}
