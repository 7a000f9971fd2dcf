package com.pridanix.client.game.hud;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.renrevex.ge.Ge;
import com.pridanix.DnaMap;
import com.pridanix.api.world.LevelStats;
import com.pridanix.client.C;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.client.game.screen.HighScoreScreen;
import com.pridanix.client.util.HudUtils;
import com.pridanix.server.S;

/**
 * Panel listing a level's total and per-item stats, with close and end-mission buttons.
 */
public class LevelStatsPanel extends Group {
    private final Image bg;
    private final Label titleLabel;
    private final Group group;
    private final TextButton closeButton, endMissionButton;

    public LevelStatsPanel(final Hud hud, float w, float h) {
        this.width = w;
        this.height = h;
        this.visible = false;

        bg = new Image(HudAssets.skinPaper);
        bg.width = w;
        bg.height = h;
        addActor(bg);

        titleLabel = new Label(Ge.translate("hud.LevelStats"), HudAssets.labelLightStyle);
        titleLabel.height = 22;
        titleLabel.x = 0;
        titleLabel.width = width;
        titleLabel.y = height - titleLabel.height - 14;
        titleLabel.setAlignment(1);
        addActor(titleLabel);

        closeButton = HudUtils.textButton(Ge.translate("hud.Close"));
        closeButton.setClickListener(new ClickListener() {
            @Override
            public void click(Actor actor, float x, float y) {
                hud.hideLevelStats();
            }});
        closeButton.x = 10;
        closeButton.y = 10;
        addActor(closeButton);

        endMissionButton = HudUtils.textButton(Ge.translate("hud.EndMission"));
        endMissionButton.x = width - endMissionButton.width - 10;
        endMissionButton.y = 10;
        addActor(endMissionButton);

        group = new Group();
        group.x = 25;
        // group.y is still 0 here; show() resets both height and y.
        group.height = height - group.y - 5;
        group.width = width - 50;
        addActor(group);
    }

    public void show(final LevelStats stats) {
        visible = true;

        // Each show starts from an empty list.
        group.clear();

        float y = 0;
        // The total is the bottom line at y 0, with no icon because dnaId is 0.
        addLine(0, Ge.translate(stats.description), stats.total, HudAssets.labelLightStyle, y);
        y += 60;

        // Going backwards with y growing upward leaves the items in list order from top to bottom,
        // above the total.
        for (int i = stats.items.size() - 1; i >= 0; i--) {
            LevelStats.LevelStatsItem item = stats.items.get(i);
            addLine(item.dnaId, Ge.translate(item.prefix) + " " + item.sufix, item.value, HudAssets.labelLightStyle, y);
            y += 50;
        }

        // The height is 60 + 50 per item, with the top 50 px below the panel top. For example, 3
        // items give a height of 210.
        group.height = y;
        group.y = height - group.height - 50;

        // Ending the mission is possible only for a completed level outside online mode. Otherwise
        // the button is dimmed and inert and its listener removed.
        if(stats.completed && !C.session.isOnlineMode()) {
            endMissionButton.color.a = 1;
            endMissionButton.touchable = true;

            endMissionButton.setClickListener(new ClickListener() {
                @Override
                public void click(Actor actor, float x, float y) {
                    // The score is taken from the world name and total before the session is
                    // stopped.
                    C.computeMissionScore(S.world.name, stats.total);
                    C.stopSession(true);
                    C.game.setScreen(new HighScoreScreen());
                }
            });
        } else {
            endMissionButton.color.a = 0.25f;
            endMissionButton.touchable = false;
            endMissionButton.setClickListener(null);
        }
    }

    private void addLine(int dnaId, String description, float value, Label.LabelStyle style, float y) {
        // Only real dna ids get an icon, 8 px below the text line, with the text shifted 60 px
        // right.
        if(dnaId > 0) {
            Image icon = new Image(C.context.getEntityIcon(DnaMap.get(dnaId)));
            icon.width = 50;
            icon.height = 50;
            icon.x = 0;
            icon.y = y - 8;
            group.addActor(icon);
        }

        Label desc = new Label(description, style);
        // Two decimals using the default locale, so the decimal separator can vary.
        Label val = new Label(String.format("%.2f", value), style);
        desc.x = dnaId > 0 ? 60 : 0;
        desc.y = y;
        // Right-aligned using the width the label had when it was created.
        val.x = group.width - val.width;
        val.y = y;

        group.addActor(desc);
        group.addActor(val);
    }
}
