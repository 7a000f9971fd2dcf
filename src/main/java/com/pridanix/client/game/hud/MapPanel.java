/*
 * Lays a full-size overlay over the HUD layer, with two check boxes in its top-right corner that
 * switch between the mini map and a scrolling list of the players in view. Each box's click calls
 * update with the chosen view. The players view hides hud.miniMap, shows a Window and fills it
 * with one icon-and-name row per entity driven by a PlayerEntityController, then puts the count in
 * the title. The map view brings the mini map back and removes the window. MiniMap.resize shows
 * this panel when the map expands and hides it when the map collapses.
 */
package com.pridanix.client.game.hud;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.renrevex.ge.Ge;
import com.pridanix.client.C;
import com.pridanix.client.controller.PlayerEntityController;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.assets.HudAssets;

import java.util.ArrayList;

public class MapPanel extends Group {
    private final Hud hud;

    private final CheckBox mapButton;
    private final CheckBox playersButton;

    private final Group header;

    private final Window playersWindow;
    private final Group playersGroup;


    public MapPanel(Hud hud) {
        this.hud = hud;

        // The panel takes the HUD layer's full size so that the header can be pinned to the
        // layer's top-right corner below.
        setHeight(hud.hudLayer.getHeight());
        setWidth(hud.hudLayer.getWidth());

        mapButton = new CheckBox(Ge.translate("hud.Map"), HudAssets.checkBoxStyle);
        mapButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Both listeners pass the chosen view rather than reading the box's own toggled
                // state, and update sets both boxes, so the pair acts like radio buttons and a
                // checked box stays checked when clicked again.
                update(true);
            }
        });

        playersButton = new CheckBox(Ge.translate("hud.Players"), HudAssets.checkBoxStyle);
        playersButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                update(false);
            }
        });
        // The players box sits 10 px to the right of the map box, and the header width below adds
        // the same 10 px gap.
        playersButton.setX(mapButton.getWidth() + 10);

        header = new Group();
        header.setWidth(mapButton.getWidth() + playersButton.getWidth() + 10);
        header.setHeight(mapButton.getHeight());
        // Header x and y put its right and top edges on the panel's right and top edges.
        header.setX(getWidth() - header.getWidth());
        header.setY(getHeight() - header.getHeight());

        header.addActor(mapButton);
        header.addActor(playersButton);

        addActor(header);


        // The window is 400 px wide and as tall as the header's y, so from its default y of 0 it
        // reaches up to just under the header.
        playersWindow = new Window(hud, 400f, header.getY());
        playersWindow.setIcon(HudAssets.iconLoadingStarting);
        playersWindow.setTitle("99 " + Ge.translate("hud.PlayersOnline"));
        // The right edge sits 110 px in from the panel's right edge.
        playersWindow.setX(getWidth() - playersWindow.getWidth() - 110f);
        playersWindow.hide();
        addActor(playersWindow);

        playersGroup = new Group();
        // contents() also stretches each added actor to this width, so rows can rely on the
        // content width.
        playersGroup.setWidth(playersWindow.getContentWidth());

        playersWindow.contents(playersGroup);
    }

    public void show() {
        setVisible(true);
    }

    protected void update(boolean showMap) {
        mapButton.setChecked(showMap);
        playersButton.setChecked(!showMap);

        if (!showMap) {
            hud.miniMap.setVisible(false);
            playersWindow.show();

            int count = 0;

            // players and count grow together, so count always equals players.size().
            ArrayList<Entity> players = new ArrayList<Entity>();

            for (int i = 0; i < C.entities.size; i++) {
                Entity e = C.entities.items[i];
                if (e != null && e.controller instanceof PlayerEntityController) {
                    players.add(e);
                    count++;
                }
            }

            // Clearing first keeps rows from piling up when the Players box is clicked again.
            playersGroup.clearChildren();

            // Rows take 60 px each with one spare slot, and the height is never less than the
            // viewport. For example, 3 players give 240; with a 500 px viewport the height becomes
            // 500 and the rows land at y 440, 380 and 320, which keeps the list at the top.
            float iy = 60;
            playersGroup.setHeight(60 * (count + 1));
            if (playersGroup.getHeight() < playersWindow.getContentHeight()) {
                playersGroup.setHeight(playersWindow.getContentHeight());
            }

            Image icon;
            Label name;

            for (Entity p : players) {
                icon = new Image(p.controller.icon(p));
                icon.setX(0f);
                // The y axis grows upward, so measuring from the group height puts the first
                // player at the top.
                icon.setY(playersGroup.getHeight() - iy);

                name = new Label(p.name, HudAssets.labelLightStyle);
                name.setX(icon.getX() + icon.getWidth() + 20f);
                name.setY(icon.getY());

                playersGroup.addActor(icon);
                playersGroup.addActor(name);

                iy += 60;
            }

            // Passing the height to the window lets its scroll pane use it as the scroll range.
            playersWindow.layout(playersGroup.getHeight());
            playersWindow.setTitle(count + " " + Ge.translate("hud.PlayersOnline"));
        } else {
            hud.miniMap.setVisible(true);
            playersWindow.hide();
        }
    }

    public void hide() {
        // Closing the panel always brings the mini map back, whichever view was showing.
        setVisible(false);
        hud.miniMap.setVisible(true);

        playersWindow.hide();
    }
}
