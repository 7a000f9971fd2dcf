/*
 * Drives Waves through a single wave on a flat world that has two portals. It covers the
 * countdown, the enemies that come out at the portals, and the wave ending once every one of its
 * enemies is removed.
 */
package com.pridanix.server.waves;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pridanix.api.world.WorldState;
import com.pridanix.server.TestServer;
import com.pridanix.server.entity.Entity;
import com.pridanix.server.world.World;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WavesTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void waveCountsDownThenLastsWhileItsEnemiesLive() {
		TestServer.setUp(folder.getRoot());
		World world = TestServer.flatWorld("waves");
		ArrayList<Entity> portals = new ArrayList<Entity>(Arrays.asList(
				TestServer.create("InactivePortal", 20, 20), TestServer.create("InactivePortal", 40, 40)));
		WorldState state = world.worldState;

		Waves waves = new Waves(world);
		// no wave starter in this world: waves come every interval
		assertEquals(300, waves.interval);
		assertEquals(5, state.waveCount);

		// After update(1f) the waveState is 2 - 1 = 1. The next 1.5 s would give -0.5, yet the
		// state reads 0, so the countdown stops at zero when the enemies appear.
		waves.start(1, portals, 1f, 2f);
		assertEquals(1, state.wave);
		waves.update(1f);
		assertEquals(1f, state.waveState, 0.001f);
		waves.update(1.5f);
		assertEquals(0f, state.waveState, 0f);
		// wave 1 brings two enemies out of each portal
		assertEquals(4, waves.wave.enemies.size());
		for (Entity enemy : waves.wave.enemies) {
			assertEquals("Zombie", enemy.dna.name);
			assertTrue(enemy.dst(20, 20) < 3 || enemy.dst(40, 40) < 3);
		}

		// Removing one enemy out of four keeps the wave alive.
		waves.wave.enemies.get(0).remove();
		waves.update(0.1f);
		assertNotNull(waves.wave);
		// A copy is iterated, so the loop does not depend on whether remove() changes the wave's
		// enemy list while it runs.
		for (Entity enemy : new ArrayList<Entity>(waves.wave.enemies)) {
			enemy.remove();
		}
		waves.update(0.1f);
		assertNull(waves.wave);
		// With no enemies left the wave is dropped, and waveState goes back to -1, the value
		// flatWorld started with.
		assertEquals(-1f, state.waveState, 0f);

		TestServer.create("InactiveWaveStarter", 30, 30);
		// Once a wave starter is in the world, a new Waves takes interval 0 instead of 300.
		assertEquals(0, new Waves(world).interval);
	}
}
