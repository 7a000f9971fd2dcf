package com.pridanix.types;

/**
 * Bit flags of what an entity or terrain stands on; values stay below 128 so one fits in a byte.
 * SAND | SOIL (6) is the ground players spawn on, FLOOR (16) an entity lying on the ground.
 */
public class Surface {
	public static final byte NONE = 0;
	public static final byte WATER = 0x1;
	public static final byte SAND = 0x2;
	public static final byte SOIL = 0x4;
	public static final byte ROCK = 0x8;
	public static final byte FLOOR = 0x10;

	/** One surface name; "none" or an unknown word gives 0. */
	public static byte parseSurface(String word) {
		if (word.equalsIgnoreCase("water")) return WATER;
		else if (word.equalsIgnoreCase("sand")) return SAND;
		else if (word.equalsIgnoreCase("soil")) return SOIL;
		else if (word.equalsIgnoreCase("rock")) return ROCK;
		else if (word.equalsIgnoreCase("floor")) return FLOOR;
		return NONE;
	}

	/** Space-separated surface names combined with OR; "" gives 0. */
	public static int parseSurfaces(String string) {
		int value = 0;
		for (String word : string.split(" ")) {
			value |= parseSurface(word);
		}
		return value;
	}

	public static boolean match(int a, int b) {
		return (a & b) > 0;
	}
}
