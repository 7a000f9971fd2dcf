package com.pridanix.client.controller;

import com.pridanix.client.entity.Entity;

/**
 * A static entity mirrored to its rotation in degrees (rotated in steps of 90 by the rotate
 * action).
 */
public class StaticRotatedController extends StaticController {
    @Override public void update(Entity e, float dt) {
        super.update(e, dt);
        flipByAngle(e.scale, e.positionState.rotation / 45);
    }
}
