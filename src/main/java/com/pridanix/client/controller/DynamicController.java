/*
 * Animates creature-like entities. After the shared per-frame update it picks a direction row and
 * shows a separate sleep frame when the entity is not awake. Otherwise it runs the same stand,
 * walk and modify cycle as characters, with a slightly faster walk and footsteps only on the first
 * step. Frames are cut in afterSetup, so setup must run before update.
 */
package com.pridanix.client.controller;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.entity.Sprite;
import com.pridanix.client.game.assets.EntityAssets;

public class DynamicController extends EntityControllerAdapter {
    public static final int FRAME_WALK_LEFT = 0;
    public static final int FRAME_STAND = 1;
    public static final int FRAME_WALK_RIGHT = 2;
    public static final int FRAME_MODIFY = 3;
    private static final int[] FRAMESET_WALK = {FRAME_WALK_LEFT, FRAME_STAND,
            FRAME_WALK_RIGHT, FRAME_STAND};
    private Sprite[][] frames;
    private Sprite sleepFrame;

    @Override protected void afterSetup() {
        frames = EntityAssets.framesAsSprites(x, y, 4, size);

        // The sleep frame is the cell eight sizes to the right of the sheet origin, on the same
        // row.
        sleepFrame = new Sprite(0, new TextureRegion(EntityAssets.texture,
                x + size * 8, y, size, size));
    }

    @Override public void update(Entity e, float dt) {
        common(e, dt);

        // Runs before the awake check, so a sleeping entity's scale still follows its angle.
        int frameDirection = rotateByAngle(e.scale, e.angle);
        Sprite[] frameDir = frames[frameDirection];

        if (!e.awake) {
            e.sprite = sleepFrame;
            return;
        }

        if (e.actionAnimationTime > 0) {
            e.actionAnimationTime -= dt;
            e.frame = FRAME_MODIFY;
        } else {
            e.frameTime += dt;
            if (e.frameTime > e.frameRate) {
                e.frameTime = 0;
                if (e.velocity < 0.05f) {
                    e.frameRate = 0.1f;
                    e.frame = FRAME_STAND;
                    e.walkFrame = -1;
                } else {
                    // Velocity 0 gives 0.4 s per step, and velocity 1 gives 0.2 s.
                    e.frameRate = 1f / (2.5f * (1f + e.velocity));
                    e.walkFrame = ++e.walkFrame % FRAMESET_WALK.length;
                    e.frame = FRAMESET_WALK[e.walkFrame];

                    boolean playFootstep = true;
                    // Only step 0 of the four plays a footstep, which gives one footstep per
                    // cycle.
                    if (e.walkFrame != 0) {
                        playFootstep = false;
                    }

                    if (playFootstep) {
                        Effect footstepEffect =
                                C.context.footsteps.get(e.terrainDna);
                        if (footstepEffect != null) {
                            footstepEffect.execute(e);
                        }
                    }
                }
            }
        }

        e.sprite = frameDir[e.frame];
    }
}
