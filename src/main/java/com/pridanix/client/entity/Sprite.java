package com.pridanix.client.entity;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Texture coordinates of one cell of the sprite sheet, read by the entity renderer.
 */
public class Sprite {
	public final int type;
	public final float u, v, u2, v2;

	public Sprite(int type, TextureRegion region) {
		this.type = type;
		this.u = region.getU();
		this.v = region.getV();
		this.u2 = region.getU2();
		this.v2 = region.getV2();
	}
}
