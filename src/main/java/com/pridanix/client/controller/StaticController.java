/*
 * The frames are cut once in afterSetup. Each update runs the shared common step and then moves
 * the entity's own frame counter forward.
 */
package com.pridanix.client.controller;

import com.pridanix.client.entity.Entity;
import com.pridanix.client.entity.Sprite;
import com.pridanix.client.game.assets.EntityAssets;

/**
 * An entity drawn from one strip of frames; more than one frame loops at frameRate.
 */
public class StaticController extends EntityControllerAdapter {
    Sprite[] frames;

    @Override protected void afterSetup() {
        frames = EntityAssets.getFramesAsSprites(x, y, frameCount, size);
    }

    @Override public void update(Entity e, float dt) {
        common(e, dt);

        if (frameCount > 1) {
            e.frameTime += dt;
            // frameTime is reset to 0 instead of having frameRate subtracted, so any leftover time
            // is dropped. With frameCount 3, the frames go 0, 1, 2, 0.
            if (e.frameTime > frameRate) {
                e.frameTime = 0;
                e.frame = (e.frame + 1) % frameCount;
            }
        }

        // Taking the index modulo frames.length keeps it inside the array even when e.frame holds
        // a larger value.
        e.sprite = frames[e.frame % frames.length];
    }
}
