package com.pridanix.api.state;

public class MotionState {
	public int id;
	public float x;
	public float y;
	public short destX;
	public short destY;
	public float vel;
	public short terrainDna;

	/** Copies src into dst, allocating dst when null, and returns dst. */
	public static MotionState copy(MotionState src, MotionState dst) {
		if (dst == null) dst = new MotionState();
		dst.id = src.id;
		dst.x = src.x;
		dst.y = src.y;
		dst.destX = src.destX;
		dst.destY = src.destY;
		dst.vel = src.vel;
		dst.terrainDna = src.terrainDna;
		return dst;
	}
}
