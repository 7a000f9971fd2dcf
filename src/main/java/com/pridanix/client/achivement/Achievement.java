/*
 * Holds one tutorial, tip or achievement goal and decides whether a game event satisfies it. check
 * filters by difficulty and reaction, then matches the event target against dnas, counting
 * progress in amountCollected until amountRequired is reached. For PICK tips it instead recounts
 * the target plus the player's inventory. Completion and progress persist in Preferences under the
 * keys id and id + ".amount", and icon() resolves an image from icon or from the first dna.
 */
package com.pridanix.client.achivement;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.pridanix.DnaMap;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.tutorial.Helper;
import com.pridanix.types.Difficulty;
import com.pridanix.types.Reaction;

public class Achievement {
	public static final byte TUTORIAL = 0;
	public static final byte TIP = 1;
	public static final byte ACHIEVEMENT = 2;
	
	public String id;
	public byte expectedReaction;
	public byte expectedDifficulty;
	public String[] dnas;
	public byte type;
	public String icon;
	public boolean complete;
	public Helper helper;
	public int amountRequired = 1;
	public boolean dependOnPrevious = false;
	public Achievement dependOn;
	public int amountCollected = 0;

	/**
	 * Uses the explicit icon name when set, otherwise the first dna name, and returns null when
	 * neither exists.
	 */
	public TextureRegion icon() {
		
		if (icon == null) {
			if (dnas != null && dnas.length > 0) {
				return C.context.getEntityIcon(DnaMap.get(dnas[0]));
			}
			
			return null;
		} else {
			return C.context.getEntityIcon(DnaMap.get(icon));
		}
	}
	
	public boolean check(Achievement self, Entity player, int reaction, Entity target) {
		boolean result = false;
		
		// An expectedDifficulty of All turns off the difficulty filter.
		if (expectedDifficulty != Difficulty.All) {
			if (C.vision.worldState.difficulty != expectedDifficulty) {
				return result;
			}
		}
		
		// An expectedReaction of 0 means any event completes the goal once the difficulty filter
		// has passed.
		if (expectedReaction == 0) {
			result = true;
		} else if (reaction == expectedReaction) {
			if (dnas == null || dnas.length == 0) {
				result = true;
			} else {
				// Check any
				for (int i = 0; i < dnas.length; i++) {
					if (target != null && target.dna != null && dnas[i].equalsIgnoreCase(target.dna.name)) {
						// Progress accumulates across calls: with amountRequired 3 and dnas
						// {"Wolf"}, the third matching event whose target is a Wolf returns true.
						// A dna listed twice counts twice for the same event.
						amountCollected++;
						if (amountCollected >= amountRequired) {
							return true;
						}
					}
				}
				
				if (type != ACHIEVEMENT) {
					// Check any in inventory
					if (expectedReaction == Reaction.PICK) {
						// For PICK tips the count is rebuilt from zero on each call, as the target
						// plus every inventory item whose dna matches. For example, two matching
						// items held plus the picked one gives 3.
						amountCollected = 0;
						if (target != null && target.dna != null && hasDna(target)) {
							amountCollected++;
						}
						
						for (Entity item: C.player.inventory.items) {
							if (hasDna(item)) {
								amountCollected++;
							}
						}
						
						if (amountCollected >= amountRequired) {
							return true;
						}
					}
				}
			}
		}
			
		return result;
	}
	
	public void save(Preferences preferences) {
        // Both keys derive from id, so ids must be unique within the preferences file or entries
        // overwrite each other.
        preferences.putBoolean(id, complete);
        preferences.putInteger(id+".amount", amountCollected);
	}

	public void load(Preferences preferences) {
		complete = preferences.getBoolean(id, false);
        amountCollected = preferences.getInteger(id+".amount", 0);
	}
	
	private boolean hasDna(Entity item) {
		boolean result = false;
		
		if (item == null || item.dna == null) {
			return result; 
		}
		
		for (int i = 0; i < dnas.length; i++) {
			if (dnas[i].equalsIgnoreCase(item.dnaState.dna.name)) {
				return true;
			}
		}
		
		return result;
	}

	public boolean isTip() {
		// Tutorials count as tips too; only ACHIEVEMENT returns false.
		return type != ACHIEVEMENT;
	}

	public static byte parseType(String type) {
		// Matching is case-insensitive, and null or unrecognised text falls back to TUTORIAL.
		byte result = TUTORIAL;
		
		if ("tip".equalsIgnoreCase(type)) {
			result = TIP;
		} else if ("tutorial".equalsIgnoreCase(type)) {
			result = TUTORIAL;
		} else if ("achievement".equalsIgnoreCase(type)) {
			result = ACHIEVEMENT;
		}
		
		return result;
	}
}
