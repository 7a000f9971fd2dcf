/*
 * Message payload for a drop: a target id, an x, y cell and the slot the item comes from.
 */
package com.pridanix.api.player;

public class Drop {
	public int id;
	public int targetId;
	public int x;
	public int y;
	public int fromSlot;
}
