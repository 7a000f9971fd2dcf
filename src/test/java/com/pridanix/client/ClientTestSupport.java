package com.pridanix.client;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.renrevex.ge.Ge;
import com.pridanix.client.command.MkCommand;
import com.pridanix.client.console.Console;
import com.pridanix.client.files.GdxFiles;
import com.pridanix.client.game.screen.BaseScreen;
import com.pridanix.client.game.screen.GameScreen;
import com.pridanix.client.game.screen.IntroScreen;
import com.pridanix.client.game.screen.LevelChooserScreen;
import com.pridanix.client.game.screen.MainScreen;

import java.lang.reflect.Array;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.Buffer;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/**
 * Headless client for tests. start(debug, profile) sets C up as the launchers do (debug: the debug
 * launcher, unbought, with mk; otherwise the desktop one, bought) and creates AfterlifeApplication
 * over libGDX's headless backend with a GL20 stand-in; frames are rendered on the test thread.
 * A profile is a preferences name and data folder under a temporary user home: the same profile
 * again continues its saved levels, a new one is a first play.
 */
public class ClientTestSupport {
	public static final float DELTA = 1 / 30f;
	/** Events the client called, by method name; onDeviceError messages go to errors. */
	public static final List<String> events = new ArrayList<>();
	public static final List<String> errors = new ArrayList<>();
	public static Path home;
	/** Milliseconds each frame of until() waits; 1000 / 30 makes game time follow real time. */
	public static long pace = 2;
	static InputProcessor processor;
	static boolean justTouched;
	static final Vector2 pointer = new Vector2();

	/** libGDX with no game yet, its user home and preferences in a temporary folder. */
	public static void headless() throws IOException {
		if (home == null) {
			home = Files.createTempDirectory("pridanix-home");
			System.setProperty("user.home", home.toString());
			// No ranking or web service unless a test names one: a closed port on this machine
			System.setProperty("pridanix.ranking.url", System.getProperty("pridanix.ranking.url", "http://127.0.0.1:1"));
			HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
			config.updatesPerSecond = 1;
			config.preferencesDirectory = relative(home.resolve("prefs"));
			new HeadlessApplication(new ApplicationAdapter() {}, config);
		}
	}

	public static void start(boolean debug, String profile) throws Exception {
		if (Gdx.gl20 == null) {
			headless();
			Gdx.gl = Gdx.gl20 = stub(GL20.class);
			Gdx.input = stub(Input.class);
			Gdx.graphics = new MockGraphics() {
				public int getWidth() { return 1024; }
				public int getHeight() { return 680; }
				public float getDeltaTime() { return DELTA; }
				public GL20 getGL20() { return Gdx.gl20; }
			};
		} else if (C.game != null) {
			stop();
		}
		events.clear();
		errors.clear();
		System.setProperty("pridanix.data", relative(home.resolve(profile)) + "/");
		C.preferencesName = profile;
		C.webUrl = System.getProperty("pridanix.web", "http://127.0.0.1:1");

		// As ZombieRaidersDesktop and PridanixClientDebug do
		Ge.files = new GdxFiles();
		Ge.commander = new ClientCommander();
		if (debug) {
			Ge.commander.addCommand("mk", new MkCommand());
		}
		Locale.setDefault(new Locale("en"));
		C.debug = debug;
		C.comprado = !debug;
		C.highDefinition = true;
		C.console = new Console();
		Ge.log = C.console;
		C.events = (Events) Proxy.newProxyInstance(Events.class.getClassLoader(), new Class<?>[] {Events.class}, (p, m, a) -> {
			events.add(m.getName());
			if (m.getName().equals("onUpgrade")) {
				C.comprado = true;
				if (a[0] != null) {
					((Runnable) a[0]).run();
				}
			} else if (m.getName().equals("onDeviceError")) {
				errors.add((String) a[0]);
			}
			return null;
		});
		C.game = new AfterlifeApplication();
		C.game.create();
	}

	/** Closes the application as the window does on exit. */
	public static void stop() {
		C.game.pause();
		C.game.dispose();
		C.game = null;
	}

	public static void frames(int n) {
		for (int i = 0; i < n; i++) {
			C.game.render();
			justTouched = false;
		}
	}

