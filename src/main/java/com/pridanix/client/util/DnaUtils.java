/*
 * Unpacks dna.color, read from the high byte down as alpha, blue, green, red, into the given Color
 * and returns that same instance.
 */
package com.pridanix.client.util;

import com.badlogic.gdx.graphics.Color;
import com.pridanix.api.dna.Dna;

public class DnaUtils {

	public static Color color(Dna dna, Color color) {

		int a = (dna.color >> 24) & 0xff;
		int b = (dna.color >> 16) & 0xff;
		int g = (dna.color >> 8) & 0xff;
		int r = (dna.color) & 0xff;
		color.set(r / 255f, g / 255f, b / 255f, a / 255f);
		return color;
	}
}
