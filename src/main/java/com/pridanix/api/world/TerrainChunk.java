package com.pridanix.api.world;

/** 128 x 128 terrain DNA ids, indexed data[y][x]; x and y are the chunk's coordinates. */
public class TerrainChunk {
	public int x;
	public int y;
	public byte[][] data = new byte[128][128];
}
