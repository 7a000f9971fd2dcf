package com.pridanix.client.controller;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.entity.Sprite;
import com.pridanix.client.game.assets.EntityAssets;
import com.pridanix.client.game.assets.HudAssets;

/**
 * A container drawn and shown empty or holding something. The full icon sits right of the
 * empty one, the full frame right of the empty frame.
 */
public class ContainerController extends EntityControllerAdapter {
    private Sprite[] frames;
    private TextureRegion iconFull;

    @Override protected void afterSetup() {
        frames = EntityAssets.getFramesAsSprites(x, y, 2, size);
        iconFull = HudAssets.getIcon(iconX + 50, iconY);
    }

    @Override public void update(Entity e, float dt) {
        common(e, dt);
        e.sprite = frames[e.containerAmount > 0 ? 1 : 0];
    }

    @Override public TextureRegion icon(Entity e) {
        return e != null && e.containerAmount > 0 ? iconFull : icon;
    }

    public TextureRegion iconFull() {
        return iconFull;
    }
}
