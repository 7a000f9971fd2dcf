package com.renrevex.ge.discovery;

/** A host announcing a level, and when it was last heard. */
public class ServerInfo {

	public String level;
	public String address;
	public long lastPing;

	public ServerInfo(String level, String address) {
		this.level = level;
		this.address = address;
	}
}
