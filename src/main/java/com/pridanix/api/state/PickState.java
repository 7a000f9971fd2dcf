package com.pridanix.api.state;

/** parentId -1: on the map; slot -1: no slot; equipped: the equip slot bits, 0 when not equipped. */
public class PickState {
	public int id;
	public int parentId = -1;
	public int slot = -1;
	public byte equipped;

	public boolean isInsideContainer() {
		return parentId >= 0;
	}

	public boolean isEquipped() {
		return equipped != 0;
	}

	public void removeParent() {
		parentId = -1;
	}

	/** Copies src into dst, allocating dst when null, and returns dst. */
	public static PickState copy(PickState src, PickState dst) {
		if (dst == null) dst = new PickState();
		dst.id = src.id;
		dst.parentId = src.parentId;
		dst.slot = src.slot;
		dst.equipped = src.equipped;
		return dst;
	}
}
