package com.pridanix.client.controller;

import com.pridanix.client.entity.Entity;

/**
 * A static entity that shows its last frame while a reaction plays, and its first otherwise.
 */
public class StaticTriggerController extends StaticController {
    @Override public void update(Entity e, float dt) {
        common(e, dt);

        if (e.actionAnimationTime > 0) {
            e.actionAnimationTime -= dt;
            e.sprite = frames[frames.length - 1];
        } else {
            e.sprite = frames[0];
        }
    }
}
