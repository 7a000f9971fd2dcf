package com.pridanix.types;

/**
 * Bit flags of what a player can do with a DNA, combined with OR like Group.
 */
public class Action {
	public static final int NONE = 0;
	public static final int CRAFT = 0x1;
	public static final int PICK = 0x2;
	public static final int SWITCH = 0x4;
	public static final int VIEW = 0x8;
	public static final int ROTATE = 0x10;
	public static final int CONSUME = 0x20;
	public static final int LABEL = 0x40;

	/**
	 * Reads space-separated names case-insensitively, e.g. "pick consume" gives 0x2|0x20. Unknown
	 * words are skipped.
	 */
	public static int parseActions(String string) {
		int value = 0;
		for (String word : string.split(" ")) {
			if (word.equalsIgnoreCase("craft")) value |= CRAFT;
			else if (word.equalsIgnoreCase("pick")) value |= PICK;
			else if (word.equalsIgnoreCase("switch")) value |= SWITCH;
			else if (word.equalsIgnoreCase("view")) value |= VIEW;
			else if (word.equalsIgnoreCase("rotate")) value |= ROTATE;
			else if (word.equalsIgnoreCase("consume")) value |= CONSUME;
			else if (word.equalsIgnoreCase("label")) value |= LABEL;
		}
		return value;
	}

	public static boolean match(int a, int b) {
		return (a & b) > 0;
	}
}
