/*
 * Contract for computing a LevelStats summary from a given World.
 */
package com.pridanix.server.world;

import com.pridanix.api.world.LevelStats;

public interface LevelStatsGenerator
{
    public LevelStats generateStats(final World world);
}
