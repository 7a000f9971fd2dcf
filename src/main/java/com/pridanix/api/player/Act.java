package com.pridanix.api.player;

/** action: Action bits from the client, Reaction codes back from the server. */
public class Act {
	public int id;
	public int targetId;
	public byte action;
}
