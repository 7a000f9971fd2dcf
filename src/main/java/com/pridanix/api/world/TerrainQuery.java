/*
 * Query payload pairing an id with the x, y coordinates of the terrain being asked about.
 */
package com.pridanix.api.world;

public class TerrainQuery {
	public int id;
	public int x;
	public int y;
}
