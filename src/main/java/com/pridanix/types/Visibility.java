/*
 * Byte codes for visibility, Never, Near and Always counting up from 0, parsed from text.
 */
package com.pridanix.types;

public abstract class Visibility {

	public static final byte Never = 0;
	public static final byte Near = Never+1;
	public static final byte Always = Near+1;

	public static byte parse(String name){
		// Matching ignores case; null or any other text gives Near.
		return "Never".equalsIgnoreCase(name)?Never:("Always".equalsIgnoreCase(name)?Always:Near);
	}
}
