/*
 * Drives character entities each frame: it applies scale and layer, fires timed sound and particle
 * emissions, and picks walking or swimming sheets from the terrain under the entity. It also steps
 * a four-step walk cycle whose speed follows velocity, plays footsteps and picks the matching
 * equipment frames. It implements the interface directly, so setup keeps only a few settings and
 * ignores colour, offsets, snap, floating and blood. setup must run before update because it
 * builds the sprite sheets.
 */
package com.pridanix.client.controller;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.pridanix.client.C;
import com.pridanix.client.entity.CharSprite;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.entity.Sprite;
import com.pridanix.client.game.assets.EntityAssets;
import com.pridanix.client.game.assets.HudAssets;

public class CharEntityController implements EntityController {
    public static final int FRAME_WALK_LEFT = 0;
    public static final int FRAME_STAND = 1;
    public static final int FRAME_WALK_RIGHT = 2;
    public static final int FRAME_MODIFY = 3;
    /**
     * The walk cycle is left, stand, right, stand. walkFrame indexes this array, and frame holds
     * the resulting column in a direction row.
     */
    private static final int[] FRAMESET_WALK = {FRAME_WALK_LEFT, FRAME_STAND,
            FRAME_WALK_RIGHT, FRAME_STAND};
    /**
     * These tables are indexed directly by the action byte, so a negative action or one of 30 or
     * more throws ArrayIndexOutOfBoundsException.
     */
    Effect[] reactions = new Effect[30];
    Emission[] causes = new Emission[30];
    private boolean showInMap;
    private TextureRegion icon;
    private int layer;
    private float scale;
    private byte selection;

    private Effect emission;
    private float emissionSoundRate;
    private float emissionParticleRate;
    private CharSprite charSprite;
    private int pickPriority;

    /**
     * Ignores the blood setting and always gives a random offset, x from 0 up to 0.4 and y from
     * -0.4 up to 0, and resets the colour to opaque white.
     */
    @Override public void init(Entity e) {
        e.blood = false;
        e.offset.set(MathUtils.random(0.4f), -MathUtils.random(0.4f));
        e.setColor(1f, 1f, 1f, 1f);
        e.pickPriority = pickPriority;
        e.selectionMode = selection;
    }

    @Override public void update(Entity e, float dt) {
        e.scale.x = scale;
        e.scale.y = scale;
        e.layer = layer;

        // Each timer adds dt and resets to 0 once it exceeds its rate. For example, a rate of 0.5
        // at dt 0.016 fires on the 32nd frame, at 0.512.
        if (emission != null) {
            e.emissionSoundTime += dt;
            if (e.emissionSoundTime > emissionSoundRate) {
                e.emissionSoundTime = 0;
                emission.emitSound(e);
            }

            e.emissionParticleTime += dt;
            if (e.emissionParticleTime > emissionParticleRate) {
                e.emissionParticleTime = 0;
                emission.emitParticles(e);
            }
        }

        boolean swiming = false;
        Sprite[][] frames;
        // Terrain with a height below 30 counts as water: the swimming frames are used and the
        // equipment sprite is hidden.
        if (e.terrainDna != null && e.terrainDna.height < 30) {
            frames = charSprite.swiming;
            swiming = true;
        } else {
            frames = charSprite.walking;
        }

        // Also sets e.scale.x to +scale or -scale, overriding the value set above, and returns
        // sprite row 0 or 1.
        int frameDirection = rotateByAngle(e.scale, e.angle);
        Sprite[] frameDir = frames[frameDirection];

        // While an action animation runs, the modify frame is held and the walk timer does not
        // advance.
        if (e.actionAnimationTime > 0) {
            e.actionAnimationTime -= dt;
            e.frame = FRAME_MODIFY;
        } else {
            e.frameTime += dt;
            if (e.frameTime > e.frameRate) {
                e.frameTime = 0;
                // Below a velocity of 0.05 the entity stands. Setting walkFrame to -1 makes the
                // next step start the cycle at index 0.
                if (e.velocity < 0.05f) {
                    e.frameRate = 0.1f;
                    e.frame = FRAME_STAND;
                    e.walkFrame = -1;
                } else {
                    // The step interval shrinks with speed: velocity 0 gives about 0.444 s per
                    // step, and velocity 1 gives 1/4.5, about 0.222 s.
                    e.frameRate = 1f / (2.25f * (1f + e.velocity));
                    e.walkFrame = ++e.walkFrame % FRAMESET_WALK.length;
                    e.frame = FRAMESET_WALK[e.walkFrame];

                    // On land, steps 0 and 2 (the two walking poses) play footsteps; in water only
                    // step 0 does, so footsteps come half as often.
                    boolean playFootstep = true;
                    if (swiming) {
                        if (e.walkFrame != 0) {
                            playFootstep = false;
                        }
                    } else {
                        if (e.walkFrame != 0 && e.walkFrame != 2) {
                            playFootstep = false;
                        }
                    }
                    if (playFootstep) {
                        // Footstep effects are looked up by terrain DNA, and terrain without an
                        // entry plays nothing.
                        Effect footstepEffect =
                                C.context.footsteps.get(e.terrainDna);
                        if (footstepEffect != null) {
                            footstepEffect.execute(e);
                        }
                    }
                }
            }
        }

        // Each row must hold at least four sprites, since FRAME_MODIFY is 3; setup builds four per
        // row.
        e.sprite = frameDir[e.frame];

        if (!swiming && e.equipped != null) {
            // Equipment sprites are loaded lazily by the equipped DNA's name, so the first frame
            // after loading draws none. A null lookup is retried on the next frame.
            if (e.equipSprites == null) {
                e.equipSprites = C.context.equip.get(e.equipped.dna.name);
                e.equipSprite = null;
            } else {
                e.equipSprite = e.equipSprites[frameDirection][e.frame];
            }
        } else {
            e.equipSprite = null;
        }
    }

