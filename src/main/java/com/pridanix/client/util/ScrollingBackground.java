package com.pridanix.client.util;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Draws a repeating texture over the actor's size, repeated uRepeat by vRepeat times, and moves
 * its texture offset uv by uSpeed and vSpeed per second. Screens may share one uv so the scroll
 * carries on from one screen to the next.
 */
public class ScrollingBackground extends Actor {

	private final Texture texture;
	private final float uRepeat, vRepeat;
	private final float uSpeed, vSpeed;

	public Vector2 uv = new Vector2();

	public ScrollingBackground(Texture texture, float uRepeat, float vRepeat, float uSpeed, float vSpeed) {
		this.texture = texture;
		this.uRepeat = uRepeat;
		this.vRepeat = vRepeat;
		this.uSpeed = uSpeed;
		this.vSpeed = vSpeed;
		setSize(texture.getWidth(), texture.getHeight());
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// Kept within 0..1, the texture repeats anyway.
		uv.x = (uv.x + uSpeed * delta) % 1f;
		uv.y = (uv.y + vSpeed * delta) % 1f;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		Color color = getColor();
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		batch.draw(texture, getX(), getY(), getWidth(), getHeight(), uv.x, uv.y + vRepeat, uv.x + uRepeat, uv.y);
	}
}
