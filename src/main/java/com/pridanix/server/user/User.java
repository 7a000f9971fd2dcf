/*
 * Holds one stored account: numeric id, username, password hash and role. It also maps role codes
 * to labels, where any unlisted code, including ROLE_NONE, gives "NONE".
 */
package com.pridanix.server.user;

public class User {
	public static final byte  ROLE_NONE = -1, ROLE_PENDING = 0, ROLE_PLAYER = 1, ROLE_MODERATOR = 2, ROLE_BANNED = 3;
	
	public int id;
	public String username;
	public String passwordHash;
	public int role;
	
	public static String getRoleString(int r) {
		switch (r) {
			case ROLE_PENDING:		return "Pending";
			case ROLE_PLAYER:		return "Player";
			case ROLE_MODERATOR:	return "Moderator";
			case ROLE_BANNED:		return "Banned";
			default:				return "NONE";
		}
	}
	
}
