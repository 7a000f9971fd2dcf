package com.pridanix.client.game.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.FadeIn;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.renrevex.ge.Ge;
import com.pridanix.client.C;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.client.util.HudUtils;
import com.pridanix.client.util.ScrollingBackground;

/**
 * Shows the credits text over a dimmed scrolling background, with Back and Visit buttons.
 */
public class CreditsScreen extends BaseScreen {

    static String text =
        "Created by Example Game Studio:\n" +
        "Alex Sample\n" +
        "Jordan Sample\n" +
        "Casey Example\n" +
        "\n" +
        "Graphics rendered in Blender (blender.org)\n" +
        "Powered by libGDX (libgdx.badlogicgames.com)";
    
	public CreditsScreen() {
		// This repeats addBackground() but adds the half-grey tint, so it is built inline.
		HudAssets.loadBackgroundTexture();

		final ScrollingBackground bg = new ScrollingBackground(HudAssets.backgroundTexture, 1f, 1f, .005f, 0f);
		bg.uv = uvVector;
		bg.height = stage.height() * 1.1f;
		bg.width = stage.width() * 1.1f;
		bg.y = (stage.height() - bg.height) / 2f;
		bg.color.set(.5f, .5f, .5f, 1f);
		this.stage.addActor(bg);

		final Image logo = new Image(HudAssets.logo);
		logo.width *= .75f;
		logo.height *= .75f;
		logo.x = (this.stage.width() - logo.width) / 2f;
		// The logo sits 20 units past the top edge.
		logo.y = this.stage.height() - logo.height + 20;
		
        final Button okButton = HudUtils.textButton(Ge.translate("credits.Back"));
        // The two buttons sit 200 units left and right of centre, 15 up from the bottom.
        okButton.x = (this.stage.width() - okButton.width) / 2f - 200f;
        okButton.y = 15f;
        okButton.setClickListener(new ClickListener() {
            @Override
            public void click(Actor actor, float x, float y) {
                back();
            }
        });
        this.stage.addActor(okButton);

        final Button visitButton = HudUtils.textButton(Ge.translate("credits.VisitUs"));
        visitButton.x = (this.stage.width() - visitButton.width) / 2f + 200f;
        visitButton.y = 15f;
        visitButton.setClickListener(new ClickListener() {
            @Override
            public void click(Actor actor, float x, float y) {
            	C.events.onOpenSite();
            }
        });
        this.stage.addActor(visitButton);
        
        final LabelStyle style = new LabelStyle(HudAssets.font, new Color(1, .8f, .3f, 1));
        final Label label = new Label(text, style);
        // centered horizontally and vertically
        label.setAlignment(1, 1);
        label.x = 0;
        label.y = 0;
        label.width = this.stage.width();
        label.height = this.stage.height();
        // The label starts transparent and fades in over half a second.
        label.color.a = 0;
        label.action(FadeIn.$(.5f));
        this.stage.addActor(label);
        
		// The stage draws actors in add order, so the logo is added last to draw over the label.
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
