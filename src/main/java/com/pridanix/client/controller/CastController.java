package com.pridanix.client.controller;

import com.pridanix.client.entity.Entity;
import com.pridanix.client.entity.Sprite;
import com.pridanix.client.game.assets.EntityAssets;

/**
 * A thrown item: in flight it is raised over its shadow and cycles its frames; on the ground it
 * lies still on frame 0.
 */
public class CastController extends EntityControllerAdapter {
    private static final float FLIGHT_HEIGHT = .5f;
    private Sprite[] frames;

    @Override protected void afterSetup() {
        frames = EntityAssets.getFramesAsSprites(x, y, frameCount, size);
    }

    @Override public void update(Entity e, float dt) {
        common(e, dt);

        boolean flying = e.velocity > 0;
        e.shadowed = flying;
        e.height = flying ? FLIGHT_HEIGHT : 0;

        if (flying) {
            e.frameTime += dt;
            if (e.frameTime > frameRate) {
                e.frameTime = 0;
                e.frame = (e.frame + 1) % frameCount;
            }
        } else {
            e.frame = 0;
        }

        e.sprite = frames[e.frame % frameCount];
    }
}
