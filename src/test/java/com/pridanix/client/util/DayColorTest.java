/*
 * Checks that DayColor interpolates the environment key colors, whose on names are written in
 * mixed case: minute 720 gives the NOON color and minute 540 an even 0.5 blend.
 */
package com.pridanix.client.util;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.XmlReader;

import org.junit.Test;

public class DayColorTest {

	@Test
	public void ambientColorBlendsTheConfiguredKeyColors() {
		DayColor.init(new XmlReader().parse("<game><environment>"
				+ "<color on='morning'>0 0 0 0</color><color on='NOON'>1 1 1 1</color>"
				+ "</environment></game>"));
		Color ambient = new Color();

		DayColor.calculateAmbientColor(ambient, 720);
		assertEquals(new Color(1, 1, 1, 1), ambient);

		DayColor.calculateAmbientColor(ambient, 540);
		assertEquals(new Color(.5f, .5f, .5f, .5f), ambient);
	}
}
