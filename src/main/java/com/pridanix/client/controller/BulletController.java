/*
 * Controller for a projectile entity. After the shared per-frame update it shows the bullet sprite
 * while velocity is positive, and the first frame cut at setup otherwise.
 */
package com.pridanix.client.controller;

import com.pridanix.client.entity.Entity;
import com.pridanix.client.entity.Sprite;
import com.pridanix.client.game.assets.EntityAssets;

public class BulletController extends EntityControllerAdapter {
    private Sprite[] frames;

    @Override protected void afterSetup() {
        // The frames come from the setup region, so setup must run before update.
        frames = EntityAssets.getFramesAsSprites(x, y, frameCount, size);
    }

    @Override public void update(Entity e, float dt) {
        common(e, dt);

        if (e.velocity > 0) {
            e.sprite = EntityAssets.bullet;
        } else {
            e.sprite = frames[0];
        }
    }
}
