/*
 * Holds a DNA's targeting mode, path mode and path range, with byte constants for each mode. Its
 * parsers match text names without regard to case, and any text they don't recognize maps to the
 * closest variant, value 0.
 */
package com.pridanix.api.dna;

public class Intelligence {

	public static final byte TARGETING_CLOSEST = 0x00;
	public static final byte TARGETING_SMART = 0x01;

	public static final byte PATH_CLOSEST = 0x00;
	public static final byte PATH_BEST = 0x01;
	public static final byte PATH_DUMB = 0x02;

	public byte targeting;

	public byte pathMode;
	public short pathRange;
	
	public static byte parseTargeting(String mode) {
		if ("closest".equalsIgnoreCase(mode)) {
			return TARGETING_CLOSEST;
		} else if ("smart".equalsIgnoreCase(mode)) {
			return TARGETING_SMART;
		}
		return TARGETING_CLOSEST;
	}

	public static byte parsePathType(String pathType) {
		if ("closest".equalsIgnoreCase(pathType)) {
			return PATH_CLOSEST;
		} else if ("best".equalsIgnoreCase(pathType)) {
			return PATH_BEST;
		} else if ("dumb".equalsIgnoreCase(pathType)) {
			return PATH_DUMB;
		}

		return PATH_CLOSEST;
	}
}
