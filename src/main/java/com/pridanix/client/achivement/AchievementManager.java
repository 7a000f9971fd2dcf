/*
 * Builds the achievement list from the achievements element of C.gameXML, feeds gameplay events to
 * each entry, and tracks which are done and which tip to show next. An entry may depend on the one
 * declared just before it, so XML order sets the unlock chain. event, load, resetTutorial and
 * resetAll each pick nextAchievement as the first incomplete tip, and they set changed whenever
 * the visible state may have moved. Progress persists in its own Preferences file, written by save
 * and read by load.
 */
package com.pridanix.client.achivement;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.XmlReader;
import com.renrevex.ge.Ge;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.tutorial.Helper;
import com.pridanix.types.Difficulty;
import com.pridanix.types.Reaction;

import java.util.ArrayList;

public class AchievementManager {
	static final String[] trees = {"DeadPineTree", "DeadTree", "AppleTree", "Palmtree", "PineTree", "DeadPalmTree", "VineTree", "DesertTree"};
	static final String[] animals = {"Puma", "Hog", "Wolf", "Rabbit", "Snake", "Alligator", "Bird"};
	static final String[] deadAnimals = {"DeadRabbit", "DeadPuma", "DeadSnake", "DeadWolf", "DeadAlligator", "DeadHog", "DeadBird"};
	
	public final ArrayList<Achievement> completed = new ArrayList<Achievement>();
	public final ArrayList<Achievement> achievements = new ArrayList<Achievement>();
	
	/**
	 * This initializer runs during construction, so Gdx.app must already exist; init, called from
	 * the constructor, likewise reads C.gameXML.
	 */
	private final Preferences preferences = Gdx.app.getPreferences(C.preferencesName+".achievements");
	
	public boolean changed;
	
	public Achievement nextAchievement;

	public AchievementManager() {
		init();
	}	
	
	private void init() {
		completed.clear();
		achievements.clear();
		
		XmlReader.Element achievementsEl = C.gameXML.getChildByName("achievements");
		for (int i = 0; i < achievementsEl.getChildCount(); i++) {
			XmlReader.Element achievementEl = achievementsEl.getChild(i);
			Achievement a = new Achievement();
			a.id = achievementEl.getAttribute("id");
			a.icon = achievementEl.getAttribute("icon", null);
			// A missing dnas attribute splits to an array holding one empty string, not to an
			// empty array.
			a.dnas = achievementEl.getAttribute("dnas", "").split(" ");
			a.amountRequired = achievementEl.getIntAttribute("amount", 1);
			
			
			String reaction = achievementEl.getAttribute("on", "None");
			if ("None".equals(reaction)) {
				a.expectedReaction = 0;
			} else {
				// Only the first parsed reaction is kept, and text that parses to none aborts
				// loading with an exception.
				ArrayList<Byte> reactions = Reaction.parseActions(reaction);
				if (reactions.isEmpty()) {
					throw new IllegalStateException("Invalid reaction value for attribute 'on=\""+reaction+"\"");
				}
				
				a.expectedReaction = reactions.get(0);
			}
			
			a.expectedDifficulty = Difficulty.parse(achievementEl.getAttribute("difficulty", "All"));
			a.type = Achievement.parseType(achievementEl.getAttribute("type", "Tutorial"));
			
			// Tutorials chain to their predecessor unless depend says otherwise, while other types
			// are independent by default.
			a.dependOnPrevious = achievementEl.getBooleanAttribute("depend", a.type == Achievement.TUTORIAL);
			
			XmlReader.Element helperEl = achievementEl.getChildByName("helper");
			if (helperEl != null) {
				a.helper = new Helper(Helper.parseAction(helperEl.getAttribute("action")), helperEl.getAttribute("dnas", "").split(" "));
			}
			
			add(a);
		}
	}

	private void add(Achievement a) {
		// The first entry has no predecessor, so depend has no effect on it.
		if (a.dependOnPrevious && !achievements.isEmpty()) {
			a.dependOn = achievements.get(achievements.size()-1);
		}
		achievements.add(a);
	}

	public void event(Entity player, int reaction, Entity target) {
		// Progress is tracked only for the local player, and only outside online sessions.
		if (C.session != null && C.session.isOnlineMode()) {
			return;
		}
		
		if (player != C.player) {
			return;
		}
		
		int size = achievements.size();
		for (int i = 0; i < size; i++) {
			Achievement a = achievements.get(i);
			
			if (a.complete) {
				continue;
			}
			
			// Entries behind an incomplete predecessor are skipped. Because complete is written at
			// the end of each iteration, one event that completes entry A can also complete the
			// entry after it that depends on A, within the same pass.
			if (a.dependOn != null) {
				if (!a.dependOn.complete) {
					a.complete = false;
					continue;
				}
			}
			
			boolean check = a.check(a, player, reaction, target);
			
			if (check) {
				if (nextAchievement == a) {
					nextAchievement = null;
				}
				
				completed.add(a);
				changed = true;
			} else if (nextAchievement == null && a.isTip()) {
				nextAchievement = a;
				changed = true;
			}

			a.complete  = check;
		}
	}

	public void load() {
		int size = achievements.size();
		nextAchievement = null;
		for (int i = 0; i < size; i++) {
			Achievement a = achievements.get(i);
			
			a.load(preferences);
			
			if (nextAchievement == null && !a.complete && a.isTip()) {
				nextAchievement = a;
			}
		}
		
		changed = true;
	}

	public void save() {
		int size = achievements.size();
		for (int i = 0; i < size; i++) {
			Achievement a = achievements.get(i);
			
			a.save(preferences);
		}
        
        preferences.flush();
        Ge.log.v("Achievements saved");
	}

	/**
	 * Saves current progress, rebuilds every entry fresh from XML, then restores only non-tip
	 * entries that are not chained to a tip. Tips and the entries depending on them restart at
	 * zero, and the final save overwrites their stored progress.
	 */
	public void resetTutorial() {
		C.settings.firstTimePlaying = true;
		C.settings.save();
		
		save();
		
		init();
		
		int size = achievements.size();
		nextAchievement = null;
		for (int i = 0; i < size; i++) {
			Achievement a = achievements.get(i);
			
			boolean dependOnTip = a.dependOn != null && a.dependOn.isTip();
			if (!a.isTip() && !dependOnTip) {
				a.complete = preferences.getBoolean(a.id, false);
				a.load(preferences);
			}

			if (nextAchievement == null && !a.complete && a.isTip()) {
				nextAchievement = a;
			}
		}
		
		save();
		changed = true;
		
		Ge.log.v("Tutorial reseted");
	}

	/**
	 * init clears every entry, save writes those blank states over the stored ones, and load reads
	 * them back to pick the first tip.
	 */
	public void resetAll() {
		C.settings.firstTimePlaying = true;
		C.settings.save();
		
		init();
		save();
		load();
		
		Ge.log.v("All achievements reseted");
	}
}
