/*
 * Holds plain terrain values: texture size, cell scale and tile.
 */
package com.pridanix.client.game.renderer;

public class Terrain {

	public int textureSize;
	public float cellScale;
	public float tile;
	
}
