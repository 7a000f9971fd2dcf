package com.pridanix.api.security;

/** code: 3 not this session's entity, 4 entity missing or inactive, 5 no world. */
public class AccessDenied {
	public int code;
}
