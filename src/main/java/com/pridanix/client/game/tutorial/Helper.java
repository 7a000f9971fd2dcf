package com.pridanix.client.game.tutorial;

import com.pridanix.api.dna.Dna;

/**
 * Tutorial hint of one step: which HUD feature the player should use (action) and on which dnas.
 * The HUD highlights the control that matches it.
 */
public class Helper {
	public static final byte NONE = 0;
	public static final byte INVENTORY = 1;
	public static final byte CRAFT = 2;
	public static final byte MODIFY = 3;
	public static final byte PICK = 4;
	public static final byte RECIPES = 5;
	public static final byte VIEW = 6;
	public static final byte MAP = 7;

	public final byte action;
	public final String[] dnas;

	public Helper(byte action, String[] dnas) {
		this.action = action;
		this.dnas = dnas;
	}

	/**
	 * A null dna matches any step of the same action; otherwise the dna must be one of dnas.
	 */
	public boolean is(byte action, Dna dna) {
		return this.action == action && (dna == null || hasDna(dna));
	}

	/**
	 * Names are compared case-insensitively.
	 */
	public boolean hasDna(Dna dna) {
		if (dna == null) {
			return false;
		}
		for (int i = 0; i < dnas.length; i++) {
			if (dnas[i].equalsIgnoreCase(dna.name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * An unknown or null name gives NONE.
	 */
	public static byte parseAction(String action) {
		byte result = NONE;

		if ("inventory".equalsIgnoreCase(action)) {
			result = INVENTORY;
		} else if ("craft".equalsIgnoreCase(action)) {
			result = CRAFT;
		} else if ("modify".equalsIgnoreCase(action)) {
			result = MODIFY;
		} else if ("pick".equalsIgnoreCase(action)) {
			result = PICK;
		} else if ("recipes".equalsIgnoreCase(action)) {
			result = RECIPES;
		} else if ("view".equalsIgnoreCase(action)) {
			result = VIEW;
		} else if ("map".equalsIgnoreCase(action)) {
			result = MAP;
		}

		return result;
	}
}
