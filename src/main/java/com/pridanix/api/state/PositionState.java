package com.pridanix.api.state;

public class PositionState {
	public int id;
	public int x;
	public int y;
	public int rotation;
	public short terrainDna;

	public void set(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/** Copies src into dst, allocating dst when null, and returns dst. */
	public static PositionState copy(PositionState src, PositionState dst) {
		if (dst == null) dst = new PositionState();
		dst.id = src.id;
		dst.x = src.x;
		dst.y = src.y;
		dst.rotation = src.rotation;
		dst.terrainDna = src.terrainDna;
		return dst;
	}
}
