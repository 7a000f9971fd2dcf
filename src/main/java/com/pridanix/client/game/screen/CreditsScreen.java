/*
 * Shows the credits: a logo, a centred text block that fades in, and two buttons over a dimmed
 * scrolling background. One button returns to the main menu and the other raises the open-site
 * event. show makes the stage the input processor, so the BACK key handling inherited from
 * BaseScreen also returns to the menu.
 */
package com.pridanix.client.game.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.utils.Align;
import com.renrevex.ge.Ge;
import com.pridanix.client.C;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.client.util.HudUtils;
import com.pridanix.client.util.ScrollingBackground;

public class CreditsScreen extends BaseScreen {

    /**
     * Shown as one centred label; the newlines set the line breaks, and the empty line leaves a
     * gap.
     */
    static String text =
        "Created by Example Game Studio:\n" +
        "Alex Sample\n" +
        "Jordan Sample\n" +
        "Casey Example\n" +
        "\n" +
        "Graphics rendered in Blender (blender.org)\n" +
        "Powered by libGDX (libgdx.badlogicgames.com)";
    
	public CreditsScreen() {
		HudAssets.loadBackgroundTexture();

		final ScrollingBackground bg = new ScrollingBackground(HudAssets.backgroundTexture, 1f, 1f, .005f, 0f);
		bg.uv = uvVector;
		bg.setHeight(stage.getHeight() * 1.1f);
		bg.setWidth(stage.getWidth() * 1.1f);
		bg.setY((stage.getHeight() - bg.getHeight()) / 2f);
		// Tinting with half grey halves the brightness of the background texture.
		bg.getColor().set(.5f, .5f, .5f, 1f);
		this.stage.addActor(bg);

		final Image logo = new Image(HudAssets.logo);
		logo.setWidth(logo.getWidth() * .75f);
		logo.setHeight(logo.getHeight() * .75f);
		logo.setX((this.stage.getWidth() - logo.getWidth()) / 2f);
		// The logo's top sits 20 units above the stage's top edge, so its top strip is cut off.
		logo.setY(this.stage.getHeight() - logo.getHeight() + 20);
		
        final Button okButton = HudUtils.textButton(Ge.translate("credits.Back"));
        // Both buttons sit 15 units above the bottom, one 200 units left of centre and the other
        // 200 units right.
        okButton.setX((this.stage.getWidth() - okButton.getWidth()) / 2f - 200f);
        okButton.setY(15f);
        okButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                back();
            }
        });
        this.stage.addActor(okButton);

        final Button visitButton = HudUtils.textButton(Ge.translate("credits.VisitUs"));
        visitButton.setX((this.stage.getWidth() - visitButton.getWidth()) / 2f + 200f);
        visitButton.setY(15f);
        visitButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
            	C.events.onOpenSite();
            }
        });
        this.stage.addActor(visitButton);
        
        final LabelStyle style = new LabelStyle(HudAssets.font, new Color(1, .8f, .3f, 1));
        final Label label = new Label(text, style);
        // centered horizontally and vertically
        label.setAlignment(Align.center, Align.center);
        label.setX(0);
        label.setY(0);
        label.setWidth(this.stage.getWidth());
        label.setHeight(this.stage.getHeight());
        // The label covers the stage, so it lets touches through to the buttons beneath it.
        label.setTouchable(Touchable.disabled);
        // The label starts fully transparent and reaches full opacity after half a second.
        label.getColor().a = 0;
        label.addAction(Actions.fadeIn(.5f));
        this.stage.addActor(label);
        
		// Added last, so the logo draws over the label and the buttons.
		this.stage.addActor(logo);
	}
	
	@Override
	public void show() {
		Gdx.input.setInputProcessor(this.stage);
	}

	@Override
	public void back() {
        C.backToMainMenu();
	}
	
}
