/*
 * Payload naming the user id and character id of a session that leaves.
 */
package com.pridanix.api.session;

public class Leave {
	public int userId;
	public int charId;
}
