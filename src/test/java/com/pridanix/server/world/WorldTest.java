/*
 * Exercises World against a test server in a temporary folder. The tests cover a save and load
 * round trip of state, terrain, entities and containment, and a failed generate that leaves the
 * saved world intact. They also cover evolve ticks by group, splitting on death, and the stats
 * page after an entity is disposed. Each test sets up its own server and flat world. A World being
 * loaded is made S.world before load() runs.
 */
package com.pridanix.server.world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.pridanix.DnaMap;
import com.pridanix.server.S;
import com.pridanix.server.TestServer;
import com.pridanix.server.entity.Entity;
import com.pridanix.server.stats.ServerStats;
import com.pridanix.types.Difficulty;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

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
		// Putting the stick inside the chest means the load must restore both the stick's parentId
		// and the chest's container.
		chest.pick(stick);
		Entity berry = TestServer.create("Berry", 7, 8);
		world.worldState.time = 500;
		world.worldState.wave = 2;
		assertTrue(world.save());

		World loaded = new World("saved");
		S.world = loaded;
		assertTrue(loaded.load());

		assertEquals(128, loaded.size);
		assertEquals(500, loaded.worldState.time);
		assertEquals(2, loaded.worldState.wave);
		// Checks that terrain comes back too, at a tile that is water in this flat world.
		assertEquals("Water", loaded.terrainAt(9, 50).name);
		Entity loadedBerry = loaded.entities.get(berry.id);
		assertEquals("Berry", loadedBerry.dnaState.dna.name);
		assertEquals(7, loadedBerry.positionState.x);
		assertEquals(8, loadedBerry.positionState.y);
		Entity loadedChest = loaded.entities.get(chest.id);
		Entity loadedStick = loaded.entities.get(stick.id);
		assertEquals(chest.id, loadedStick.pickState.parentId);
		assertSame(loadedStick, loadedChest.getContainer().get(0));
	}

	@Test
	public void generatingWithoutItsTerrainFailsAndKeepsTheSavedWorld() throws Exception {
		TestServer.setUp(folder.getRoot());
		World saved = TestServer.flatWorld("island");
		saved.worldState.time = 500;
		assertTrue(saved.save());
		// the template has its .info but no .terrain
		File maps = folder.newFolder("srv", "maps");
		Files.copy(Paths.get("srv/maps/map1.info"), maps.toPath().resolve("island.info"));
		// Points internal file lookups at the temporary srv folder that holds this template.
		S.directoryInternal = maps.getParent() + "/";

		// generate must throw, and the load below shows the saved time of 500 survived the
		// failure.
		assertThrows(IllegalStateException.class, () -> new World("island").generate(Difficulty.Easy));

		World loaded = new World("island");
		S.world = loaded;
		assertTrue(loaded.load());
		assertEquals(500, loaded.worldState.time);
	}

	@Test
	public void entitiesEvolveAndSplit() {
		TestServer.setUp(folder.getRoot());
		World world = TestServer.flatWorld("life");
		Entity tree = TestServer.create("Tree", 20, 20);
		// Puts the tree in the last of the 59 groups, so each round of 59 evolve calls reaches it
		// once, on the final call.
		tree.tickGroup = 58;
		int evolved = tree.evolveTickCount;
		// groups 0 to 58: two rounds evolve every entity twice
		for (int i = 0; i < 2 * 59; i++) {
			world.entities.evolve();
		}
		assertEquals(evolved + 2, tree.evolveTickCount);

		// a random split always yields a product whose abundancy is 100
		tree.dna.split.random = true;
		DnaMap.get("Stick").abundancy = 100;
		// Requesting death makes the next update split the tree, and two created sticks are
		// expected from that split.
		tree.requestDeath = true;
		world.entities.update(0.1f);
		int sticks = 0;
		// Counts only entities flagged as created, so the count covers what the split produced.
		for (int i = 0; i < world.entities.size; i++) {
			Entity e = world.entities.items[i];
			sticks += e.created && e.dna.name.equals("Stick") ? 1 : 0;
		}
		assertEquals(2, sticks);
	}

	@Test
	public void statsPageForgetsTheShareOfWhatIsGone() throws Exception {
		TestServer.setUp(folder.getRoot());
		TestServer.flatWorld("stats");
		Entity berry = TestServer.create("Berry", 7, 8);
		TestServer.create("Stick", 5, 6);
		ServerStats stats = new ServerStats();
		// The first generate records Berry's share. After the dispose, the second generate must
		// show 0 for Berry instead of keeping the old share.
		stats.generate();
		S.world.entities.dispose(berry.id);
		stats.generate();

		String page = new String(Files.readAllBytes(Paths.get(S.directoryStats, "stats/dnas.htm")), StandardCharsets.UTF_8);
		// The page is also the assert message, so a failure prints it.
		assertTrue(page, page.contains("Berry</td><td>0"));
	}
}
