/*
 * Checks that an emission added under the lower-case name "night" is found under Environment.NIGHT
 * with a Turkish default locale, whose case rules for the letter i differ; the previous locale is
 * restored in finally.
 */
package com.pridanix.client.game;

import static org.junit.Assert.assertNotNull;

import java.util.Locale;

import org.junit.Test;

public class EnvironmentTest {

	@Test
	public void eventNamesInLowerCaseMatchUnderATurkishLocale() {
		Locale locale = Locale.getDefault();
		Locale.setDefault(new Locale("tr", "TR"));
		try {
			Environment environment = new Environment();
			environment.addEmission("night", "Crickets", "Night");
			assertNotNull(environment.emissions.get(Environment.NIGHT));
		} finally {
			Locale.setDefault(locale);
		}
	}
}