	/** Renders frames until the condition holds (world generation and start run on threads). */
	public static void until(BooleanSupplier condition, float seconds) throws InterruptedException {
		long end = System.currentTimeMillis() + (long) (seconds * 1000);
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end || !errors.isEmpty()) {
				throw new AssertionError("Timed out on " + C.game.getScreen() + ", errors " + errors);
			}
			frames(1);
			Thread.sleep(pace);
		}
	}

	/**
	 * A first play as a user makes it: main menu, Start, the intro, then a new Easy game on the
	 * preselected tutorial level; returns on the game screen.
	 */
	public static void newGame(boolean debug, String profile) throws Exception {
		start(debug, profile);
		untilScreen(MainScreen.class);
		click("main.StartGame");
		untilScreen(IntroScreen.class);
		click("intro.Story");
		untilScreen(LevelChooserScreen.class);
		click("levels.Difficulty.Easy");
		untilScreen(GameScreen.class);
	}

	/** Renders until that screen is shown, then 10 frames more so it has laid out and slid in. */
	public static void untilScreen(Class<?> screen) throws InterruptedException {
		until(() -> screen.isInstance(C.game.getScreen()), 60);
		frames(10);
	}

	public static Stage stage() {
		return C.game.getScreen() instanceof BaseScreen ? ((BaseScreen) C.game.getScreen()).stage : C.gameScreen.stage;
	}

	/** The actor showing this text (a translation key or plain text) on the current stage. */
	public static Actor find(String text) {
		Actor found = find(stage().getRoot(), Ge.translate(text));
		if (found == null) {
			throw new AssertionError("No '" + text + "' on " + C.game.getScreen());
		}
		return found;
	}

	private static Actor find(Actor actor, String text) {
		if (actor instanceof TextButton && text.equals(((TextButton) actor).getText().toString())
				|| actor instanceof Label && text.equals(((Label) actor).getText().toString())) {
			return actor;
		}
		if (actor instanceof Group) {
			for (Actor child : ((Group) actor).getChildren()) {
				Actor found = find(child, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Touches this screen point through the screen's input processor, as a mouse click, and waits 10 frames. */
	public static void touch(float x, float y) {
		pointer.set(x, y);
		justTouched = true;
		processor.touchDown((int) x, (int) y, 0, 0);
		processor.touchUp((int) x, (int) y, 0, 0);
		frames(10);
	}

	public static void click(Actor actor) {
		Vector2 centre = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
		actor.getStage().stageToScreenCoordinates(centre);
		touch(centre.x, centre.y);
	}

	public static void click(String text) {
		click(find(text));
	}

	/** Presses at one screen point, drags to the other and releases there, as a mouse drag. */
	public static void drag(float x, float y, float toX, float toY) {
		pointer.set(x, y);
		processor.touchDown((int) x, (int) y, 0, 0);
		pointer.set(toX, toY);
		processor.touchDragged((int) toX, (int) toY, 0);
		frames(1);
		processor.touchUp((int) toX, (int) toY, 0, 0);
		frames(10);
	}

	public static void key(int keycode) {
		processor.keyDown(keycode);
		processor.keyUp(keycode);
		frames(1);
	}

	/** Types as on a keyboard: each character's key goes down, types it and comes up. */
	public static void type(String text) {
		for (char c : text.toCharArray()) {
			int keycode = c == '\n' ? Keys.ENTER : c == ' ' ? Keys.SPACE : Keys.valueOf(String.valueOf(c).toUpperCase());
			processor.keyDown(keycode);
			processor.keyTyped(c);
			processor.keyUp(keycode);
		}
		frames(1);
	}

	static String relative(Path path) {
		return Paths.get(HeadlessFiles.externalPath).toAbsolutePath().relativize(path.toAbsolutePath()).toString();
	}

	/**
	 * Answers defaults; GL status queries succeed, gen and create calls give new ids, and Input
	 * keeps the processor and the pointer.
	 */
	@SuppressWarnings("unchecked")
	static <T> T stub(Class<T> type) {
		int[] ids = {0};
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
			String name = m.getName();
			Class<?> r = m.getReturnType();
			if (name.equals("setInputProcessor")) {
				processor = (InputProcessor) a[0];
			} else if (name.equals("getInputProcessor")) {
				return processor;
			} else if (name.equals("justTouched")) {
				return justTouched;
			} else if (name.equals("getX")) {
				return (int) pointer.x;
			} else if (name.equals("getY")) {
				return (int) pointer.y;
			} else if (name.equals("glCheckFramebufferStatus")) {
				return GL20.GL_FRAMEBUFFER_COMPLETE;
			} else if (name.startsWith("glGen") || name.startsWith("glCreate")) {
				if (r == int.class) {
					return ++ids[0];
				}
				for (int i = 0; a.length == 2 && i < (int) a[0]; i++) {
					((IntBuffer) a[1]).put(((Buffer) a[1]).position() + i, ++ids[0]);
				}
			} else if (name.matches("glGet(Shader|Program)iv") && ((int) a[1] == GL20.GL_COMPILE_STATUS || (int) a[1] == GL20.GL_LINK_STATUS)) {
				((IntBuffer) a[2]).put(((Buffer) a[2]).position(), 1);
			}
			if (r == String.class) {
				return "";
			}
			return r == void.class || !r.isPrimitive() ? null : Array.get(Array.newInstance(r, 1), 0);
		});
	}
}
