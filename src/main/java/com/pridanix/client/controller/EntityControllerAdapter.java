/*
 * Base controller that stores the visual settings passed to setup and the shared per-frame
 * behaviour, leaving sprite choice to subclasses. setup copies every setting, builds the icons and
 * a packed colour, then calls afterSetup so subclasses can cut frames. init places a new entity's
 * offset. common, which subclasses call first in update, applies colour, scale and layer, dims
 * entities in water and runs timed emissions.
 */
package com.pridanix.client.controller;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.assets.HudAssets;

public abstract class EntityControllerAdapter implements EntityController {
    Effect[] reactions = new Effect[30];
    Emission[] causes = new Emission[30];

    /**
     * Pixel origin of this entity's region in the entity texture; subclasses read it in
     * afterSetup.
     */
    int x;
    int y;
    int size;
    float scale;
    int layer;
    TextureRegion icon;
    TextureRegion craftIcon;
    Color color;
    int frameCount;
    float frameRate;
    boolean snap;
    boolean hasOffset;
    float offsetX;
    float offsetY;
    Effect emission;
    /**
     * Packed form of color, computed once so common does not repack it every frame.
     */
    float colorBits;
    int iconX;
    int iconY;
    private boolean showInMap;
    private float emissionSoundRate;
    private float emissionParticleRate;
    private byte selection;
    private int pickPriority;
    private int recipePriority;
    private boolean floating;
    private boolean blood;

    @Override public void setup(int x, int y, int size, float r, float g,
            float b, float a, float scale, int layer, int iconX, int iconY,
            int frames, float frameRate, boolean snap, boolean hasOffset,
            float offsetX, float offsetY, int craftIconX, int craftIconY,
            boolean showInMap, int pickPriority, int recipePriority,
            boolean floating, boolean blood, byte selection) {
        this.x = x;
        this.y = y;
        this.size = size;
        this.snap = snap;
        this.hasOffset = hasOffset;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.iconX = iconX;
        this.iconY = iconY;
        this.showInMap = showInMap;
        this.pickPriority = pickPriority;
        this.recipePriority = recipePriority;
        this.floating = floating;
        this.blood = blood;

        this.icon = HudAssets.getIcon(iconX, iconY);
        this.craftIcon = HudAssets.getIcon(craftIconX, craftIconY);

        this.color = new Color(r, g, b, a);
        this.colorBits = color.toFloatBits();
        this.scale = scale;
        this.layer = layer;
        this.frameCount = frames;
        this.frameRate = frameRate;
        this.selection = selection;

        // Runs last, after every field is set, so subclasses can read x, y, size and frameCount.
        afterSetup();
    }

    protected abstract void afterSetup();

    @Override public void addReaction(byte action, Effect effect) {
        reactions[action] = effect;
    }

    @Override public void addEmission(float soundRate, float particleRate,
            Effect effect) {
        emissionSoundRate = soundRate;
        emissionParticleRate = particleRate;
        emission = effect;
    }

    @Override public void addCause(byte action, Emission cause) {
        causes[action] = cause;
    }

    @Override
    public void cause(Entity self, Entity targetEntity, byte action) {
        Emission cause = causes[action];
        if (cause != null) {
            cause.apply(targetEntity);
        }
    }

    /**
     * An action with no registered effect does nothing, while an action byte outside 0 to 29
     * throws.
     */
    @Override public void react(Entity e, byte action) {
        Effect effect = reactions[action];
        if (effect != null) {
            effect.execute(e);
        }
    }

    /**
     * Offset precedence: a fixed offset wins, then snap forces zero. Otherwise an entity still at
     * 0,0 gets a random offset with x from 0 to 0.4 and y from -0.4 to 0, and an existing offset
     * is kept.
     */
    @Override public void init(Entity e) {
        e.blood = blood;
        if (hasOffset) {
            e.offset.x = offsetX;
            e.offset.y = offsetY;
        } else if (snap) {
            e.offset.x = 0;
            e.offset.y = 0;
        } else {
            if (e.offset.x == 0 && e.offset.y == 0) {
                e.offset.set(MathUtils.random(0.4f), -MathUtils.random(0.4f));
            }
        }

        e.pickPriority = pickPriority;
        e.selectionMode = selection;
    }

    @Override public TextureRegion icon(Entity e) {
        return icon;
    }

    @Override public TextureRegion craftIcon() {
        return craftIcon;
    }

    protected void common(Entity e, float dt) {
        e.setColor(color.r, color.g, color.b, color.a, colorBits);
        e.scale.x = scale;
        e.scale.y = scale;
        e.layer = layer;

        // Terrain below height 30 counts as water, where non-floating entities are drawn at half
        // alpha. This step comes after setColor, which is passed the configured alpha.
        if (!floating && e.terrainDna != null && e.terrainDna.height < 30) {
            e.setAlpha(0.5f);
        }

        // The timers live on the entity, so each entity emits on its own schedule using the shared
        // rates. They reset to 0 on firing, which drops any overshoot.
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
    }

    @Override public boolean isVisibleOnTheMap(Entity e) {
        return showInMap;
    }

    /**
     * Sets both axes to mirror a sprite into one of four orientations: angles 0 and 7 are
     * unflipped, 1 and 2 flip vertically, 3 and 4 flip both axes, and 5 and 6 flip horizontally.
     * Other angles leave v unchanged.
     */
    public void flipByAngle(Vector2 v, int a) {
        switch (a) {
            case 0:
            case 7:
                v.x = scale;
                v.y = scale;
                break;
            case 1:
            case 2:
                v.x = scale;
                v.y = -scale;
                break;
            case 3:
            case 4:
                v.x = -scale;
                v.y = -scale;
                break;
            case 5:
            case 6:
                v.x = -scale;
                v.y = scale;
                break;
        }
    }

    /**
     * Returns row 1 for angles 0, 7, 5 and 6 and row 0 otherwise, mirroring horizontally for 1, 2,
     * 5 and 6; for example, angle 6 gives x = -scale and row 1.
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

    @Override public boolean snap() {
        return snap;
    }

    @Override public int recipePriority() {
        return recipePriority;
    }
}
