package com.pridanix.client.game.hud;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.pridanix.DnaMap;
import com.pridanix.api.world.TerrainChunk;
import com.pridanix.client.game.Vision;
import com.pridanix.client.util.DnaUtils;

/**
 * Terrain image of the whole world for the minimap, built once the terrain is loaded.
 */
public class MiniMapTexture {

	public static TextureRegion textureRegion;
	private static Texture texture;

	/**
	 * One pixel per tile in the colour of its dna. Pixmap row 0 is the top of the image, so world
	 * y grows downward like the minimap markers.
	 */
	public static void create(Vision vision) {
		Pixmap pixmap = new Pixmap(vision.size, vision.size, Pixmap.Format.RGBA8888);
		Color color = new Color();

		for (int cy = 0; cy < vision.chunks; cy++) {
			for (int cx = 0; cx < vision.chunks; cx++) {
				TerrainChunk chunk = vision.terrain[cy][cx];
				if (chunk == null) continue;

				for (int y = 0; y < 128; y++) {
					for (int x = 0; x < 128; x++) {
						DnaUtils.color(DnaMap.get(chunk.data[y][x]), color);
						pixmap.drawPixel(cx * 128 + x, cy * 128 + y, Color.rgba8888(color));
					}
				}
			}
		}

		texture = new Texture(pixmap);
		pixmap.dispose();
		textureRegion = new TextureRegion(texture);
	}

	public static void dispose() {
		if (texture != null) texture.dispose();
		texture = null;
		textureRegion = null;
	}
}
