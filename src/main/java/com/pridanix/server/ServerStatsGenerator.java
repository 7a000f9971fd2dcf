/*
 * Default level stats generator installed in S: for any world it returns the same stats, with the
 * description key "stats.Online", a total of 0 and completed set to false.
 */
package com.pridanix.server;

import com.pridanix.api.world.LevelStats;
import com.pridanix.server.world.LevelStatsGenerator;
import com.pridanix.server.world.World;

public class ServerStatsGenerator implements LevelStatsGenerator {
    @Override
    public LevelStats generateStats(World world) {
        LevelStats stats = new LevelStats();
        stats.description = "stats.Online";
        stats.total = 0;
        stats.completed = false;
        return stats;
    }
}
