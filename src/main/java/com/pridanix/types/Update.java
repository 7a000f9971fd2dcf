/*
 * Maps the names Visible and Always, ignoring case, to byte codes 0 and 1.
 */
package com.pridanix.types;

public abstract class Update {
	public static final byte Visible = 0;
	public static final byte Always = Visible+1;
	
	/**
	 * Any other name, null included, yields Visible.
	 */
	public static byte parse(String name){
		return "Visible".equalsIgnoreCase(name)?Visible:("Always".equalsIgnoreCase(name)?Always:Visible);
	}	
}
