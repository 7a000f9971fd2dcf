/*
 * Join payload holding a user name, a password hash and a one-byte client version code.
 */
package com.pridanix.api.session;

public class JoinRequest {
	public String user;
	public String passwordHash;
	public byte versionCode;
}
