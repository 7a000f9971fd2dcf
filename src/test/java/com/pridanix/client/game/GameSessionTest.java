/*
 * Starts a real CastawayServer in a second JVM whose working directory is a temporary copy of
 * "srv", drives it by writing console commands to its standard input, then joins it from the
 * client's join screen and from the in-game console. dedicatedServer runs once before the tests:
 * it picks a free port, adds two users, starts map1 and waits for the server's listening line in
 * the output that a reader thread collects; it also starts a ranking web server for the online
 * game list. stopServers kills the process and the web server afterwards. join and refused are
 * chained by the first test, each refused join returning to the main screen before the next
 * attempt.
 */
package com.pridanix.client.game;

import static com.pridanix.client.ClientTestSupport.*;
import static com.pridanix.client.game.HostedGameTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.pridanix.client.C;
import com.pridanix.client.game.screen.GameScreen;
import com.pridanix.client.game.screen.JoinGameScreen;
import com.pridanix.client.game.screen.MainScreen;
import com.pridanix.server.CastawayServer;
import com.pridanix.server.S;
import com.renrevex.ge.Ge;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ranking.RankingServer;

/** Joins a dedicated server (a CastawayServer process after `start`) from the join screen and the console. */
public class GameSessionTest {

	/**
	 * The folder and the copied server files are deleted once the class has run.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();
	static Process server;
	/**
	 * A StringBuffer, because the reader thread appends to it while the test thread searches it.
	 */
	static final StringBuffer output = new StringBuffer();
	static int port;
	static RankingServer web;

	/**
	 * Each command is one line on the server's standard input, flushed at once so the server reads
	 * it without waiting for more.
	 */
	static void command(String line) throws Exception {
		server.getOutputStream().write((line + "\n").getBytes(StandardCharsets.UTF_8));
		server.getOutputStream().flush();
	}

