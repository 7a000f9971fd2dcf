package com.pridanix.api.state;

public class LifeState {
	public int id;
	public short health;
	public short stamina;
	public short container;

	/** Copies src into dst, allocating dst when null, and returns dst. */
	public static LifeState copy(LifeState src, LifeState dst) {
		if (dst == null) dst = new LifeState();
		dst.id = src.id;
		dst.health = src.health;
		dst.stamina = src.stamina;
		dst.container = src.container;
		return dst;
	}
}