    @Override public boolean isVisibleOnTheMap(Entity e) {
        return showInMap;
    }

    @Override public TextureRegion icon(Entity e) {
        return icon;
    }

    @Override public TextureRegion craftIcon() {
        return icon;
    }

    @Override public void setup(int x, int y, int size, float r, float g,
            float b, float a, float scale, int layer, int iconX, int iconY,
            int frames, float frameRate, boolean snap, boolean hasOffset,
            float offsetX, float offsetY, int craftIconX, int craftIconY,
            boolean showInMap, int pickPriority, int recipePriority,
            boolean floating, boolean blood, byte selection) {
        this.showInMap = showInMap;
        this.pickPriority = pickPriority;
        this.icon = HudAssets.getIcon(iconX, iconY);
        this.layer = layer;
        this.scale = scale;
        this.selection = selection;

        charSprite = new CharSprite();
        charSprite.walking = EntityAssets.charFrames(x, y, 4, size);
        // The swimming frames always come from the same fixed sheet region, cut at this
        // character's size.
        charSprite.swiming = EntityAssets.charFrames(3200, 900, 4, size);
    }

    @Override public void addReaction(byte action, Effect effect) {
        reactions[action] = effect;
    }

    @Override public void addEmission(float soundRate, float particleRate,
            Effect effect) {
        emissionSoundRate = soundRate;
        emissionParticleRate = particleRate;
        emission = effect;
    }

    @Override public void react(Entity e, byte action) {
        Effect effect = reactions[action];
        if (effect != null) {
            effect.execute(e);
        }
    }

    @Override public boolean snap() {
        return false;
    }

    /**
     * Maps the eight angle codes to a facing. Angles 0, 7, 5 and 6 return row 1 and the others row
     * 0; angles 1, 2, 5 and 6 mirror horizontally by negating scale. Values outside 0 to 7 leave v
     * unchanged and return 0.
     */
    public int rotateByAngle(Vector2 v, int a) {
        int flipped = 0;
        switch (a) {
            case 0:
            case 7:
                v.x = scale;
                flipped = 1;
                break;
            case 1:
            case 2:
                v.x = -scale;
                break;
            case 3:
            case 4:
                v.x = scale;
                break;
            case 5:
            case 6:
                v.x = -scale;
                flipped = 1;
                break;
        }

        return flipped;
    }

    /**
     * Always returns 0; the recipePriority passed to setup is not kept.
     */
    @Override public int recipePriority() {
        return 0;
    }

    @Override public void addCause(byte action, Emission cause) {
        causes[action] = cause;
    }

    /**
     * Only the target receives the emission; self is not used.
     */
    @Override
    public void cause(Entity self, Entity targetEntity, byte action) {
        Emission cause = causes[action];
        if (cause != null) {
            cause.apply(targetEntity);
        }
    }
}
