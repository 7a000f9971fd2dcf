/*
 * Plays the intro. A full-screen image and a story text fade in, then hold for 26 seconds while
 * the image slowly zooms and pans, then fade out, with the intro music set for the screen. A
 * 30-second timer, which the actions also add up to, switches to nextScreen, and a touch or back
 * skips straight to it.
 */
package com.pridanix.client.game.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.renrevex.ge.Ge;
import com.pridanix.client.C;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.client.sound.Sounds;

public class IntroScreen extends BaseScreen {

	private final Texture texture;
	private final Screen nextScreen;
	private final Image logo;
	private final Label label;
	/**
	 * Seconds left before the switch, matching the 3 + 26 + 1 seconds of the fade actions.
	 */
	public float timer = 30;
	private int frame;

	public IntroScreen(Screen nextScreen) {
		this.nextScreen = nextScreen;
		texture = new Texture("data/intro.jpg");
		texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		logo = new Image(texture);
		// The extra 50 pixels of width give the image room to pan left.
		logo.setWidth(stage.getWidth() + 50);
		logo.setHeight(stage.getHeight());
		logo.getColor().a = 0f;
		logo.addAction(Actions.sequence(Actions.fadeIn(3),
							   Actions.parallel( Actions.scaleTo( 1.05f, 1.05f, 26 ),
									       Actions.moveTo( -logo.getWidth() * 0.025f - 65,
									    		     -logo.getHeight() * 0.025f, 26) ),
							   Actions.fadeOut( 1 ) ));
		stage.addActor(logo);
		label = new Label(Ge.translate("intro.Story"), HudAssets.labelLightStyle);
		label.setAlignment(Align.center);
		label.setWrap(true);
		label.setX(100);
		label.setWidth(stage.getWidth() - label.getX() * 2);
		label.setHeight(stage.getHeight());
		label.getColor().a = 0;
		label.addAction(Actions.sequence(Actions.fadeIn(3), Actions.alpha(1, 26), Actions.fadeOut(1)));
		stage.addActor(label);
		
		playMusic = Sounds.INTRO_MUSIC;
	}

	@Override
	public void render(float dt) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		// The first six frames do not count down.
		if (frame > 5) {
			timer -= dt;
			if (timer <= 0) {
				C.game.setScreen(nextScreen);
				return;
			}
			if (Gdx.input.justTouched()) {
				// Skipping only zeroes the timer; the switch happens on the following frame.
				timer = 0;
			}
		}
		frame++;
		super.render(dt);
	}

	@Override
	public void hide() {
		// Releases the texture loaded in the constructor.
		texture.dispose();
		super.hide();
	}

	@Override
	public void show() {
		Gdx.input.setInputProcessor(stage);
	}

	@Override
	protected void back() {
		timer = 0;
	}
}
