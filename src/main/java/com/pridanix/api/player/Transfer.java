package com.pridanix.api.player;

/** -1 marks an unspecified id or slot. */
public class Transfer {
	public int id;
	public int fromId;
	public int fromSlot;
	public int itemId;
	public int toId;
	public int toSlot;
}
