package com.pridanix.client.game.screen;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.pridanix.client.util.LoadingListener;

/**
 * Icon of one loading step. It fades from dim to opaque as the listener's progress goes from 0 to 1,
 * easing towards the current value each frame.
 */
public class LoadingIcon extends Actor {

	private final TextureRegion region;
	private final LoadingListener listener;
	private float shown;

	public LoadingIcon(TextureRegion region, LoadingListener listener) {
		this.region = region;
		this.listener = listener;
		setSize(region.getRegionWidth(), region.getRegionHeight());
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		shown += (listener.progress() - shown) * Math.min(1f, delta * 5);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		Color color = getColor();
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha * (.2f + .8f * shown));
		batch.draw(region, getX(), getY(), getWidth(), getHeight());
	}
}
