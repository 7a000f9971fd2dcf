/*
 * Maps the names Near, Always and Never, ignoring case, to byte codes 0, 1 and 2.
 */
package com.pridanix.types;

public abstract class Selection {

	public static final byte Near = 0;
	public static final byte Always = Near+1;
	public static final byte Never = Always+1;
	
	/**
	 * Any other name, null included, falls back to Near.
	 */
	public static byte parse(String name){
		return "Near".equalsIgnoreCase(name)?Near:("Always".equalsIgnoreCase(name)?
				Always:("Never".equalsIgnoreCase(name)?Never:Near));
	}
	
}
