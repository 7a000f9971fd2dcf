/*
 * Draws lights as additive sprites into the shared light frame buffer, centered on a given point.
 * It also records up to 32 of those lights so that a tint can be worked out for each entity.
 * Callers run begin, then any number of add calls, then end. apply then uses the lights recorded
 * since the last begin, together with the ambientColor and multiplierColor that callers set
 * beforehand.
 */
package com.pridanix.client.game.light;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.utils.Disposable;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.assets.FrameBuffers;
import com.pridanix.client.game.assets.TerrainAssets;

public class LightMap implements Disposable {

	public static final float HALF_BOUNDS = 8f;
	public static final float BOUNDS = 2 * HALF_BOUNDS;
	/**
	 * The map spans 16 world units at 16 pixels per unit, so SIZE is 256 and HALF_SIZE is 128.
	 */
	public static final float SCALE = 256 / BOUNDS;
	public static final int SIZE = (int)(BOUNDS * SCALE);
	public static final int HALF_SIZE = (int)(HALF_BOUNDS * SCALE);
	
	public float centerX, centerY;
	public float originX, originY;
	public final Color ambientColor = new Color();
	public final Color multiplierColor = new Color(1, 1, 1, 1);
	Camera camera;
	
	private final SpriteBatch batch;
	private final Light[] lights;
	private float white;
	private int lightCount;
		
	public LightMap() {
		white = Color.WHITE.toFloatBits();
		batch = new SpriteBatch();
		batch.enableBlending();
		// Source-alpha-to-one blending adds overlapping lights together instead of covering each
		// other.
		batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
		// There are fixed slots that add reuses each frame, so recording a light allocates
		// nothing.
		lights = new Light[32];
		for (int i=0; i<lights.length; i++) {
			lights[i] = new Light();
		}
	}
	
	public void begin(float centerX, float centerY) {
		this.centerX = centerX;
		this.centerY = centerY;
		originX = centerX - HALF_BOUNDS;
		originY = centerY - HALF_BOUNDS;
		FrameBuffers.lights.begin();
		Gdx.graphics.getGL20().glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		// Clearing to opaque black leaves every spot that no light covers unlit.
		Gdx.graphics.getGL20().glClearColor(0, 0, 0, 1);
		Gdx.graphics.getGL20().glClear(GL20.GL_COLOR_BUFFER_BIT);
		batch.begin();
		lightCount = 0;
	}
	
	public void add(float x, float y, float range) {
		add(x, y, range, white, 1, 1, 1);
	}
	
	public void add(float x, float y, float range, Color color) {
		add(x, y, range, color.toFloatBits(), color.r, color.g, color.b);
	}
	
	public void add(float x, float y, float range, float colorBits, float r, float g, float b) {
		float size = range * SCALE;
		// Converts world position to map pixels around the center, shifted by a quarter unit; a
		// light exactly at the center lands at tx 132, ty 124.
		float tx = HALF_SIZE + (x - centerX + 1/4f) * SCALE;
		float ty = HALF_SIZE + (y - centerY - 1/4f) * SCALE;
		// A light is skipped when it lies more than size pixels outside the 0..SIZE map on any
		// side.
		if (size + tx >= 0 && tx - size < SIZE && size + ty > 0 && ty - size < SIZE) {
			float hr = size / 2;
			batch.setPackedColor(colorBits);
			batch.draw(TerrainAssets.lightTexture, tx - hr, ty - hr, size, size);
			// Lights past the 32nd are still drawn into the buffer but are not recorded, so apply
			// ignores them.
			if (lightCount < lights.length) {
				Light light = lights[lightCount];
				light.x = x;
				light.y = y;
				// The value is stored squared so that apply can compare it with squared distances
				// without a square root.
				light.range = range * range / 4; // (range / 2) squared
				light.r = r;
				light.g = g;
				light.b = b;
				lightCount++;
			}
		}
	}
	
	public void end() {
		batch.end();
		FrameBuffers.lights.end();
	}
	
	public FrameBuffer getFrameBuffer() {
		return FrameBuffers.lights;
	}

	public float apply(Entity entity) {
		// The base tint is the entity color plus the ambient color, scaled by ambient alpha and by
		// the multiplier.
		float r = (entity.color.r + ambientColor.r) * ambientColor.a * multiplierColor.r;
		float g = (entity.color.g + ambientColor.g) * ambientColor.a * multiplierColor.g;
		float b = (entity.color.b + ambientColor.b) * ambientColor.a * multiplierColor.b;
		float a = entity.color.a;
		for (int i=0; i < lightCount; i++) {
			Light l = lights[i];
			float dx = entity.pos.x - l.x;
			float dy = entity.pos.y - l.y;
			float dst2 = dx * dx + dy * dy;
			// Falloff is linear in squared distance; with range 4 (stored as 4), an entity 1 unit
			// away gets 1 - 1/4 = 0.75 of the light color, and one at distance zero gets the full
			// color.
			if (dst2 > 0) {
				float lr = l.range - dst2;
				if (lr > 0) {
					lr /= l.range;
					r += l.r * lr;
					g += l.g * lr;
					b += l.b * lr;
				}
			} else {
				r += l.r;
				g += l.g;
				b += l.b;
			}
		}
		// Channels are only capped at 1, and alpha comes straight from the entity.
		if (r > 1) r = 1;
		if (g > 1) g = 1;
		if (b > 1) b = 1;
		int color = ((int)(255 * a) << 24) | ((int)(255 * b) << 16) | ((int)(255 * g) << 8) | ((int)(255 * r));
		// The channels are packed in ABGR order, as libGDX packed colors are, and the mask clears
		// the lowest alpha bit to keep the float out of the NaN bit range.
		return Float.intBitsToFloat(0xfeffffff & color);
	}

	@Override
	public void dispose() {
		batch.dispose();
	}
}
