/*
 * Checks how WavesStatsGenerator scores wave progress from the three wave fields of a world state:
 * 100 for each wave that has ended, and completion only once the last wave has ended.
 */
package com.pridanix.client.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pridanix.api.world.LevelStats;
import com.pridanix.api.world.WorldState;
import com.pridanix.server.world.World;

import org.junit.Test;

public class WavesStatsGeneratorTest {

	private final World world = new World("stats");
	private final WavesStatsGenerator generator = new WavesStatsGenerator();

	/**
	 * Sets a fresh WorldState on each call, so no field carries over from an earlier case.
	 */
	private LevelStats stats(int wave, float waveState, int waveCount) {
		world.worldState = new WorldState();
		world.worldState.wave = wave;
		world.worldState.waveState = waveState;
		world.worldState.waveCount = waveCount;
		return generator.generateStats(world);
	}

	@Test
	public void aWaveCountsOnceItHasEndedAndTheMissionEndsWithTheLast() {
		// No wave yet, and the waves not set up: nothing survived, not complete.
		assertFalse(stats(-1, -1, 0).completed);
		assertEquals(0, stats(-1, -1, 5).total, 0);
		// Wave 2 counting down or running: two survived.
		assertEquals(200, stats(2, 12, 5).total, 0);
		assertEquals(200, stats(2, 0, 5).total, 0);
		// State -1 after wave 3 means that wave has ended too: four of five, total 400, item value
		// 4 over suffix "5", not yet completed.
		LevelStats stats = stats(3, -1, 5);
		assertEquals(400, stats.total, 0);
		assertEquals(4, stats.items.get(0).value, 0);
		assertEquals("5", stats.items.get(0).sufix);
		assertFalse(stats.completed);
		assertTrue(stats(4, -1, 5).completed);
	}
}
