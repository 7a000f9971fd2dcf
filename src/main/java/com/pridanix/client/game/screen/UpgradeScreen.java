/*
 * Presents an upgrade offer and returns to the screen it was opened from. A fixed 440 by 350 group
 * holds a paper background, a features panel, a post-purchase panel and a footer with Back and
 * Buy. Buy swaps the features panel for the thank-you panel, disables itself and passes a callback
 * to C.events.onUpgrade. Both that callback and the Back action only set upgradeCompleted. Render
 * checks the flag after drawing and switches to previousScreen, so every exit goes through one
 * place.
 */
package com.pridanix.client.game.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.renrevex.ge.Ge;
import com.pridanix.client.C;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.client.util.HudUtils;

public class UpgradeScreen extends BaseScreen {

    /**
     * Set by back or by the upgrade callback, and cleared again in render once it has acted on it.
     */
    private boolean upgradeCompleted = false;

    private final Group group;
    /**
     * The screen passed in by the caller, restored when the upgrade finishes or the user goes
     * back.
     */
    private final Screen previousScreen;
    private final Group featureGroup;
    private final Group postUpgradeGroup;

    public UpgradeScreen(final Screen previous) {
        this.addBackground();

        this.previousScreen = previous;

        // Game logo
        Image logo = new Image(HudAssets.logo);
        logo.setX((this.stage.getWidth() - logo.getWidth()) / 2);
        // Adding 20 lets the logo overhang the stage top by 20 units.
        logo.setY(this.stage.getHeight() - logo.getHeight() + 20);

        // Nested group
        this.group = new Group();
        this.group.setHeight(350);
        this.group.setWidth(440);

        // Paper background
        Image bg = new Image(HudAssets.skinPaperActive);
        bg.setWidth(this.group.getWidth());
        bg.setHeight(this.group.getHeight());
        this.group.addActor(bg);

        // Features
        this.featureGroup = new Group();
        this.featureGroup.setHeight(350);
        this.featureGroup.setWidth(440);

        this.featureGroup.addActor(label(Ge.translate("upgrade.features.Highscore"), 2));
        this.featureGroup.addActor(label(Ge.translate("upgrade.features.RemoveAds"), 3));

        this.group.addActor(this.featureGroup);

        // After upgrade
        this.postUpgradeGroup = new Group();
        this.postUpgradeGroup.setHeight(350);
        this.postUpgradeGroup.setWidth(440);
        // Hidden until Buy is pressed, when it replaces featureGroup in the same area.
        this.postUpgradeGroup.setVisible(false);

        this.group.addActor(this.postUpgradeGroup);

        Label helpLabel = new Label(Ge.translate("upgrade.ThankYou"), HudAssets.labelDarkStyle);
        // Centered
        helpLabel.setAlignment(Align.center);
        helpLabel.setY(this.postUpgradeGroup.getHeight() - helpLabel.getPrefHeight() - 50);
        helpLabel.setWidth(this.postUpgradeGroup.getWidth());
        this.postUpgradeGroup.addActor(helpLabel);

        Button helpButton = HudUtils.textButton(Ge.translate("upgrade.Help"), HudAssets.textButttonStyle);
        helpButton.setX((this.postUpgradeGroup.getWidth() - helpButton.getWidth()) / 2);
        helpButton.setY(helpLabel.getY() - helpButton.getHeight() - 40);
        helpButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                C.events.onOpenHelp();
            }
        });

        this.postUpgradeGroup.addActor(helpButton);

        // Group position
        this.group.setY(logo.getY() - this.group.getHeight() + 50);
        this.group.setX((this.stage.getWidth() - this.group.getWidth()) / 2);

        this.stage.addActor(this.group);

        // Footer
        Group footerGroup = new Group();
        footerGroup.setHeight(100);
        footerGroup.setWidth(this.group.getWidth());
        footerGroup.setY(20);

        Button backButton = HudUtils.textButton(Ge.translate("upgrade.Back"), HudAssets.textButttonStyle);
        backButton.setX(20);
        backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                back();
            }
        });

        footerGroup.addActor(backButton);

        final Button buyButton = HudUtils.textButton(Ge.translate("upgrade.Buy"), HudAssets.textButttonStyle);
        buyButton.getColor().set(1f, 1f, 0.2f, 1f);
        buyButton.setX(backButton.getX() + backButton.getWidth() + 20);
        buyButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Clears any earlier request so only the upgrade callback or a later Back press
                // can leave the screen.
                upgradeCompleted = false;

                featureGroup.setVisible(false);
                postUpgradeGroup.setVisible(true);
                // Disabling and dimming Buy stops a second purchase request while the first is
                // pending.
                buyButton.setTouchable(Touchable.disabled);
                buyButton.getColor().a = 0.25f;

                // The callback only flips the flag; the actual screen change waits for the next
                // render.
                C.events.onUpgrade(new Runnable() {
                    @Override
                    public void run() {
                        upgradeCompleted = true;
                    }
                });
            }
        });

        footerGroup.addActor(buyButton);

        this.group.addActor(footerGroup);

        // Added last so the logo draws above the overlapping group.
        this.stage.addActor(logo);
    }

    /**
     * Builds a checked, non-interactive checkbox used as a feature bullet. Rows are 60 units apart
     * from the group top: row 2 gives y = 350 - 120 - 10 = 220, and row 3 gives 160.
     */
    private Actor label(String title, int row) {
        CheckBox checkBox = new CheckBox(title, HudAssets.checkBoxDarkStyle);
        checkBox.setTouchable(Touchable.disabled);
        checkBox.setChecked(true);
        checkBox.setX(20);
        checkBox.setY((this.group.getHeight() - row * 60) - 10);

        return checkBox;
    }

    @Override
    public void render(float delta) {
        super.render(delta);

        // Checked after the stage is drawn, so the switch happens at a frame boundary. The flag is
        // reset so a later return to this instance does not leave at once.
        if (this.upgradeCompleted) {
            this.upgradeCompleted = false;
            C.game.setScreen(this.previousScreen);
        }
    };

    @Override
    public void show() {
        Gdx.input.setInputProcessor(this.stage);
    }

    @Override
    protected void back() {
        // Back does not switch directly; it reuses the completion flag so render restores
        // previousScreen.
        this.upgradeCompleted = true;
    }
}
