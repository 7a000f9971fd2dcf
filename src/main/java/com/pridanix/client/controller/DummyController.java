/*
 * Placeholder controller that draws only the shadow sprite after the shared per-frame update. Its
 * constructor fills icons, taken while iconX and iconY are still 0, and a default colour, so
 * update has values even before setup.
 */
package com.pridanix.client.controller;

import com.badlogic.gdx.graphics.Color;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.assets.EntityAssets;
import com.pridanix.client.game.assets.HudAssets;

public class DummyController extends EntityControllerAdapter {
    public DummyController() {
        icon = HudAssets.getIcon(iconX, iconY);
        craftIcon = HudAssets.getIcon(0, 0);
        color = new Color();
        colorBits = color.toFloatBits();
    }

    @Override protected void afterSetup() {
    }

    @Override public void update(Entity e, float dt) {
        common(e, dt);
        e.sprite = EntityAssets.shadow;
    }
}
