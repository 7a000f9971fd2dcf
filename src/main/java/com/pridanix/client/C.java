package com.pridanix.client;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.XmlReader;
import com.renrevex.ge.Ge;
import com.renrevex.ge.discovery.DiscoveryClient;
import com.renrevex.ge.messenger.Messenger;
import com.pridanix.client.achivement.AchievementManager;
import com.pridanix.client.console.Console;
import com.pridanix.client.entity.Entities;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.Environment;
import com.pridanix.client.game.GameContext;
import com.pridanix.client.game.GameManager;
import com.pridanix.client.game.GameSession;
import com.pridanix.client.game.GameSettings;
import com.pridanix.client.game.Vision;
import com.pridanix.client.game.assets.EntityAssets;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.client.game.assets.TerrainAssets;
import com.pridanix.client.game.hud.Hud;
import com.pridanix.client.game.light.LightMap;
import com.pridanix.client.game.renderer.Terrain;
import com.pridanix.client.game.screen.GameScreen;
import com.pridanix.client.game.screen.LoadScreen;
import com.pridanix.client.game.screen.MainScreen;
import com.pridanix.client.game.screen.OptionsScreen;
import com.pridanix.client.level.LevelManager;
import com.pridanix.client.particle.Particles;
import com.pridanix.client.ranking.ScoreManager;
import com.pridanix.types.Constants;

import java.io.IOException;

/**
 * Static hub of the client: launch flags, the running session and the game state shared by
 * screens, HUD, dispatchers and controllers.
 */
public class C {
	public static boolean debug;
	public static boolean comprado;
	public static boolean highDefinition;
	public static boolean paused;
	public static boolean userPresent = true;
	public static boolean showTutorial;

	public static Console console;
	public static Events events;
	public static AfterlifeApplication game;
	public static GameScreen gameScreen;
	public static Hud hud;

	public static Messenger messenger;
	public static GameSession session;
	public static GameManager gameManager;
	public static GameSettings settings;
	public static ScoreManager scoreManager;
	public static AchievementManager achievements;
	public static LevelManager levelManager;
	public static LevelManager.LevelDecorator levelDecorator;
	public static XmlReader.Element gameXML;
	public static String preferencesName;
	/** Where the online server list and the message of the day are read from. */
	public static String webUrl = System.getProperty("pridanix.web", "http://127.0.0.1:8080");
	public static DiscoveryClient discoveryClient;

	public static Vision vision;
	public static Entities entities;
	public static LightMap lights;
	public static Particles particles;
	public static Environment environment;
	public static Terrain terrain;
	public static GameContext context;

	public static Entity player;
	public static Entity selected;
	public static Entity viewing;
	public static Entity crafterSelected;
	public static Entity crafting;

	public static int playerId = -1;
	public static int userId = -1;
	public static int worldSize;

	public static final Vector2 cameraPosition = new Vector2();
	public static final Vector2 playerDestination = new Vector2();
	public static float cameraShakeTimer;

	/**
	 * Squared distance from the camera inside which entities count as near. GameScreen sets it
	 * from the zoom every frame.
	 */
	public static float LOCAL_VISION_RANGE2 = 15 * 15;

	private C() {
	}

	public static boolean comprado() {
		return comprado;
	}

	public static void initGameXML() {
		gameXML = new XmlReader().parse(internal("data/game.xml"));
	}

	public static FileHandle internal(String path) {
		return Gdx.files.internal(path);
	}

	/**
	 * Disposes the object when it is Disposable and returns null, so a field is cleared with
	 * field = C.dispose(field).
	 */
	public static <T> T dispose(T disposable) {
		if (disposable instanceof Disposable) {
			((Disposable) disposable).dispose();
		}
		return null;
	}

	/**
	 * Only the target arrow follows here; the move itself is sent by the caller.
	 */
	public static void movePlayer(float x, float y) {
		playerDestination.set(x, y);
	}

	/**
	 * A null host plays the local world through GameManager; otherwise the session connects to
	 * host:port. Loading continues on LoadScreen.
	 */
	public static void startSession(String host, int port, String user, String password) {
		session = new GameSession();
		session.host = host;
		session.port = port;
		session.user = user;
		session.password = password;
		userId = -1;
		paused = false;
		// The new game's HUD shows the current tutorial tip again.
		achievements.changed = true;
		game.setScreen(new LoadScreen());
	}

	/**
	 * Ends the connection and frees the game state. The session object stays, inactive, so a
	 * reload can resume it.
	 */
	public static void stopSession(boolean save) {
		if (session != null) {
			session.active = false;
		}
		if (messenger != null) {
			messenger.close();
			messenger = null;
		}
		if (gameManager != null) {
			if (save) {
				gameManager.save();
			}
			gameManager.stop();
		}
		if (save && achievements != null) {
			achievements.save();
		}
		if (gameScreen != null) {
			gameScreen.dispose();
			gameScreen = null;
		}
		player = null;
		selected = null;
		viewing = null;
		crafterSelected = null;
		crafting = null;
		userId = -1;
		paused = false;
	}

	public static void resumeSession() {
		game.setScreen(gameScreen);
	}

	public static void backToMainMenu() {
		game.setScreen(new MainScreen());
	}

	public static void options() {
		game.setScreen(new OptionsScreen());
	}

	public static boolean isOnlineMode() {
		return session != null && session.isOnlineMode();
	}

	public static void updateQualityMode() {
		HudAssets.updateQuality(settings.lowEndMode);
		EntityAssets.updateQuality(settings.lowEndMode);
		TerrainAssets.updateQuality(settings.lowEndMode);
	}

	/**
	 * A finished mission marks its level complete, and its total becomes the score that
	 * HighScoreScreen shows and submits.
	 */
	public static void computeMissionScore(String world, float total) {
		settings.setLevelProgress(world, 100);
		settings.setLevelCompleted(world, true);
		scoreManager.score = total;
	}

	public static void startDiscovery() {
		stopDiscovery();
		DiscoveryClient client = new DiscoveryClient();
		try {
			client.init(Constants.DISCOVERY_PORT);
			new Thread(client, "Discovery").start();
			discoveryClient = client;
		} catch (IOException e) {
			Ge.log.e("Unable to start discovery", e);
		}
	}

	public static void stopDiscovery() {
		if (discoveryClient != null) {
			discoveryClient.stop();
			discoveryClient = null;
		}
	}
}
