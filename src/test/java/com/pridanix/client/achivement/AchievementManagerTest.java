/*
 * Tests AchievementManager against a three-entry achievement list parsed into C.gameXML, with
 * fresh preferences for each test. Each test sends events through manager.event, using the local
 * player or another entity as the source. It then checks completion, amountCollected,
 * nextAchievement, the completed list, and a save, load and resetTutorial round trip.
 */
package com.pridanix.client.achivement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.XmlReader;
import com.pridanix.api.dna.Dna;
import com.pridanix.client.C;
import com.pridanix.client.ClientTestSupport;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.GameSettings;
import com.pridanix.client.game.tutorial.Helper;
import com.pridanix.types.Reaction;


import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class AchievementManagerTest {

	private AchievementManager manager;
	private Achievement pick, craft, hunter;

	/**
	 * Runs once for the class because every test loads and saves preferences, and those need a
	 * libGDX backend with its preferences in the temporary user home.
	 */
	@BeforeClass
	public static void headless() throws Exception {
		ClientTestSupport.headless();
	}

	@Before
	public void manager() {
		// A new preferences name per test starts each test with empty saved progress, so one
		// test's save never shows up in another test's load.
		C.preferencesName = "achievements-test-" + System.nanoTime();
		C.session = null;
		C.player = new Entity();
		C.settings = new GameSettings();
		C.settings.load();
		// The order here matters: the fields below take the achievements by index 0, 1 and 2, so
		// reordering this XML changes which achievement each field names.
		C.gameXML = new XmlReader().parse("<game><achievements>"
				+ "<achievement id='tut.pick' on='pick' dnas='Stick'><helper action='pick' dnas='Stick'/></achievement>"
				+ "<achievement id='tut.craft' on='crafted' dnas='Axe'/>"
				+ "<achievement id='hunter' type='achievement' on='dead' dnas='Rabbit' amount='3'/>"
				+ "</achievements></game>");
		manager = new AchievementManager();
		pick = manager.achievements.get(0);
		craft = manager.achievements.get(1);
		hunter = manager.achievements.get(2);
	}

	/**
	 * Only the DNA name is set, and the on/dnas rules in the XML are matched against it.
	 */
	private static Entity target(String name) {
		Entity entity = new Entity();
		entity.dna = new Dna();
		entity.dna.name = name;
		return entity;
	}

	@Test
	public void tutorialStepWaitsForTheStepBeforeIt() {
		assertEquals(Helper.PICK, pick.helper.action);

		// The test expects crafting the Axe before the pick step to be ignored: craft stays
		// incomplete and pick stays the next achievement.
		manager.event(C.player, Reaction.CRAFTED, target("Axe"));
		assertFalse(craft.complete);
		assertSame(pick, manager.nextAchievement);

		// The lower-case "stick" still completes the step declared with dnas='Stick', so the test
		// expects the name match to ignore case.
		manager.event(C.player, Reaction.PICK, target("stick"));
		assertTrue(pick.complete);
		assertSame(craft, manager.nextAchievement);

		manager.event(C.player, Reaction.CRAFTED, target("Axe"));
		assertTrue(craft.complete);
		assertEquals(2, manager.completed.size());
	}

	@Test
	public void achievementCountsOnlyTheLocalPlayersTargetsUntilTheAmount() {
		// Of these four events only two count: the Rabbit deaths with C.player as the source.
		// Player2's Rabbit and the player's Wolf are both skipped, which leaves 2 of 3. The fifth
		// event makes it 3.
		manager.event(C.player, Reaction.DEAD, target("Rabbit"));
		manager.event(target("Player2"), Reaction.DEAD, target("Rabbit"));
		manager.event(C.player, Reaction.DEAD, target("Wolf"));
		manager.event(C.player, Reaction.DEAD, target("Rabbit"));
		assertFalse(hunter.complete);
		assertEquals(2, hunter.amountCollected);

		manager.event(C.player, Reaction.DEAD, target("Rabbit"));
		assertTrue(hunter.complete);
	}

	@Test
	public void resetTutorialKeepsSavedAchievementProgress() {
		manager.event(C.player, Reaction.PICK, target("Stick"));
		manager.event(C.player, Reaction.DEAD, target("Rabbit"));
		manager.save();

		// The new manager reads the same preferences name, so it sees what save just wrote.
		AchievementManager loaded = new AchievementManager();
		loaded.load();
		assertTrue(loaded.achievements.get(0).complete);
		assertEquals(1, loaded.achievements.get(2).amountCollected);
		assertSame(loaded.achievements.get(1), loaded.nextAchievement);

		// The test expects resetTutorial to clear only the tutorial step. The hunter count stays
		// at 1, the pick step becomes next again, and settings go back to a first play.
		loaded.resetTutorial();
		assertFalse(loaded.achievements.get(0).complete);
		assertEquals(1, loaded.achievements.get(2).amountCollected);
		assertSame(loaded.achievements.get(0), loaded.nextAchievement);
		assertTrue(C.settings.firstTimePlaying);
	}
}
