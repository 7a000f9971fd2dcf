/*
 * Plays the tutorial level through the menus: a new game at each difficulty followed by a level
 * reset, and a quit or window close that saves the player's position for the next play. quit
 * leaves through the options screen, chooseTutorialLevel selects map1 in the level chooser, and
 * continueTutorialLevel plays it. Positions come from the server-side entity's position state,
 * written as x:y.
 */
package com.pridanix.client.game.screen;

import static com.pridanix.client.ClientTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.math.MathUtils;
import com.pridanix.client.C;
import com.pridanix.client.level.Level;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;

import org.junit.Test;

public class SinglePlayerTest {

	/**
	 * Escape opens the options screen, whose Quit button returns to the main menu.
	 */
	static void quit() throws Exception {
		key(Keys.ESCAPE);
		untilScreen(OptionsScreen.class);
		click("options.Quit");
		untilScreen(MainScreen.class);
	}

	/** Start again after the first play: no intro, and the tutorial level is not preselected. */
	static Level chooseTutorialLevel() throws Exception {
		// The chooser must already be the screen right after the click, with no intro shown.
		click("main.StartGame");
		assertTrue(C.game.getScreen() instanceof LevelChooserScreen);
		click(find("level.map1").getParent());
		// The returned Level is the manager's own object, so its worldState reflects saves and
		// resets.
		return C.levelManager.get("map1");
	}

	@Test
	public void newGameAtEachDifficultyThenResetTheLevel() throws Exception {
		newGame(false, "difficulty");
		String[] difficulties = {"Easy", "Normal", "Hard"};
		// Difficulty indices 0, 1 and 2 stand for Easy, Normal and Hard and are compared directly
		// with the saved worldState.difficulty. The first pass uses the game newGame started.
		for (int difficulty = 0; difficulty < 3; difficulty++) {
			if (difficulty > 0) {
				click("levels.Difficulty." + difficulties[difficulty]);
				untilScreen(LoadScreen.class);
				untilScreen(GameScreen.class);
			}
			assertEquals(difficulty, S.world.worldState.difficulty);
			quit();
			Level level = chooseTutorialLevel();
			assertEquals(difficulty, level.worldState.difficulty);
			// Confirming the reset leaves the level with no world state, so the next pass starts a
			// fresh game.
			click("levels.Reset");
			click("levels.ConfirmReset");
			assertNull(level.worldState);
		}
		assertEquals("[]", errors.toString());
	}

	/** Walks a few steps: the first direction around the centred player that is not water. */
	static String walk() throws Exception {
		// Touches go 150 pixels from (512, 340) at 45 degree steps, i = 0 at (662, 340) and i = 2
		// at (512, 490), with 60 frames after each, and stop at the first one that moves the
		// player.
		String at = position();
		for (int i = 0; i < 8 && at.equals(position()); i++) {
			touch(512 + 150 * MathUtils.cosDeg(i * 45), 340 + 150 * MathUtils.sinDeg(i * 45));
			frames(60);
		}
		assertNotEquals(at, position());
		return position();
	}

	/**
	 * Reads the player from the server world, not the client, so it shows what was saved.
	 */
	static String position() {
		Entity player = S.world.entities.get(C.playerId);
		return player.positionState.x + ":" + player.positionState.y;
	}

	/**
	 * Play continues the saved state rather than starting a new game.
	 */
	static void continueTutorialLevel() throws Exception {
		chooseTutorialLevel();
		click("levels.Play");
		untilScreen(GameScreen.class);
	}

	@Test
	public void quitSavesAndTheLevelContinuesWhereItWas() throws Exception {
		newGame(false, "continue");
		key(Keys.ESCAPE);
		untilScreen(OptionsScreen.class);
		click("options.Resume");
		untilScreen(GameScreen.class);
		String at = walk();
		quit();
		continueTutorialLevel();
		assertEquals(at, position());

		// Closing the window in game saves too, and the level continues after a restart
		at = walk();
		// Stopping the client and starting it again with the same profile must keep the saved
		// position.
		stop();
		start(false, "continue");
		untilScreen(MainScreen.class);
		continueTutorialLevel();
		assertEquals(at, position());
		assertEquals("[]", errors.toString());
	}
}
