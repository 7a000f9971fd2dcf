package com.pridanix.client.particle;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.entity.Sprite;

/**
 * One particle effect from the game XML. Each particle lives time seconds, moving in a random
 * direction at a random speed while its size and colour go from start to end values.
 */
public class ParticleController {
	public int amount;
	public float time;
	public float fadeInTime;
	public float startSize;
	public float endSize;
	public float minSpeed;
	public float maxSpeed;
	public Vector2 minOffset;
	public Vector2 maxOffset;
	public Vector2 minDirection;
	public Vector2 maxDirection;
	public Color startColor;
	public Color endColor;
	public float light;
	public Sprite sprite;

	public void init(Entity e, float x, float y) {
		e.sprite = sprite;
		e.height = 0;
		e.frameTime = 0;
		e.pos.set(x + MathUtils.random(minOffset.x, maxOffset.x), y + MathUtils.random(minOffset.y, maxOffset.y));
		e.dir.set(MathUtils.random(minDirection.x, maxDirection.x), MathUtils.random(minDirection.y, maxDirection.y)).nor();
		e.velocity = MathUtils.random(minSpeed, maxSpeed);
		e.scale.set(startSize, startSize);
		e.color.set(startColor);
		if (fadeInTime > 0) {
			e.color.a = 0;
		}
	}

	/**
	 * A particle past its time turns inactive, and Particles frees it.
	 */
	public void update(Entity e, float dt) {
		e.frameTime += dt;
		if (e.frameTime >= time) {
			e.active = false;
			return;
		}

		float t = e.frameTime / time;
		e.pos.mulAdd(e.dir, e.velocity * dt);
		float size = startSize + (endSize - startSize) * t;
		e.scale.set(size, size);
		e.color.set(startColor).lerp(endColor, t);
		if (e.frameTime < fadeInTime) {
			e.color.a *= e.frameTime / fadeInTime;
		}
	}
}
