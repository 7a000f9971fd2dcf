/*
 * Saves a small world into the temporary data folder, loads it into a new World, and checks that
 * the size, world state, terrain, entity positions and a picked item inside its container all come
 * back.
 */
package com.pridanix.server.world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.pridanix.server.S;
import com.pridanix.server.TestServer;
import com.pridanix.server.entity.Entity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WorldTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void savedWorldLoadsBack() {
		TestServer.setUp(folder.getRoot());
		World world = TestServer.flatWorld("saved");
		Entity chest = TestServer.create("Chest", 5, 6);
		Entity stick = TestServer.create("Stick", 5, 6);
		chest.pick(stick);
		Entity berry = TestServer.create("Berry", 7, 8);
		world.worldState.time = 500;
		world.worldState.wave = 2;
		// time and wave are set before saving, so the loaded 500 and 2 can't be mistaken for
		// flatWorld's 360 and -1.
		assertTrue(world.save());

		World loaded = new World("saved");
		S.world = loaded;
		assertTrue(loaded.load());

		assertEquals(128, loaded.size);
		assertEquals(500, loaded.worldState.time);
		assertEquals(2, loaded.worldState.wave);
		// x = 9 is flatWorld's water column; row 50 is just one row of it.
		assertEquals("Water", loaded.terrainAt(9, 50).name);
		Entity loadedBerry = loaded.entities.get(berry.id);
		assertEquals("Berry", loadedBerry.dnaState.dna.name);
		assertEquals(7, loadedBerry.positionState.x);
		assertEquals(8, loadedBerry.positionState.y);
		Entity loadedChest = loaded.entities.get(chest.id);
		Entity loadedStick = loaded.entities.get(stick.id);
		// The stick refers to its chest by id, and after loading it is the same object as the
		// first item in the chest's container.
		assertEquals(chest.id, loadedStick.pickState.parentId);
		assertSame(loadedStick, loadedChest.getContainer().get(0));
	}
}
