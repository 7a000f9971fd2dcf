package com.pridanix.api.state;

public class CharState {
	public int id;
	public String name;
	/** The owning user; returning players are matched on it. */
	public String username;

	/** Copies src into dst, allocating dst when null, and returns dst. */
	public static CharState copy(CharState src, CharState dst) {
		if (dst == null) dst = new CharState();
		dst.id = src.id;
		dst.name = src.name;
		dst.username = src.username;
		return dst;
	}
}
