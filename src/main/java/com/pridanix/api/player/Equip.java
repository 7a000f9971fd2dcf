package com.pridanix.api.player;

/** equipSlot 0 strips the item. */
public class Equip {
	public int id;
	public int itemId;
	public byte equipSlot;
	public byte toSlot;
}
