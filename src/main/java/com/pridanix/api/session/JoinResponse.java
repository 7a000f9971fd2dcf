package com.pridanix.api.session;

/** message is an "error.*" translation key when not authorized. */
public class JoinResponse {
	public int userId;
	public int charId;
	public boolean authorized;
	public int worldSize;
	public int worldChunks;
	public String message;
}
