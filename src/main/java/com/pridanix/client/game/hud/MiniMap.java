package com.pridanix.client.game.hud;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Scaling;
import com.pridanix.api.dna.Dna;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.client.util.DnaUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Minimap drawn rotated 45°, with one marker per mapped entity. A click toggles between a 100x100
 * corner view and a centered 380x380 view.
 */
public class MiniMap extends Group implements ClickListener {
    /**
     * Cache of one color per Dna, filled lazily in corner mode and never cleared.
     */
    private final Map<Dna, Color> colors = new HashMap<Dna, Color>();
    private final Hud hud;
    private final Image bg;
    private final Image terrainBg;
    private final Image[] items;

    private boolean updateTerrain;

    private float highlightTime;
    private boolean center;
    private float itemSize;
    private float itemHalfSize;

    public MiniMap(Hud hud) {
        this.hud = hud;

        // Markers are counter-rotated by -45° so icons stay upright.
        rotation = 45f;

        bg = new Image(HudAssets.buttonMap, Scaling.stretch);
        bg.setClickListener(this);
        addActor(bg);

        terrainBg = new Image();
        terrainBg.visible = false;
        terrainBg.color.a = 0.75f;
        terrainBg.setClickListener(this);
        addActor(terrainBg);

        // At most 64 markers; mapped entities past the 64th are not drawn.
        items = new Image[64];
        for (int i = 0; i < items.length; i++) {
            items[i] = new Image(HudAssets.dot);
            items[i].visible = false;
            items[i].rotation = -45f;
            addActor(items[i]);
        }

        setTerrainVisible(false);

        // resize touches hud.mapPanel, so the Hud must create mapPanel before this minimap.
        resize(100f, 100f, false);
    }

    public void resize(float w, float h, boolean center) {
        this.center = center;

        if (center) {
            itemSize = 32f;
            itemHalfSize = itemSize / 2f;
            x = (hud.stage.width() - w) / 2f;
            y = (hud.stage.height() - h) / 2f;

            for (int i = 0; i < items.length; i++) {
                items[i].width = itemSize;
                items[i].height = itemSize;

                items[i].originX = itemHalfSize;
                items[i].originY = itemHalfSize;
            }

            hud.mapPanel.show();
        } else {
            x = hud.stage.width() - w - 10f;
            y = hud.stage.height() - h - 20f;

            itemSize = 8f;
            itemHalfSize = itemSize / 2f;

            // Restores the dot because centered mode swaps in entity icons.
            for (int i = 0; i < items.length; i++) {
                items[i].setRegion(HudAssets.dot);

                items[i].width = itemSize;
                items[i].height = itemSize;

                items[i].originX = itemHalfSize;
                items[i].originY = itemHalfSize;
            }

            hud.mapPanel.visible = false;
        }

        // The origin is at the center so the 45° rotation pivots around the middle.
        originX = w / 2f;
        originY = h / 2f;

        width = w;
        height = h;

        bg.width = w + 10f;
        bg.height = h + 10f;
        // The background extends 5 px past every edge.
        bg.x = -5f;
        bg.y = -5f;
        bg.layout();

        terrainBg.width = w;
        terrainBg.height = h;
        terrainBg.layout();
    }

    public void setTerrainVisible(boolean visible) {
        // Turning the terrain on asks update to fetch the texture region. The request stays
        // pending until MiniMapTexture.textureRegion exists.
        if (visible)
            updateTerrain = true;
        terrainBg.visible = visible;
    }

    public void update(float dt) {
        // Until vision exists, markers keep their previous state.
        if (C.vision == null)
            return;

        if (updateTerrain && MiniMapTexture.textureRegion != null) {
            updateTerrain = false;
            terrainBg.setRegion(MiniMapTexture.textureRegion);
        }

        Image item;
        Entity e;

        highlightTime += dt;

        for (int i = 0; i < items.length; i++) {
            item = items[i];

            if (i < C.vision.mappedEntities.count) {
                e = C.vision.mappedEntities.entities[i];

                if (center) {
                    item.setRegion(C.context.getEntityIcon(e));
                    item.color.set(Color.WHITE);

                    if (e == C.player) {
                        // The player's icon pulses once per second, with alpha ranging 0.2 to 1.0.
                        item.color.a = 0.6f + MathUtils.sin(2f * 3.1415927f * highlightTime) * 0.4f;
                    } else {
                        item.color.a = 1f;
                    }
                } else {
                    Color color = colors.get(e.dnaState.dna);
                    if (color == null) {
                        color = DnaUtils.color(e.dnaState.dna, new Color());
                        colors.put(e.dnaState.dna, color);
                    }
                    item.color.set(color);
                }

                // Scales world position to panel size and centers the marker on it. Y is flipped.
                // Example: size 256, width 100, x 128 gives 50 - 4 = 46 in corner mode.
                item.x = e.pos.x / C.vision.size * this.width - itemHalfSize;
                item.y = (this.height - e.pos.y / C.vision.size * this.height) - itemHalfSize;


                item.visible = true;
            } else {
                item.visible = false;
            }
        }

    }

    @Override
    public void click(Actor actor, float x, float y) {
        if (center)
            resize(100f, 100f, false);
        else {
            // Before enlarging, recipes and inventories are closed.
            hud.helperOff((byte) 7, null);
            hud.hideRecipes();
            hud.hideInventories();
            resize(380, 380, true);
        }
    }

    public void collapse() {
        resize(100f, 100f, false);
    }
}
