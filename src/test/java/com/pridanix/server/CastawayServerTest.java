/*
 * Runs the server's main class in a child JVM inside a temporary directory and types console lines
 * on its stdin. A background thread reads its merged stdout and stderr into a shared buffer. Each
 * wait consumes that buffer up to the text it matched, so a later wait cannot match older output.
 * The tests cover compile with default settings, a long console session that ends in exit and
 * leaves saved files, CPU use after stdin closes, and an in-process build while the game loop is
 * busy.
 */
package com.pridanix.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.renrevex.ge.Ge;

/** The server program as an operator runs it: compile, then a console session on stdin. */
public class CastawayServerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * A StringBuffer, because the reader thread appends to it while the test thread searches and
	 * deletes from it.
	 */
	private final StringBuffer output = new StringBuffer();
	private Process process;

	@After
	public void endProcess() {
		if (process != null) {
			process.destroyForcibly();
		}
	}

	private Process run(File dir, String... args) throws IOException {
		// The first five slots hold the java executable, the broadcast property, -cp, the class
		// path and the main class. Caller arguments follow from index 5.
		String[] command = new String[5 + args.length];
		command[0] = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		// Pins the child's broadcast address to an address in the loopback range.
		command[1] = "-Dpridanix.broadcast=127.255.255.255";
		command[2] = "-cp";
		command[3] = System.getProperty("java.class.path");
		command[4] = CastawayServer.class.getName();
		System.arraycopy(args, 0, command, 5, args.length);
		// One merged stream lets a single reader see all output. The working directory makes
		// relative paths such as srv/ resolve inside the temporary folder.
		process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
		final InputStream in = process.getInputStream();
		// Drains the child's output until read returns 0 or -1, so the child does not block on a
		// full pipe.
		new Thread() {
			public void run() {
				byte[] buffer = new byte[4096];
				try {
					for (int n; (n = in.read(buffer)) > 0;) {
						output.append(new String(buffer, 0, n, StandardCharsets.UTF_8));
					}
				} catch (IOException e) {
					// process ended
				}
			}
		}.start();
		return process;
	}

	private void type(String line, String expected) throws Exception {
		send(line);
		await(expected);
	}

	private void send(String line) throws IOException {
		OutputStream in = process.getOutputStream();
		// The newline ends the console line, and flush pushes it to the child at once.
		in.write((line + "\n").getBytes(StandardCharsets.UTF_8));
		in.flush();
	}

	/** Once the game loop has stopped, saved the world and let it go (autosaves print the same). */
	private void awaitStopped() throws Exception {
		// Sends "ts 1" every 100 ms, for up to 100 tries, until the console answers that no game
		// is running. Polling with a game command detects the stop itself rather than a save
		// message.
		for (int i = 0; i < 100 && output.indexOf("Start game before calling this") < 0; i++) {
			send("ts 1");
			Thread.sleep(100);
		}
		// The loop above only polls, while this call asserts the reply and consumes it, with up to
		// about 20 s more.
		await("Start game before calling this");
	}

	private void await(String expected) throws InterruptedException {
		// Checks every 50 ms for up to 400 tries, which is about 20 seconds.
		for (int i = 0; i < 400 && output.indexOf(expected) < 0; i++) {
			Thread.sleep(50);
		}
		assertTrue("missing: " + expected + "\n" + output, output.indexOf(expected) >= 0);
		// Deletes everything through the match so the next wait sees only later output. For
		// example, after "User added: bob" matches, the role reply must be new text.
		output.delete(0, output.indexOf(expected) + expected.length());
	}

	private static void copy(Path from, Path to) throws IOException {
		try (Stream<Path> files = Files.walk(from)) {
			for (Path path : (Iterable<Path>) files::iterator) {
				// The relative part is resolved as a string under the target root.
				Path target = to.resolve(from.relativize(path).toString());
				// Files.walk yields a directory before its contents, so each directory exists
				// before its files are copied into it.
				if (Files.isDirectory(path)) {
					Files.createDirectories(target);
				} else {
					Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	@Test
	public void compileThenConsoleSession() throws Exception {
		File dir = folder.getRoot();
		// Only the DNA sources and map1's info and terrain files are copied. Compile must then
		// produce a non-empty srv/dna.dat from them.
		copy(Paths.get("srv/dna"), dir.toPath().resolve("srv/dna"));
		Files.createDirectories(dir.toPath().resolve("srv/maps"));
		for (String file : new String[] {"map1.info", "map1.terrain"}) {
			Files.copy(Paths.get("srv/maps", file), dir.toPath().resolve("srv/maps/" + file));
		}

		// without server.properties: defaults
		assertTrue(run(dir, "compile").waitFor(20, TimeUnit.SECONDS));
		assertEquals(output.toString(), 0, process.exitValue());
		await("Max Entities: auto");
		assertTrue(new File(dir, "srv/dna.dat").length() > 0);

		int port;
		// Binding port 0 picks a free port, and the socket is closed again before the server uses
		// it.
		try (ServerSocket probe = new ServerSocket(0)) {
			port = probe.getLocalPort();
		}
		// Puts the root and the stats directory under the temporary folder, sets the save interval
		// to 1 and verbose logging, and gives an explicit entity limit that the next banner must
		// echo.
		Files.write(dir.toPath().resolve("server.properties"), ("root=" + dir + "/root\nstats.directory=" + dir
				+ "/web\nsave.interval=1\nlog.level=verbose\nmaxEntities=3000\n").getBytes(StandardCharsets.UTF_8));
		run(dir);
		await("Max Entities: 3000");
		type("help", "user-list  - List users and roles");
		type("user-add bob pw", "User added: bob");
		type("user-role bob 2", "bob role set to MODERATOR");
		type("user-password bob secret", "bob's password changed");
		type("user-creation manual", "Auto-create users mode: manual");
		type("user-list", "1 bob Moderator");
		// Before a game starts, a game command is refused with this reply.
		type("dnas", "Start game before calling this");
		type("start map1 " + port, "Server Listening on port " + port);
		type("ts 2", "Time scale: 2.0");
		// Wave -1 means no wave has begun yet, and the text after "of" is not checked.
		type("wave", "Wave -1 of ");
		type("wave 3", "No wave is waiting to start");
		type("mk Berry 0", "Created Berry");
		type("dnas", "128 Player1");
		type("mem gc", "Garbage Collection called");
		type("monitor on", "Sent: 0 Received: 0");
		type("monitor stats", "Total sent: 0kb");
		type("monitor off", ">");
		type("s 1", "Writing stats to " + dir + "/web/stats/");
		// The stats pages may appear after the reply, so this waits up to 5 s for dnas.htm before
		// checking both files.
		for (int i = 0; i < 100 && !new File(dir, "web/stats/dnas.htm").exists(); i++) {
			Thread.sleep(50);
		}
		assertTrue(new File(dir, "web/stats/stats.htm").exists() && new File(dir, "web/stats/dnas.htm").exists());
		type("s off", "Stats off");
		type("listen " + (port + 1), "Server Listening on port " + (port + 1));
		// stop-server closes only the listener. stop-game then ends the loop, and awaitStopped
		// waits until the console refuses game commands again.
		type("stop-server", "Server Closed");
		type("stop-game", "Stopping game");
		awaitStopped();
		type("start-game map1", "World loaded: map1");
		type("stop", "Stopping server and game");
		awaitStopped();
		type("build map1", "World generated: map1");
		type("exit", "Exited");
		assertTrue(process.waitFor(20, TimeUnit.SECONDS));
		assertEquals(0, process.exitValue());
		// The root setting places saved data under root/data. That includes users.dat from the
		// user commands, and map1's state and entities from the stops.
		for (String file : new String[] {"dna.dat", "users.dat", "map1.info", "map1.state", "map1.terrain", "map1.entities"}) {
			assertTrue(file, new File(dir, "root/data/" + file).exists());
		}
	}

	@Test
	public void endOfInputLeavesTheConsoleIdle() throws Exception {
		copy(Paths.get("srv/dna"), folder.getRoot().toPath().resolve("srv/dna"));
		run(folder.getRoot());
		await("Type 'help' for the command list");
		// Closing stdin gives the console end of input, and the one-second pause lets it react
		// before CPU time is sampled.
		process.getOutputStream().close();
		Thread.sleep(1000);
		// Optional.get throws, and so fails the test, on a platform that cannot report CPU time.
		Duration before = process.info().totalCpuDuration().get();
		Thread.sleep(2000);
		Duration used = process.info().totalCpuDuration().get().minus(before);
		// Less than 500 ms of CPU over the 2 s window shows the console is not spinning on the
		// closed input.
		assertTrue("CPU time after the end of input: " + used, used.toMillis() < 500);
	}

	@Test
	public void buildWhileTheGameRunsKeepsTheNewWorld() throws Exception {
		// Runs in process against the static S state, a fresh Game and the shared commander, with
		// no child JVM.
		TestServer.setUp(folder.getRoot());
		TestServer.flatWorld("net");
		final CountDownLatch inPass = new CountDownLatch(1);
		final CountDownLatch built = new CountDownLatch(1);
		S.game = new Game();
		// the game loop is in the middle of a pass while the console builds
		S.game.runQueue.add(() -> {
			// The first queued task signals that the loop has entered a pass, then blocks until
			// the build is done. The build therefore runs while that pass is still open.
			inPass.countDown();
			try {
				built.await();
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		});
		Thread loop = S.game.start();
		inPass.await();
		// The build runs on the test thread while the loop is held inside its task.
		Ge.commander.execute("build map1");
		built.countDown();
		// Waits up to 60 s for the loop thread to end. The checks then require map1 to be fully
		// generated in place of net, and net's state to have been saved.
		loop.join(60000);
		assertEquals("map1", S.world.name);
		assertEquals(100, S.world.generationProgress);
		assertTrue(new File(S.directoryData + "net.state").exists());
	}
}
