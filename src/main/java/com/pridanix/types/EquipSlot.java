package com.pridanix.types;

public abstract class EquipSlot {

	public static final byte None = 0;
	public static final byte RightHand = 16;

	/**
	 * Null or unrecognised text falls back to None.
	 */
	public static int parse(String slot){
		return "RightHand".equalsIgnoreCase(slot)?RightHand:None;
	}
}
