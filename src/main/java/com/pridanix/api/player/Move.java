/*
 * Message payload carrying an id and an integer x, y destination.
 */
package com.pridanix.api.player;

public class Move {
	public int id;
	public int x;
	public int y;
}
