/*
 * Paper panel listing a level's statistics, with a close button and an end-mission button. show
 * rebuilds the list: the total sits at the bottom and the items stack above it with the first item
 * on top, each line with an optional entity icon and a two-decimal value. End mission is enabled
 * only for a completed level outside online mode; it computes the mission score, stops the session
 * and opens the high-score screen.
 */
package com.pridanix.client.game.hud;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.renrevex.ge.Ge;
import com.pridanix.DnaMap;
import com.pridanix.api.world.LevelStats;
import com.pridanix.client.C;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.client.game.screen.HighScoreScreen;
import com.pridanix.client.util.HudUtils;
import com.pridanix.server.S;

public class LevelStatsPanel extends Group {
    private final Image bg;
    private final Label titleLabel;
    private final Group group;
    private final TextButton closeButton, endMissionButton;
    /**
     * Held so the previous listener can be removed when a new one is set.
     */
    private ClickListener endMissionListener;

    public LevelStatsPanel(final Hud hud, float w, float h) {
        setWidth(w);
        setHeight(h);
        setVisible(false);

        bg = new Image(HudAssets.skinPaper);
        bg.setWidth(w);
        bg.setHeight(h);
        addActor(bg);

        titleLabel = new Label(Ge.translate("hud.LevelStats"), HudAssets.labelLightStyle);
        titleLabel.setHeight(22);
        titleLabel.setX(0);
        titleLabel.setWidth(getWidth());
        titleLabel.setY(getHeight() - titleLabel.getHeight() - 14);
        titleLabel.setAlignment(Align.center);
        addActor(titleLabel);

        closeButton = HudUtils.textButton(Ge.translate("hud.Close"));
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                hud.hideLevelStats();
            }});
        closeButton.setX(10);
        closeButton.setY(10);
        addActor(closeButton);

        endMissionButton = HudUtils.textButton(Ge.translate("hud.EndMission"));
        endMissionButton.setX(getWidth() - endMissionButton.getWidth() - 10);
        endMissionButton.setY(10);
        addActor(endMissionButton);

        group = new Group();
        group.setX(25);
        // Provisional height only; show sets the group's height and y from its lines.
        group.setHeight(getHeight() - group.getY() - 5);
        group.setWidth(getWidth() - 50);
        addActor(group);
    }

    public void show(final LevelStats stats) {
        setVisible(true);

        group.clearChildren();

        float y = 0;
        // The total line has no icon and takes 60 units of height; each item after it takes 50.
        addLine(0, Ge.translate(stats.description), stats.total, HudAssets.labelLightStyle, y);
        y += 60;

        // Going from the last item to the first while y rises puts the first item at the top.
        for (int i = stats.items.size() - 1; i >= 0; i--) {
            LevelStats.LevelStatsItem item = stats.items.get(i);
            addLine(item.dnaId, Ge.translate(item.prefix) + " " + item.sufix, item.value, HudAssets.labelLightStyle, y);
            y += 50;
        }

        // With 3 items, y is 60 + 3 * 50 = 210, which puts the group's top 50 units below the
        // panel's top.
        group.setHeight(y);
        group.setY(getHeight() - group.getHeight() - 50);

        if(stats.completed && !C.session.isOnlineMode()) {
            endMissionButton.getColor().a = 1;
            endMissionButton.setTouchable(Touchable.enabled);

            setEndMissionListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    C.computeMissionScore(S.world.name, stats.total);
                    C.stopSession(true);
                    C.game.setScreen(new HighScoreScreen());
                }
            });
        } else {
            // A disabled button is dimmed to 25% alpha and loses its listener, so it cannot end
            // the mission.
            endMissionButton.getColor().a = 0.25f;
            endMissionButton.setTouchable(Touchable.disabled);
            setEndMissionListener(null);
        }
    }

    /**
     * The button keeps one listener: a new one replaces the last and null removes it.
     */
    private void setEndMissionListener(ClickListener listener) {
        if (endMissionListener != null) endMissionButton.removeListener(endMissionListener);
        endMissionListener = listener;
        if (listener != null) endMissionButton.addListener(listener);
    }

    private void addLine(int dnaId, String description, float value, Label.LabelStyle style, float y) {
        // Only positive dna ids get a 50-unit icon, placed 8 units below the text line; the
        // description then shifts 60 units right to clear it.
        if(dnaId > 0) {
            Image icon = new Image(C.context.getEntityIcon(DnaMap.get(dnaId)));
            icon.setWidth(50);
            icon.setHeight(50);
            icon.setX(0);
            icon.setY(y - 8);
            group.addActor(icon);
        }

        Label desc = new Label(description, style);
        // Values show two decimals, so 3.14159 becomes 3.14, using the decimal separator of the
        // default locale.
        Label val = new Label(String.format("%.2f", value), style);
        desc.setX(dnaId > 0 ? 60 : 0);
        desc.setY(y);
        // Right-aligns the value against the group's width using the label's own width.
        val.setX(group.getWidth() - val.getWidth());
        val.setY(y);

        group.addActor(desc);
        group.addActor(val);
    }
}
