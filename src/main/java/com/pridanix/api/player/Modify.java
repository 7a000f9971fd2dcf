/*
 * Message payload naming a target entity and the modifier entity to apply to it, next to the
 * message id.
 */
package com.pridanix.api.player;

public class Modify {
	public int id;
	public int targetId;
	public int modifierId;
}
