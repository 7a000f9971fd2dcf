/*
 * Shows details of one entity at the bottom of an inventory window: its icon, its name, and a row
 * of up to three stats for container contents, health change and stamina gain. resize sizes the
 * group and its paper background. show lays out the children against the current size each time it
 * runs, so resize must run before show. A null entity or a missing context hides the whole footer.
 */
package com.pridanix.client.game.hud;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.pridanix.api.dna.Dna;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.assets.HudAssets;

public class InventoryFooter extends Group {
    private final Image bg = new Image(HudAssets.skinPaper);
    public final Image icon;
    private final Image amountIcon;
    private final Image healthIcon;
    private final Image staminaIcon;
    private final Label nameLabel;
    private final Label amountLabel;
    private final Label healthLabel;
    private final Label staminaLabel;

    public InventoryFooter() {
        // Tints the shared paper image used as the footer background.
        bg.getColor().set(0.99609375f, 0.9375f, 0.703125f, 1);
        addActor(bg);

        // The icon ignores hits, so touches go to whatever lies behind it.
        icon = new Image() {
            @Override
            public Actor hit(float x, float y, boolean touchable) {
                return null;
            }
        };
        addActor(icon);

        amountIcon = new Image(HudAssets.iconAmount);
        addActor(amountIcon);
        healthIcon = new Image();
        addActor(healthIcon);
        staminaIcon = new Image();
        addActor(staminaIcon);

        nameLabel = new Label("", HudAssets.labelSmallDarkStyle);
        addActor(nameLabel);
        amountLabel = new Label("1", HudAssets.labelSmallDarkStyle);
        addActor(amountLabel);
        healthLabel = new Label("1", HudAssets.labelSmallDarkStyle);
        addActor(healthLabel);
        staminaLabel = new Label("1", HudAssets.labelSmallDarkStyle);
        addActor(staminaLabel);

        setVisible(false);
    }

    public void resize(float w, float h) {
        setWidth(w);
        setHeight(h);
        bg.setWidth(w);
        bg.setHeight(h);
    }

    public void show(Entity entity) {
        if (entity == null || C.context == null) {
            setVisible(false);
        } else {
            setVisible(true);

            Dna dna = entity.dna;

            // The name starts at x 70, clear of the 15-unit margin and the 50-unit icon, and sits
            // 10 units below the top.
            nameLabel.setWidth(getWidth() - 70);
            nameLabel.setHeight(15);
            nameLabel.setX(70);
            nameLabel.setY(getHeight() - nameLabel.getHeight() - 10);

            icon.setWidth(50);
            icon.setHeight(50);
            icon.setX(15);
            icon.setY((getHeight() - icon.getHeight()) / 2);
            icon.setDrawable(new TextureRegionDrawable(C.context.getEntityIcon(entity)));

            // A change of zero or more uses the health icon and a negative one uses the strength
            // icon; the label shows the absolute value, so -5 shows as 5 next to the strength
            // icon.
            if (dna.modifyHealth != 0) {
                healthIcon.setDrawable(new TextureRegionDrawable(dna.modifyHealth >= 0 ? HudAssets.iconHealth : HudAssets.iconStrength));
            }

            if (dna.modifyStamina != 0) {
                staminaIcon.setDrawable(new TextureRegionDrawable(HudAssets.iconStamina));
            }

            // These settings are replaced further down, where stamina is shown only when it is
            // positive.
            staminaIcon.setVisible((dna.modifyStamina != 0));
            staminaLabel.setVisible(staminaIcon.isVisible());

            nameLabel.setText(entity.name);

            // Stats run left to right on a row 10 units below the name, 55 units apiece, so a stat
            // hidden by hideIcon leaves no gap.
            float ix = nameLabel.getX();
            float iy = nameLabel.getY() - nameLabel.getHeight() - 10;

            if (entity.dnaState.dna.container != null) {
                // For containers, the count comes from the entity's life state, not from its dna.
                positionIcon(ix, iy, "" + entity.lifeState.container, amountLabel, amountIcon);
                ix += 55;
            } else {
                hideIcon(amountLabel, amountIcon);
            }

            if (dna.modifyHealth != 0) {
                String health = "" + Math.abs(dna.modifyHealth);
                positionIcon(ix, iy, health, healthLabel, healthIcon);
                ix += 55;
            } else {
                hideIcon(healthLabel, healthIcon);
            }

            if (dna.modifyStamina > 0) {
                String stamina = "" + dna.modifyStamina;
                positionIcon(ix, iy, stamina, staminaLabel, staminaIcon);
            } else {
                hideIcon(staminaLabel, staminaIcon);
            }
        }
    }

    private void hideIcon(Label label, Image icon) {
        label.setVisible(false);
        icon.setVisible(false);
    }

    /**
     * Places a 25-unit icon at (x, y) with its 20-high label just to its right, sets the text and
     * makes both visible.
     */
    private void positionIcon(float x, float y, String value, Label label, Image icon) {
        label.setHeight(20);
        label.setX(x + 25);
        label.setY(y);
        label.setText(value);
        icon.setX(x);
        icon.setY(y);
        icon.setWidth(25);
        icon.setHeight(25);
        label.setVisible(true);
        icon.setVisible(true);
    }
}
