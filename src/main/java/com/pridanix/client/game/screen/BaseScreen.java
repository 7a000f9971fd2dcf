/*
 * Base for menu-style screens. It builds a Stage whose virtual size keeps the device aspect ratio
 * and routes key and touch releases to back and the hook methods, playing a click for buttons.
 * Each frame it draws the stage and starts the screen's music once. Subclasses must implement
 * back.
 */
package com.pridanix.client.game.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.client.sound.Sounds;
import com.pridanix.client.util.ScrollingBackground;

public abstract class BaseScreen implements Screen {
	/**
	 * Static, so every background built here or in a subclass shares this one Vector2 as its uv.
	 */
	static Vector2 uvVector = new Vector2();
	private final Vector2 touchPoint = new Vector2();

	/**
	 * A subclass sets this to null to skip both starting music and Sounds.update in render.
	 */
	public String playMusic = Sounds.MENU_MUSIC;
	
	private boolean musicStarted = false;

	public final Stage stage;

	public BaseScreen() {

		float w = Gdx.graphics.getWidth();
		float h = Gdx.graphics.getHeight();

		boolean stretch = false;
		
        // Heights below 480 become 480, and heights of 600 or more become 600, with the width
        // scaled to keep the aspect. For example, 800 by 400 gives s = 2 / 1.667 = 1.2, so 960 by
        // 480. Since 1024/600 equals 1280/750, the second branch keeps the aspect too. Heights
        // from 480 to 599 keep their real size.
        if (h < 480) {
            final float s = (w / h) / (800f / 480f);
            w = 800 * s;
            h = 480;
			stretch = true;
        } else if (h >= 600) {
            final float s = (w / h) / (1280f / 750f);
            w = 1024 * s;
            h = 600;
			stretch = true;
        }
		
        stage = new Stage(new StretchViewport(w, h)) {
            @Override
            public boolean keyUp(int keyCode) {
            	// BACK calls back before the keyUp hook and the stage's own handling.
            	if (keyCode == Keys.BACK) {
					BaseScreen.this.back();
            	}
            	BaseScreen.this.keyUp(keyCode);
            	return super.keyUp(keyCode);
            }

            @Override
            public boolean touchUp(int x, int y, int pointer, int button) {
                // touchPoint is reused for the conversion. A click sounds when the release lands
                // on a Button or anything inside one.
                Actor touched = hit(screenToStageCoordinates(touchPoint.set(x, y)).x, touchPoint.y, true);
                if (touched != null && touched.firstAscendant(Button.class) != null) {
                    Sounds.playClick();
                }
                BaseScreen.this.touchUp(x, y, pointer, button);
                return super.touchUp(x, y, pointer, button);
            }
        };
	}

	protected void touchUp(int x, int y, int pointer, int button) {
	}

	protected void addBackground() {
		HudAssets.loadBackgroundTexture();

		final ScrollingBackground bg = new ScrollingBackground(HudAssets.backgroundTexture, 1f, 1f, .005f, 0f);
		bg.uv = uvVector;
		// The background is 10% larger than the stage and centred vertically. With x left at 0,
		// the extra width overhangs on the right.
		bg.setHeight(stage.getHeight() * 1.1f);
		bg.setWidth(stage.getWidth() * 1.1f);
		bg.setY((stage.getHeight() - bg.getHeight()) / 2f);
		stage.addActor(bg);
	}

    public void keyUp(int keyCode) {
	}

	@Override
    public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        stage.act(delta);
        stage.draw();
		// musicStarted makes the music start on the first rendered frame only.
		if (playMusic != null) {
			if (!musicStarted) {
				musicStarted = true;
				Sounds.playMusic(playMusic, true);
			}
			Sounds.update(delta);
		}
	}

	@Override
    public void resize(int width, int height) {
	}

	@Override
    public void pause() {
	}

	@Override
    public void resume() {
	}

	@Override
    public void hide() {
		// The stage is disposed on hide, so showing this instance again would use a disposed
		// stage.
		dispose();
	}

	@Override
    public void dispose() {
		this.stage.dispose();
	}

	protected abstract void back();

}
