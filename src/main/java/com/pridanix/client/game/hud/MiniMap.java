/*
 * Draws a minimap of mapped entities that switches between a small corner view and a large
 * centered view. The constructor builds a border image, a terrain image and a fixed pool of marker
 * images. resize places the group and sizes the markers for the chosen mode. update(dt) positions
 * and tints the markers from C.vision's mapped entity list. click and collapse switch modes only
 * through resize, and the terrain texture is applied lazily after setTerrainVisible(true) sets a
 * flag.
 */
package com.pridanix.client.game.hud;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.pridanix.api.dna.Dna;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.client.game.tutorial.Helper;
import com.pridanix.client.util.DnaUtils;

import java.util.HashMap;
import java.util.Map;

public class MiniMap extends Group {
    /**
     * One Color per Dna, built by DnaUtils.color on first sight and reused in the small view;
     * entries are only ever added.
     */
    private final Map<Dna, Color> colors = new HashMap<Dna, Color>();
    private final Hud hud;
    private final Image bg;
    private final Image terrainBg;
    /**
     * A fixed pool of 64 markers, so mapped entities past index 63 are not drawn.
     */
    private final Image[] items;

    /**
     * Set when the terrain is shown and cleared by update once a texture region has been applied.
     */
    private boolean updateTerrain;

    /**
     * Accumulates dt and drives the pulsing alpha of the player's marker in the centered view.
     */
    private float highlightTime;
    private boolean center;
    private float itemSize;
    private float itemHalfSize;

    private final ClickListener clickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            click(event.getListenerActor(), x, y);
        }
    };

    public MiniMap(Hud hud) {
        this.hud = hud;

        // The group is turned 45° about the centre origin set in resize, so the map shows as a
        // diamond; markers turn back by -45° to stay upright.
        setRotation(45f);

        bg = new Image(new TextureRegionDrawable(HudAssets.buttonMap), Scaling.stretch);
        bg.addListener(clickListener);
        addActor(bg);

        terrainBg = new Image();
        terrainBg.setVisible(false);
        terrainBg.getColor().a = 0.75f;
        terrainBg.addListener(clickListener);
        addActor(terrainBg);

        items = new Image[64];
        for (int i = 0; i < items.length; i++) {
            items[i] = new Image(HudAssets.dot);
            items[i].setVisible(false);
            items[i].setRotation(-45f);
            // Markers let touches through to the map below, as images without a listener did.
            items[i].setTouchable(Touchable.disabled);
            addActor(items[i]);
        }

        setTerrainVisible(false);

        // Starts collapsed in the corner.
        resize(100f, 100f, false);
    }

    /**
     * center selects the mode: 32px markers centred on the stage with mapPanel shown, or 8px dots
     * in the top-right corner with mapPanel hidden. The small mode gives each marker a fresh dot
     * drawable, replacing icons set by update; update casts the drawable to TextureRegionDrawable,
     * so markers must keep that type.
     */
    public void resize(float w, float h, boolean center) {
        this.center = center;

        if (center) {
            itemSize = 32f;
            itemHalfSize = itemSize / 2f;
            // Example: stage width 800 and w 380 give x = 210.
            setX((hud.stage.getWidth() - w) / 2f);
            setY((hud.stage.getHeight() - h) / 2f);

            for (int i = 0; i < items.length; i++) {
                items[i].setWidth(itemSize);
                items[i].setHeight(itemSize);

                items[i].setOriginX(itemHalfSize);
                items[i].setOriginY(itemHalfSize);
            }

            hud.mapPanel.show();
        } else {
            // Example: on an 800×600 stage with w = h = 100, the group sits at (690, 480), leaving
            // 10px on the right and 20px at the top.
            setX(hud.stage.getWidth() - w - 10f);
            setY(hud.stage.getHeight() - h - 20f);

            itemSize = 8f;
            itemHalfSize = itemSize / 2f;

            for (int i = 0; i < items.length; i++) {
                items[i].setDrawable(new TextureRegionDrawable(HudAssets.dot));

                items[i].setWidth(itemSize);
                items[i].setHeight(itemSize);

                items[i].setOriginX(itemHalfSize);
                items[i].setOriginY(itemHalfSize);
            }

            hud.mapPanel.setVisible(false);
        }

        setOriginX(w / 2f);
        setOriginY(h / 2f);

        setWidth(w);
        setHeight(h);

        // The border is 5px larger than the map on every side.
        bg.setWidth(w + 10f);
        bg.setHeight(h + 10f);
        bg.setX(-5f);
        bg.setY(-5f);
        bg.layout();

        terrainBg.setWidth(w);
        terrainBg.setHeight(h);
        terrainBg.layout();
    }

    public void setTerrainVisible(boolean visible) {
        if (visible)
            updateTerrain = true;
        terrainBg.setVisible(visible);
    }

    public void update(float dt) {
        if (C.vision == null)
            return;

        // If no region exists yet, the flag stays set and the swap is retried on the next call.
        if (updateTerrain && MiniMapTexture.textureRegion != null) {
            updateTerrain = false;
            terrainBg.setDrawable(new TextureRegionDrawable(MiniMapTexture.textureRegion));
        }

        Image item;
        Entity e;

        highlightTime += dt;

        for (int i = 0; i < items.length; i++) {
            item = items[i];

            // Markers map to entities by index; slots at or past count are hidden.
            if (i < C.vision.mappedEntities.count) {
                e = C.vision.mappedEntities.entities[i];

                if (center) {
                    ((TextureRegionDrawable) item.getDrawable()).setRegion(C.context.getEntityIcon(e));
                    item.getColor().set(Color.WHITE);

                    if (e == C.player) {
                        // Pulses once per second between 0.2 and 1.0: at highlightTime 0.25 sin
                        // gives 1, so alpha is 1.0; at 0.75 alpha is 0.2.
                        item.getColor().a = 0.6f + MathUtils.sin(2f * 3.1415927f * highlightTime) * 0.4f;
                    } else {
                        item.getColor().a = 1f;
                    }
                } else {
                    Color color = colors.get(e.dnaState.dna);
                    if (color == null) {
                        color = DnaUtils.color(e.dnaState.dna, new Color());
                        colors.put(e.dnaState.dna, color);
                    }
                    item.getColor().set(color);
                }

                // Scales world coordinates to map pixels and flips y so that world y grows
                // downward on the map. Example: size 1000, width 100, pos (250, 250) and 8px dots
                // give x = 25 - 4 = 21 and y = 100 - 25 - 4 = 71.
                item.setX(e.pos.x / C.vision.size * getWidth() - itemHalfSize);
                item.setY((getHeight() - e.pos.y / C.vision.size * getHeight()) - itemHalfSize);


                item.setVisible(true);
            } else {
                item.setVisible(false);
            }
        }

    }

    /**
     * Toggles the mode; expanding also turns off the map helper and closes the recipe and
     * inventory panels first.
     */
    public void click(Actor actor, float x, float y) {
        if (center)
            resize(100f, 100f, false);
        else {
            hud.helperOff(Helper.MAP, null);
            hud.hideRecipes();
            hud.hideInventories();
            resize(380, 380, true);
        }
    }

    public void collapse() {
        resize(100f, 100f, false);
    }
}
