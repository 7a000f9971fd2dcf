package com.pridanix.client;

import com.badlogic.gdx.Game;
import com.pridanix.client.game.assets.FrameBuffers;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.client.game.assets.TerrainAssets;
import com.pridanix.client.game.screen.SplashScreen;
import com.pridanix.client.level.DefaultLevelDecorator;
import com.pridanix.client.level.WavesStatsGenerator;
import com.pridanix.client.ranking.Renrevex;
import com.pridanix.client.sound.Sounds;
import com.pridanix.client.util.HudUtils;
import com.pridanix.server.S;

/**
 * The libGDX application. The launcher fills C's flags and events; create sets the rest up and
 * opens the splash screen, which loads everything else.
 */
public class AfterlifeApplication extends Game {

	@Override
	public void create() {
		if (C.preferencesName == null) {
			C.preferencesName = "pridanix";
		}
		// DNA and map templates are read from the shared server folder, saved worlds and users
		// go to the writable external folder.
		S.directoryInternal = "srv/";
		S.directoryData = System.getProperty("pridanix.data", "." + C.preferencesName + "/");
		C.levelDecorator = new DefaultLevelDecorator();
		S.levelStatsGenerator = new WavesStatsGenerator();

		Renrevex.init(System.getProperty("pridanix.ranking.key", ""),
				System.getProperty("pridanix.ranking.url", "http://127.0.0.1:8080"));

		HudUtils.init();

		setScreen(new SplashScreen());
	}

	@Override
	public void pause() {
		super.pause();
		if (C.achievements != null) {
			C.achievements.save();
		}
		Sounds.pauseMusic();
		Sounds.pause();
	}

	@Override
	public void resume() {
		super.resume();
		Sounds.resumeMusic();
	}

	@Override
	public void dispose() {
		C.stopDiscovery();
		if (C.session != null) {
			C.stopSession(false);
		}
		// After the session: leaving a local game switches to the main menu, hiding the screen.
		super.dispose();
		Sounds.dispose();
		FrameBuffers.dispose();
		TerrainAssets.dispose();
		HudAssets.dispose();
	}
}
