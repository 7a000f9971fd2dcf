/*
 * Message payload for a craft: the crafter, the DNA to craft, an x, y cell, a pick flag, an amount
 * and a recipe index.
 */
package com.pridanix.api.player;

public class Craft {
	public int id;
	public int crafterId;
	public short dnaToCraftId;
	public int x;
	public int y;
	public boolean pick;
	public short amount;
	public int recipe;
}
