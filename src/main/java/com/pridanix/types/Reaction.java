/*
 * Byte codes for the reactions, numbered 1 through 24, plus a MAX bound of 30. parseActions turns
 * a space-separated line of reaction names into a list of those codes. It keeps the order of the
 * words and keeps duplicates. Case is ignored, and it never rejects input.
 */
package com.pridanix.types;

import java.util.ArrayList;

public class Reaction {
	public static final byte CRAFT = 1;
	public static final byte SWITCH = 2;
	public static final byte VIEW = 3;
	public static final byte ROTATE = 4;
	public static final byte EXTRACT = 5;
	public static final byte STASH = 6;
	public static final byte STRIP = 7;
	public static final byte EQUIP = 8;
	public static final byte ATTACK = 9;
	public static final byte HIT = 10;
	public static final byte DROP = 11;
	public static final byte PICK = 12;
	public static final byte CONSUME = 13;
	public static final byte DEAD = 14;
	public static final byte HEAL = 15;
	public static final byte DENIED = 16;
	public static final byte RESPAWN = 17;
	public static final byte CRAFTED = 18;
	public static final byte MODIFY = 19;
	public static final byte RENAME = 20;
	public static final byte COMPLETED = 21;
	public static final byte STUCK = 22;
	public static final byte PICKED = 23;
	public static final byte RECIPES = 24;
	
	/**
	 * Set above the highest code defined here (24); nothing in this class checks codes against it.
	 */
	public static final int MAX = 30;



	/**
	 * Unlike Group.parseGroup, unknown words are dropped without an exception. So "craft CRAFT
	 * jump" gives [1, 1], and an empty or all-unknown line gives an empty list.
	 */
	public static ArrayList<Byte> parseActions(String line) {
		String[] values = line.split(" ");

		ArrayList<Byte> reactions=new ArrayList<>();

		for (int i = 0; i < values.length; i++) {
			String substring = values[i];

			// Each token is compared as a whole word, so PICK and PICKED never match each other
			// and the order of these tests does not matter. Each match adds the byte constant
			// boxed as a Byte.
			if(substring.equalsIgnoreCase("CRAFT")) reactions.add(CRAFT);
			else if(substring.equalsIgnoreCase("PICK")) reactions.add(PICK);
			else if(substring.equalsIgnoreCase("SWITCH")) reactions.add(SWITCH);
			else if(substring.equalsIgnoreCase("VIEW")) reactions.add(VIEW);
			else if(substring.equalsIgnoreCase("ROTATE")) reactions.add(ROTATE);
			else if(substring.equalsIgnoreCase("EXTRACT")) reactions.add(EXTRACT);
			else if(substring.equalsIgnoreCase("STASH")) reactions.add(STASH);
			else if(substring.equalsIgnoreCase("STRIP")) reactions.add(STRIP);
			else if(substring.equalsIgnoreCase("EQUIP")) reactions.add(EQUIP);
			else if(substring.equalsIgnoreCase("ATTACK")) reactions.add(ATTACK);
			else if(substring.equalsIgnoreCase("HIT")) reactions.add(HIT);
			else if(substring.equalsIgnoreCase("DROP")) reactions.add(DROP);
			else if(substring.equalsIgnoreCase("CONSUME")) reactions.add(CONSUME);
			else if(substring.equalsIgnoreCase("DEAD")) reactions.add(DEAD);
			else if(substring.equalsIgnoreCase("HEAL")) reactions.add(HEAL);
			else if(substring.equalsIgnoreCase("DENIED")) reactions.add(DENIED);
			else if(substring.equalsIgnoreCase("RESPAWN")) reactions.add(RESPAWN);
			else if(substring.equalsIgnoreCase("CRAFTED")) reactions.add(CRAFTED);
			else if(substring.equalsIgnoreCase("MODIFY")) reactions.add(MODIFY);
			else if(substring.equalsIgnoreCase("RENAME")) reactions.add(RENAME);
			else if(substring.equalsIgnoreCase("COMPLETED")) reactions.add(COMPLETED);
			else if(substring.equalsIgnoreCase("STUCK")) reactions.add(STUCK);
			else if(substring.equalsIgnoreCase("PICKED")) reactions.add(PICKED);
			else if(substring.equalsIgnoreCase("RECIPES")) reactions.add(RECIPES);
		}

		return reactions;
	}
}