	@BeforeClass
	public static void dedicatedServer() throws Exception {
		// The server process runs in real time: it takes a new connection every five seconds.
		pace = 1000 / 30;
		Path dir = folder.getRoot().toPath();
		// Files.walk lists "srv" first and each directory before its entries, so folders are
		// created before the files in them; the relative paths keep the "srv" prefix, so the copy
		// lands under dir/srv.
		try (Stream<Path> files = Files.walk(Paths.get("srv"))) {
			for (Path file : (Iterable<Path>) files::iterator) {
				Files.copy(file, dir.resolve(file.toString()));
			}
		}
		// Binding to port 0 lets the system choose a free port; the probe closes at once so the
		// server can bind it.
		try (ServerSocket probe = new ServerSocket(0)) {
			port = probe.getLocalPort();
		}
		// The child runs the same java binary and class path as the test, with broadcast on
		// loopback; stderr is merged into stdout so the one reader thread sees both.
		server = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-Dpridanix.broadcast=127.0.0.1",
				"-cp", System.getProperty("java.class.path"), CastawayServer.class.getName()).directory(dir.toFile()).redirectErrorStream(true).start();
		InputStream in = server.getInputStream();
		new Thread(() -> {
			byte[] buffer = new byte[4096];
			try {
				// read blocks until bytes arrive and returns -1 at end of stream, which ends the
				// loop.
				for (int n; (n = in.read(buffer)) > 0;) {
					output.append(new String(buffer, 0, n, StandardCharsets.UTF_8));
				}
			} catch (Exception e) {
				// the process ended
			}
		}).start();
		command("user-add alice pw");
		command("user-add bob pw");
		// bob gets role 3, and the first test expects bob's join to be refused as banned.
		command("user-role bob 3");
		command("start map1 " + port);
		// Up to 600 checks 50 ms apart, about 30 seconds, for the server's listening line.
		for (int i = 0; i < 600 && output.indexOf("Server Listening on port " + port) < 0; i++) {
			Thread.sleep(50);
		}
		// The whole server output is the failure message, so a failed start shows why.
		assertTrue(output.toString(), output.indexOf("Server Listening on port " + port) >= 0);
		// Port 0 here as well; the test reads the real port through web.port().
		web = new RankingServer(0, Paths.get("stubs/ranking/www"));
	}

	@AfterClass
	public static void stopServers() {
		server.destroyForcibly();
		web.stop();
	}

	/**
	 * Collects text fields depth-first in child order; the join screen's fields are then used by
	 * index: 0 address, 1 user, 2 password.
	 */
	static List<TextField> fields(Group group, List<TextField> found) {
		for (Actor actor : group.getChildren()) {
			if (actor instanceof TextField) {
				found.add((TextField) actor);
			} else if (actor instanceof Group) {
				fields((Group) actor, found);
			}
		}
		return found;
	}

	/** Opens the join screen and joins with this user and password (the address is kept from before). */
	static void join(String user, String password) throws Exception {
		click("main.JoinGame");
		untilScreen(JoinGameScreen.class);
		List<TextField> fields = fields(stage().getRoot(), new ArrayList<>());
		fields.get(1).setText(user);
		fields.get(2).setText(password);
		click("join.Join");
	}

	/** A refused join shows the server's error on the loading screen. */
	static void refused(String error) throws Exception {
		// frames(1) after the error appears lets the loading screen update its labels before they
		// are searched.
		until(() -> C.session.lastError != null, 30);
		frames(1);
		assertTrue(shows(stage().getRoot(), Ge.translate(error)));
		click("loading.Cancel");
		untilScreen(MainScreen.class);
	}

	@Test
	public void joinScreenListsGamesRefusesAMissingFieldAndJoinsTheServer() throws Exception {
		start(false, "join");
		// Points the client's online game list at the local ranking server.
		C.webUrl = "http://127.0.0.1:" + web.port();
		untilScreen(MainScreen.class);
		click("main.JoinGame");
		untilScreen(JoinGameScreen.class);
		// the server found on the network, and the online list
		until(() -> shows(stage().getRoot(), "127.0.0.1") && shows(stage().getRoot(), "Local server"), 20);

		List<TextField> fields = fields(stage().getRoot(), new ArrayList<>());
		click(fields.get(0));
		type("127.0.0.1:" + port);
		click(fields.get(1));
		type("alice");
		// The password is still empty here, so the join is refused on the client: the password
		// field turns red, the screen stays and no session or messenger is made.
		click("join.Join");
		assertEquals(Color.RED, fields.get(2).getColor());
		assertTrue(C.game.getScreen() instanceof JoinGameScreen);
		assertTrue(C.session == null && C.messenger == null);
		click(fields.get(2));
		type("wrong");
		click("join.Join");
		// alice with password "wrong" is expected to be refused as an invalid user.
		refused("error.InvalidUser");
		join("bob", "pw");
		refused("error.Banned");
		join("alice", "pw");
		untilScreen(GameScreen.class);
		// Host, port and username are compared as one string, so a failure shows all three.
		assertEquals("127.0.0.1:" + port + " alice", C.session.host + ":" + C.session.port + " " + C.player.charState.username);
		assertTrue(C.console.log.toString().contains("Joined with player id " + C.playerId));
		// errors comes from ClientTestSupport and must stay empty through the whole run.
		assertEquals("[]", errors.toString());
	}

	@Test
	public void consoleJoinLeavesTheLocalGameForTheServer() throws Exception {
		newGame(true, "console");
		key(Keys.TAB);
		type("join 127.0.0.1 " + port + " carol pw\n");
		until(() -> C.game.getScreen() instanceof GameScreen && C.session.host != null, 30);
		// the local game was saved and stopped
		assertNull(S.world);
		assertEquals("carol", C.player.charState.username);
		assertTrue(C.console.log.toString().contains("Joined with player id " + C.playerId));
		assertEquals("[]", errors.toString());

		// A host that takes the connection but never answers the join gets it again after ten seconds.
		try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
			List<Socket> joins = new CopyOnWriteArrayList<>();
			new Thread(() -> {
				try {
					while (true) {
						Socket socket = silent.accept();
						// the join request
						socket.getInputStream().read();
						joins.add(socket);
					}
				} catch (Exception e) {
					// closed at the end
				}
			}).start();
			key(Keys.TAB);
			type("join 127.0.0.1 " + silent.getLocalPort() + " carol pw\n");
			// A second accepted connection means the client gave up waiting on the first and
			// reconnected.
			until(() -> joins.size() == 2, 30);
			assertTrue(C.console.log.toString().contains("Join timeout - reconnecting to 127.0.0.1:" + silent.getLocalPort()));
			// The sockets are closed here; closing the server socket at the end of the try makes
			// accept throw, which ends the accepting thread.
			for (Socket socket : joins) {
				socket.close();
			}
		}
	}
}
