/*
 * Contract between the client and each kind of entity appearance. setup receives the visual
 * settings once, init prepares a new entity, update runs each frame, and react and cause dispatch
 * action bytes to registered effects and emissions. The shown implementations keep configuration
 * on the controller and per-entity state on the entity.
 */
package com.pridanix.client.controller;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.pridanix.client.entity.Entity;

public interface EntityController {
    void update(Entity e, float dt);

    void init(Entity e);

    boolean isVisibleOnTheMap(Entity e);

    TextureRegion icon(Entity e);

    TextureRegion craftIcon();

    void setup(int x, int y, int size, float r, float g, float b, float a,
            float scale, int layer, int iconX, int iconY, int frames,
            float frameRate, boolean snap, boolean hasOffset, float offsetX,
            float offsetY, int craftIconX, int craftIconY, boolean showInMap,
            int pickPriority, int recipePriority, boolean floating,
            boolean blood, byte selectionMode);

    void addReaction(byte action, Effect effect);

    void addEmission(float soundRate, float particleRate, Effect effect);

    void react(Entity e, byte action);

    boolean snap();

    int recipePriority();

    void addCause(byte action, Emission cause);

    void cause(Entity self, Entity targetEntity, byte action);
}
