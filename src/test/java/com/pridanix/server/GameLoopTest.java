/*
 * Drives the real game thread on a saved flat world and watches the shared static state from the
 * test thread. A world named loop, with hard difficulty, a wave starter and a portal, is saved and
 * then reloaded by startGameThread. A player joins through a local messenger inside the game's run
 * queue, so the join happens on the loop thread. The test then checks, in order, that world time
 * advances, autosave rewrites the state file, a newer dna.dat replaces the DNA objects, the first
 * wave's zombie hurts the player, and the stop saves both the wave number and the zombie.
 */
package com.pridanix.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.pridanix.DnaMap;
import com.pridanix.api.dna.Dna;
import com.pridanix.api.player.Move;
import com.pridanix.api.session.JoinRequest;
import com.pridanix.server.dispatcher.ServerDispatchers;
import com.pridanix.server.entity.Entity;
import com.pridanix.server.world.World;
import com.pridanix.types.Constants;
import com.pridanix.types.Difficulty;
import com.renrevex.ge.Ge;
import com.renrevex.ge.messenger.types.LocalMessenger;
import com.renrevex.ge.utils.MD5;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The game thread: world time, autosave, DNA reload, a wave whose enemy chases and attacks, save on stop. */
public class GameLoopTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void stopGame() {
		// Stops any game still running, so the static S state does not carry over into the next
		// test.
		S.stopGameThread();
	}

	private static void until(BooleanSupplier condition) throws InterruptedException {
		// Polls every 20 ms for up to 300 tries, about 6 s, then asserts the condition once more.
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}

	@Test
	public void gameLoopRunsTheWorld() throws Exception {
		TestServer.setUp(folder.getRoot());
		World saved = TestServer.flatWorld("loop");
		saved.worldState.difficulty = Difficulty.Hard;
		TestServer.create("InactiveWaveStarter", 30, 30);
		TestServer.create("InactivePortal", 20, 10);
		saved.save();
		// Clears the in-memory world so the game thread has to load the saved copy.
		S.world = null;

		S.autoSaveInterval = 1;
		S.startGameThread("loop");
		final World world = S.world;
		final Entity[] player = new Entity[1];
		// Joining and placing are queued so they run on the game thread. A one-slot array lets the
		// task hand the player entity back to the test.
		S.game.runQueue.add(new Runnable() {
			@Override
			public void run() {
				JoinRequest join = new JoinRequest();
				join.user = "alice";
				join.passwordHash = MD5.digest("pw");
				join.versionCode = Constants.VERSION_CODE;
				new LocalMessenger(new ServerDispatchers()).send(1, join);
				// The new player is taken from the first active session slot.
				player[0] = S.sessions.active[0].player;
				TestServer.place(player[0], 16, 10);
				Move move = new Move();
				move.id = player[0].id;
				move.x = 16;
				move.y = 10;
				player[0].taskManager.move(move);
			}
		});

		final long minutes = world.worldState.totalTime;
		until(() -> world.worldState.totalTime > minutes);
		File state = new File(S.directoryData + "loop.state");
		// Deleting the autosaved state and waiting for it to reappear shows that another autosave
		// ran with interval 1.
		assertTrue(state.delete());
		until(() -> state.exists());

		final Dna zombie = DnaMap.get("Zombie");
		// Moves the file time 10 s ahead, so the queued check treats dna.dat as changed and Zombie
		// becomes a different object.
		new File(S.directoryData + "dna.dat").setLastModified(System.currentTimeMillis() + 10000);
		S.game.runQueue.add(S::checkForDNAUpdate);
		until(() -> DnaMap.get("Zombie") != zombie);

		// hard difficulty turns the wave starter on; the first wave is then shortened from the console
		until(() -> world.worldState.wave == 0 && world.worldState.waveState > 0);
		Ge.commander.execute("ts 4");
		// "wave 0.1" shortens the wait before the wave, and time scale 4 speeds the game until the
		// zombie damages the player placed at (16, 10).
		Ge.commander.execute("wave 0.1");
		until(() -> player[0].lifeState.health < player[0].dna.maxHealth);
		// Once the player is hurt, the wave state has dropped to 0.
		assertEquals(0f, world.worldState.waveState, 0f);

		S.stopGameThread();
		until(() -> S.world == null && S.game == null);
		World loaded = new World("loop");
		S.world = loaded;
		assertTrue(loaded.load());
		assertEquals(0, loaded.worldState.wave);
		boolean zombieSaved = false;
		// Scans the reloaded entities for a created zombie, which shows that wave spawns are saved
		// on stop.
		for (int i = 0; i < loaded.entities.size; i++) {
			Entity e = loaded.entities.items[i];
			zombieSaved |= e.created && e.dnaState.dna.name.equals("Zombie");
		}
		assertTrue(zombieSaved);
		assertNotSame(zombie, DnaMap.get("Zombie"));
	}
}
