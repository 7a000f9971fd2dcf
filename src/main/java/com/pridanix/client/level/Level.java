/*
 * Holds one level's map placement and size, its progress and saved world state, and the tutorial
 * and free flags that a decorator sets.
 */
package com.pridanix.client.level;

import com.pridanix.api.world.WorldState;

public class Level {

    public final String name;
    /**
     * Level id from the XML; LevelManager uses it as the map key.
     */
    public final String worldName;
    public float x;
    public float y;
    public float size;

    public boolean locked;
    public int progress;
    public String lastModified;
    public WorldState worldState;

    public boolean tutorial;
    public boolean free;

    public Level(String name, String worldName, float x, float y, float size) {
        this.name = name;
        this.worldName = worldName;
        this.x = x;
        this.y = y;
        this.size = size;
    }
}
