package com.pridanix.types;

public abstract class Difficulty {

	public static final byte Easy = 0;
	public static final byte Normal = Easy+1;
	public static final byte Hard = Normal+1;
	/** Any difficulty, as achievements expect it. */
	public static final byte All = 100;

	/**
	 * Null or unrecognised text falls back to Normal.
	 */
	public static byte parse(String name){
		return "Easy".equalsIgnoreCase(name)?Easy:("Hard".equalsIgnoreCase(name)?Hard:
				("All".equalsIgnoreCase(name)?All:Normal));
	}
}
