/*
 * Groups are single-bit flags that can be combined with OR. parseGroup builds such a mask from
 * space-separated words, and match tests two masks for any shared bit.
 */
package com.pridanix.types;

public class Group {
	public static final int NONE = 0;
	public static final int PLAYER = 0x1;
	public static final int MEAT = 0x2;
	public static final int VEGETABLE = 0x4;
	public static final int WOOD = 0x8;
	public static final int ROCK = 0x10;
	public static final int WATER = 0x20;
	public static final int CARNIVORE = 0x40;
	public static final int HERBIVORE = 0x80;
	public static final int FIRE = 0x100;
	public static final int METAL = 0x200;
	public static final int LEADER = 0x400;
	public static final int HOME = 0x800;
	public static final int STRUCTURE = 0x1000;
	public static final int ENEMY = 0x2000;
	public static final int NPC = 0x4000;
	public static final int HEALER = 0x8000;
	public static final int COLLECTABLE = 0x10000;

	/**
	 * Matching ignores case. Words are OR'd into one mask, so "Meat fire" gives 0x2|0x100 = 0x102.
	 * Repeated words add nothing new.
	 */
	public static int parseGroup(String string) {
		// Splits on single spaces only, so doubled spaces leave empty tokens, and those match no
		// group.
		String[] substrings = string.split(" ");
		int value = 0;

		for (int i = 0; i < substrings.length; i++) {
			String word = substrings[i];

			// Unknown words are skipped silently as long as some word matches: "meat banana"
			// returns 0x2 without an error.
			if(word.equalsIgnoreCase("player")) value |= PLAYER;
			else if(word.equalsIgnoreCase("meat")) value |= MEAT;
			else if(word.equalsIgnoreCase("vegetable")) value |= VEGETABLE;
			else if(word.equalsIgnoreCase("wood")) value |= WOOD;
			else if(word.equalsIgnoreCase("rock")) value |= ROCK;
			else if(word.equalsIgnoreCase("water")) value |= WATER;
			else if(word.equalsIgnoreCase("carnivore")) value |= CARNIVORE;
			else if(word.equalsIgnoreCase("herbivore")) value |= HERBIVORE;
			else if(word.equalsIgnoreCase("fire")) value |= FIRE;
			else if(word.equalsIgnoreCase("metal")) value |= METAL;
			else if(word.equalsIgnoreCase("leader")) value |= LEADER;
			else if(word.equalsIgnoreCase("home")) value |= HOME;
			else if(word.equalsIgnoreCase("structure")) value |= STRUCTURE;
			else if(word.equalsIgnoreCase("enemy")) value |= ENEMY;
			else if(word.equalsIgnoreCase("npc")) value |= NPC;
			else if(word.equalsIgnoreCase("healer")) value |= HEALER;
			else if(word.equalsIgnoreCase("collectable")) value |= COLLECTABLE;
		}

		// "" splits into one empty token, so it throws. " " splits into no tokens, so it returns 0
		// (NONE).
		if(substrings.length>0&&value==0) throw new IllegalStateException(string+" is not a valid group.");

		return value;
	}

	public static boolean match(int a, int b) {
		// True when the masks share any bit: match(MEAT|FIRE, FIRE) is 0x100 > 0, so true. A NONE
		// argument always gives false.
		return (a&b)>0;
	}
}
