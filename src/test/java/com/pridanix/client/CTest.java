package com.pridanix.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.pridanix.client.game.GameSettings;
import com.pridanix.client.ranking.ScoreManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;

public class CTest {

	@BeforeClass
	public static void headless() throws Exception {
		if (Gdx.app == null) {
			Path prefs = Files.createTempDirectory("prefs");
			HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
			config.preferencesDirectory = Paths.get(System.getProperty("user.home")).toAbsolutePath().relativize(prefs).toString();
			new HeadlessApplication(new ApplicationAdapter() {}, config);
		}
	}

	@Test
	public void finishedMissionCompletesTheLevelAndBecomesTheScore() {
		C.preferencesName = "c-test-" + System.nanoTime();
		C.settings = new GameSettings();
		C.settings.load();
		C.scoreManager = new ScoreManager();

		C.computeMissionScore("map2", 340.5f);

		assertEquals(340.5f, C.scoreManager.score, 0);
		C.settings = new GameSettings();
		C.settings.load();
		assertTrue(C.settings.isLevelCompleted("map2"));
		assertEquals(100, C.settings.getLevelProgress("map2"));
	}
}
