package com.pridanix.client.controller;

import com.pridanix.client.entity.Entity;
import com.pridanix.client.entity.Sprite;
import com.pridanix.client.game.assets.EntityAssets;

/**
 * A creature that rises while it moves and lands when it stops, flapping while in the air. Its
 * shadow stays on the ground.
 */
public class FlyerController extends EntityControllerAdapter {
    private static final float MAX_HEIGHT = 1f;
    private Sprite[][] frames;

    @Override protected void afterSetup() {
        frames = EntityAssets.framesAsSprites(x, y, frameCount, size);
    }

    @Override public void update(Entity e, float dt) {
        common(e, dt);
        e.shadowed = true;

        int frameDirection = rotateByAngle(e.scale, e.angle);

        if (e.velocity > 0.05f) {
            e.height = Math.min(MAX_HEIGHT, e.height + dt);
        } else {
            e.height = Math.max(0, e.height - dt);
        }

        if (e.height > 0) {
            e.frameTime += dt;
            if (e.frameTime > frameRate) {
                e.frameTime = 0;
                e.frame = (e.frame + 1) % frameCount;
            }
        } else {
            e.frame = 0;
        }

        e.sprite = frames[frameDirection][e.frame % frameCount];
    }
}
