/*
 * Drives the client from start-up to the main menu under a named profile, then walks the menu
 * screens with clicks on translated keys and the Escape key. Each test begins with mainMenu, and
 * each step waits with untilScreen for the next screen before clicking on it. The checks cover
 * saved settings, reset tutorial and achievement progress, the credits link event, a high score
 * screen with no ranking service, and unlocking a premium level by buying. Several tests end by
 * returning to the main menu and comparing the errors collection with an empty list.
 */
package com.pridanix.client.game.screen;

import static com.pridanix.client.ClientTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.pridanix.client.C;
import com.pridanix.client.achivement.Achievement;
import com.pridanix.client.game.GameSettings;
import com.pridanix.client.game.assets.HudAssets;

import org.junit.Test;

public class MenuScreensTest {

	/**
	 * The debug flag and profile name go straight to start; the method returns only once the main
	 * menu is the current screen.
	 */
	static void mainMenu(boolean debug, String profile) throws Exception {
		start(debug, profile);
		untilScreen(MainScreen.class);
	}

	@Test
	public void splashLoadsEverythingThenShowsTheMainMenu() throws Exception {
		mainMenu(false, "splash");
		// Loading the levels from the splash screen flags map1 as the tutorial.
		assertTrue(C.levelManager.levels.get("map1").tutorial);
		assertEquals("[]", errors.toString());
	}

	@Test
	public void introPlaysOnFirstStartUntilTouched() throws Exception {
		mainMenu(false, "intro");
		click("main.StartGame");
		untilScreen(IntroScreen.class);
		// Sixty frames later the intro is still the screen, so it does not advance by itself.
		frames(60);
		assertTrue(C.game.getScreen() instanceof IntroScreen);
		click("intro.Story");
		untilScreen(LevelChooserScreen.class);
	}

	@Test
	public void optionsToggleSettingsAndResetProgress() throws Exception {
		mainMenu(false, "options");
		key(Keys.ESCAPE);
		untilScreen(OptionsScreen.class);
		click("options.Music");
		click("options.Sounds");
		click("options.Vibrate");
		// A freshly loaded GameSettings shows all three off, so the clicks were saved rather than
		// just changed in memory.
		GameSettings saved = new GameSettings();
		saved.load();
		assertFalse(saved.musicEnabled || saved.soundEnabled || saved.vibrate);

		// Progress is set as complete first so the reset has something visible to undo.
		C.settings.firstTimePlaying = false;
		for (Achievement a : C.achievements.achievements) {
			a.complete = true;
		}
		click("options.ResetTutorial");
		assertTrue(C.settings.firstTimePlaying);
		for (Achievement a : C.achievements.achievements) {
			// After a tutorial reset, only entries of type ACHIEVEMENT stay complete and every
			// other entry is cleared; the id names the failing one.
			assertEquals(a.id, a.type == Achievement.ACHIEVEMENT, a.complete);
		}
		// The reset button sits at the bottom of a scroll pane, so the pane is scrolled fully down
		// and one frame drawn before the click lands on it.
		ScrollPane achievements = find("options.ResetAchievements").firstAscendant(ScrollPane.class);
		achievements.setScrollPercentY(1);
		achievements.updateVisualScroll();
		frames(1);
		click("options.ResetAchievements");
		for (Achievement a : C.achievements.achievements) {
			assertFalse(a.id, a.complete);
		}
		click("options.Back");
		untilScreen(MainScreen.class);
	}

	@Test
	public void creditsOpenFromTheStudioButton() throws Exception {
		mainMenu(false, "credits");
		// The studio button has no text, so it is found by the texture region of its up drawable.
		for (Actor actor : stage().getActors()) {
			if (actor instanceof Button && ((Button) actor).getStyle().up instanceof TextureRegionDrawable
					&& ((TextureRegionDrawable) ((Button) actor).getStyle().up).getRegion() == HudAssets.buttonRenrevex) {
				click(actor);
			}
		}
		untilScreen(CreditsScreen.class);
		click("credits.VisitUs");
		// Visiting the site records exactly one onOpenSite event.
		assertEquals("[onOpenSite]", events.toString());
		click("credits.Back");
		untilScreen(MainScreen.class);
	}

	@Test
	public void highScoresWithoutRankingServiceShowNotConnected() throws Exception {
		mainMenu(false, "scores");
		click("main.Highscores");
		untilScreen(HighScoreScreen.class);
		// find throws an AssertionError while the key is not shown, so it is caught and counted as
		// not yet, and polling goes on for up to 20.
		until(() -> {
			try {
				return find("ranking.NotConnected") != null;
			} catch (AssertionError e) {
				return false;
			}
		}, 20);
		assertEquals("[]", errors.toString());
		click("options.Back");
		untilScreen(MainScreen.class);
	}

	@Test
	public void premiumLevelOpensTheUpgradeScreenAndBuyingUnlocksIt() throws Exception {
		// Starts in debug mode, where the main menu shows an Upgrade button.
		mainMenu(true, "upgrade");
		find("main.Upgrade");
		click("main.StartGame");
		untilScreen(IntroScreen.class);
		click("intro.Story");
		untilScreen(LevelChooserScreen.class);
		click(find("level.world").getParent());
		click("levels.Buy");
		untilScreen(UpgradeScreen.class);
		click("upgrade.Buy");
		// Buying sets C.comprado(), and the level chooser then offers the Hard difficulty.
		assertTrue(C.comprado());
		untilScreen(LevelChooserScreen.class);
		find("levels.Difficulty.Hard");
		key(Keys.ESCAPE);
		untilScreen(MainScreen.class);
		find("main.Highscores");
	}
}
