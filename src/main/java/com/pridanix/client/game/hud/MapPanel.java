package com.pridanix.client.game.hud;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.renrevex.ge.Ge;
import com.pridanix.client.C;
import com.pridanix.client.controller.PlayerEntityController;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.assets.HudAssets;

import java.util.ArrayList;

/**
 * Toggle header (Map / Players) in the top-right corner over the whole HUD layer. The Players tab
 * lists player entities in a scrolling window.
 */
public class MapPanel extends Group {
    private final Hud hud;

    private final CheckBox mapButton;
    private final CheckBox playersButton;

    private final Group header;

    private final Window playersWindow;
    private final Group playersGroup;


    public MapPanel(Hud hud) {
        this.hud = hud;

        height = hud.hudLayer.height;
        width = hud.hudLayer.width;

        mapButton = new CheckBox(Ge.translate("hud.Map"), HudAssets.checkBoxStyle);
        mapButton.setClickListener(new ClickListener() {
            @Override
            public void click(Actor actor, float x, float y) {
                update(true);
            }
        });

        playersButton = new CheckBox(Ge.translate("hud.Players"), HudAssets.checkBoxStyle);
        playersButton.setClickListener(new ClickListener() {
            @Override
            public void click(Actor actor, float x, float y) {
                update(false);
            }
        });
        // Places the players button 10 px right of the map button. The header width below adds the
        // same 10 px gap.
        playersButton.x = mapButton.width + 10;

        header = new Group();
        header.width = mapButton.width + playersButton.width + 10;
        header.height = mapButton.height;
        header.x = width - header.width;
        header.y = height - header.height;

        header.addActor(mapButton);
        header.addActor(playersButton);

        addActor(header);


        // The window is as tall as the space below the header.
        playersWindow = new Window(hud, 400f, header.y);
        playersWindow.setIcon(HudAssets.iconLoadingStarting);
        // This title is replaced with the real count each time the Players tab is opened.
        playersWindow.setTitle("99 " + Ge.translate("hud.PlayersOnline"));
        playersWindow.x = width - playersWindow.width - 110f;
        playersWindow.hide();
        addActor(playersWindow);

        playersGroup = new Group();
        playersGroup.width = playersWindow.getContentWidth();

        playersWindow.contents(playersGroup);
    }

    public void show() {
        visible = true;
    }

    /**
     * Rebuilds the list only when a tab is clicked, so the list does not refresh while the window
     * stays open.
     */
    protected void update(boolean showMap) {
        mapButton.setChecked(showMap);
        playersButton.setChecked(!showMap);

        if (!showMap) {
            hud.miniMap.visible = false;
            playersWindow.show();

            int count = 0;

            ArrayList<Entity> players = new ArrayList<Entity>();

            // Scans the first C.entities.size slots and skips null ones.
            for (int i = 0; i < C.entities.size; i++) {
                Entity e = C.entities.items[i];
                if (e != null && e.controller instanceof PlayerEntityController) {
                    players.add(e);
                    count++;
                }
            }

            playersGroup.clear();

            // Rows are 60 px apart and filled top-down, so the first row sits at height - 60.
            float iy = 60;
            // Leaves room for one extra row, e.g. 3 players gives 240 px. The height is raised to
            // the visible content height so short lists start at the top.
            playersGroup.height = 60 * (count + 1);
            if (playersGroup.height < playersWindow.getContentHeight()) {
                playersGroup.height = playersWindow.getContentHeight();
            }

            Image icon;
            Label name;

            for (Entity p : players) {
                icon = new Image(p.controller.icon(p));
                icon.x = 0f;
                icon.y = playersGroup.height - iy;

                name = new Label(p.name, HudAssets.labelLightStyle);
                name.x = icon.x + icon.width + 20f;
                name.y = icon.y;

                playersGroup.addActor(icon);
                playersGroup.addActor(name);

                iy += 60;
            }

            // Gives the scroller the content height so its scroll range matches the rows.
            playersWindow.layout(playersGroup.height);
            playersWindow.setTitle(count + " " + Ge.translate("hud.PlayersOnline"));
        } else {
            hud.miniMap.visible = true;
            playersWindow.hide();
        }
    }

    public void hide() {
        visible = false;
        // Closing the panel always brings the minimap back.
        hud.miniMap.visible = true;

        playersWindow.hide();
    }
}
