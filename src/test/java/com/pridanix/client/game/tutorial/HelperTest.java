/*
 * Checks the tutorial Helper. parseAction maps action names to constants ignoring case, and any
 * unknown name or null gives NONE. is matches only the helper's own action, together with a dna
 * whose name is in its list, ignoring case, or with a null dna.
 */
package com.pridanix.client.game.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pridanix.api.dna.Dna;

import org.junit.Test;

public class HelperTest {

	private static Dna dna(String name) {
		Dna dna = new Dna();
		dna.name = name;
		return dna;
	}

	@Test
	public void parsesActionNamesIgnoringCase() {
		assertEquals(Helper.INVENTORY, Helper.parseAction("Inventory"));
		assertEquals(Helper.CRAFT, Helper.parseAction("CRAFT"));
		assertEquals(Helper.MAP, Helper.parseAction("map"));
		assertEquals(Helper.NONE, Helper.parseAction("fly"));
		assertEquals(Helper.NONE, Helper.parseAction(null));
	}

	@Test
	public void matchesTheActionAndOneOfItsDnas() {
		// The dna names come from splitting a single string on spaces.
		Helper helper = new Helper(Helper.PICK, "Stick Stone".split(" "));

		assertTrue(helper.is(Helper.PICK, dna("stone")));
		// A null dna matches any helper of the same action, yet hasDna(null) is false.
		assertTrue(helper.is(Helper.PICK, null));
		assertFalse(helper.is(Helper.PICK, dna("Apple")));
		assertFalse(helper.is(Helper.CRAFT, dna("Stick")));
		assertFalse(helper.hasDna(null));
	}
}
