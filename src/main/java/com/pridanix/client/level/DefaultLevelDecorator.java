/*
 * Marks levels by world name, compared ignoring case: map1 becomes a free tutorial, map2 and map3
 * become free, and other levels keep their flags.
 */
package com.pridanix.client.level;

public class DefaultLevelDecorator implements LevelManager.LevelDecorator {

    @Override
    public void decorate(Level level) {
        if ("map1".equalsIgnoreCase(level.worldName)) {
            level.tutorial = true;
            level.free = true;
        } else if ("map2".equalsIgnoreCase(level.worldName)) {
            level.free = true;
        } else if ("map3".equalsIgnoreCase(level.worldName)) {
            level.free = true;
        }
    }

}
