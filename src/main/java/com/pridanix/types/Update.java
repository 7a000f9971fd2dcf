/*
 * Byte codes Visible (0) and Always (1). parse ignores case and returns Visible for null or
 * unknown text.
 */
package com.pridanix.types;

public abstract class Update {
	public static final byte Visible = 0;
	public static final byte Always = Visible+1;
	
	public static byte parse(String method){
		return (byte) ("Visible".equalsIgnoreCase(method)?Visible:("Always".equalsIgnoreCase(method)?Always:Visible));
	}	
}
