package com.pridanix.client.level;

import com.pridanix.api.world.LevelStats;
import com.pridanix.api.world.WorldState;
import com.pridanix.server.world.LevelStatsGenerator;
import com.pridanix.server.world.World;

/**
 * Objectives of a local level: survive all its waves. The total, 100 per wave survived, is the
 * score the mission ends with.
 */
public class WavesStatsGenerator implements LevelStatsGenerator {

	@Override
	public LevelStats generateStats(World world) {
		WorldState state = world.worldState;
		// A wave is survived once it has ended (waveState -1).
		int survived = state.waveState < 0 ? state.wave + 1 : state.wave;

		LevelStats stats = new LevelStats();
		stats.description = "stats.Score";
		LevelStats.LevelStatsItem waves = stats.addItem();
		waves.prefix = "stats.Waves";
		waves.sufix = "" + state.waveCount;
		waves.value = survived;
		stats.total = survived * 100;
		// waveCount is 0 until the waves of the world are first set up.
		stats.completed = state.waveCount > 0 && survived >= state.waveCount;
		return stats;
	}
}
