/*
 * Tests ScoreManager's saved identity and its exchange with a RankingServer on a free local port.
 * Each test gets its own preferences store. submit turns the callback-based loadAndSubmitScore
 * into a blocking call, and a false flag only fetches the list. C.comprado and a running server
 * both decide whether anything comes back.
 */
package com.pridanix.client.ranking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pridanix.client.C;
import com.pridanix.client.ClientTestSupport;
import com.pridanix.client.game.GameSettings;
import com.pridanix.client.util.Callback;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import ranking.RankingServer;

public class ScoreManagerTest {

	private RankingServer server;

	@BeforeClass
	public static void headless() throws Exception {
		ClientTestSupport.headless();
	}

	@Before
	public void settings() {
		// A nanoTime suffix keeps a ranking saved by one test from being loaded by the next.
		C.preferencesName = "ranking-test-" + System.nanoTime();
		C.settings = new GameSettings();
		C.settings.load();
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void savedRankingLoadsBackFromTheSettings() {
		ScoreManager scores = new ScoreManager();
		scores.id = 42;
		scores.nickname = "Alice";
		scores.score = 12.5f;
		scores.save();

		// The nickname is not stored as plain text in the ranking setting; a fresh GameSettings
		// then loads back the id and nickname, but the score reads 0.
		assertFalse(C.settings.ranking.contains("Alice"));

		C.settings = new GameSettings();
		C.settings.load();
		ScoreManager loaded = new ScoreManager();
		loaded.load();

		assertEquals(42, loaded.id);
		assertEquals("Alice", loaded.nickname);
		assertEquals(0, loaded.score, 0);
	}

	@Test
	public void rankingThatDoesNotDecryptLoadsEmpty() {
		// A ranking value that fails to decrypt loads as id 0 and an empty nickname instead of
		// throwing.
		C.settings.ranking = "00112233";
		ScoreManager scores = new ScoreManager();
		scores.load();

		assertEquals(0, scores.id);
		assertEquals("", scores.nickname);
	}

	@Test
	public void highScoresListTheTopTen() throws Exception {
		startServer();
		C.comprado = true;
		for (int i = 1; i <= 12; i++) {
			submit(player("P" + i, i * 10), true);
		}

		// Scores 10 to 120 went in; the top ten run from P12 with 120 down to P3 at position 10.
		ArrayList<Score> list = submit(player("Viewer", 0), false);

		assertEquals(10, list.size());
		assertEquals("P12", list.get(0).name);
		assertEquals(120, list.get(0).score, 0);
		assertEquals(10, list.get(9).position);
		assertEquals("P3", list.get(9).name);
	}

	@Test
	public void submittedScoreShowsItsPositionAndTheIdIsReused() throws Exception {
		startServer();
		C.comprado = true;
		submit(player("Bob", 50), true);
		ScoreManager alice = player("Alice", 30);

		ArrayList<Score> list = submit(alice, true);

		// The caller's own entry comes last, flagged resquestor, second behind the score of 50.
		Score mine = list.get(list.size() - 1);
		assertTrue(mine.resquestor);
		assertEquals(2, mine.position);
		long id = alice.id;
		assertTrue(id > 0);
		ScoreManager loaded = new ScoreManager();
		loaded.load();
		assertEquals(id, loaded.id);

		// Resubmitting 80 under the saved id keeps that id and moves the entry to first place; the
		// fetch still lists two entries, so the row was replaced, not added.
		loaded.score = 80;
		list = submit(loaded, true);
		assertEquals(id, loaded.id);
		assertEquals(1, list.get(0).position);
		assertTrue(list.get(0).resquestor);
		assertEquals(2, submit(player("Viewer", 0), false).size());
	}

	@Test
	public void unboughtGameSubmitsNothing() throws Exception {
		startServer();
		C.comprado = false;

		assertEquals(0, submit(player("Alice", 30), true).size());
		assertEquals(0, submit(player("Viewer", 0), false).size());
	}

	@Test
	public void stoppedServiceGivesAnEmptyList() throws Exception {
		startServer();
		server.stop();
		// Nulled so stopServer does not stop it again; calls then complete with an empty list.
		server = null;
		C.comprado = true;

		assertEquals(0, submit(player("Alice", 30), true).size());
		assertEquals(0, submit(player("Viewer", 0), false).size());
	}

	private ScoreManager player(String nickname, float score) {
		ScoreManager scores = new ScoreManager();
		scores.nickname = nickname;
		scores.score = score;
		return scores;
	}

	private void startServer() throws Exception {
		// Port 0 lets the server choose a free port, which port() reports for the client's base
		// address.
		server = new RankingServer(0, Paths.get("stubs/ranking/www"));
		Renrevex.init("test-key", "http://127.0.0.1:" + server.port());
	}

	private ArrayList<Score> submit(ScoreManager scores, boolean submit) throws InterruptedException {
		// The list and latch carry the callback's result to this thread; if the callback never
		// comes, the assertion fails after 10 s.
		final ArrayList<ArrayList<Score>> result = new ArrayList<ArrayList<Score>>();
		final CountDownLatch done = new CountDownLatch(1);
		scores.loadAndSubmitScore(submit, new Callback<ArrayList<Score>>() {
			@Override
			public void complete(ArrayList<Score> v) {
				result.add(v);
				done.countDown();
			}
		});
		assertTrue(done.await(10, TimeUnit.SECONDS));
		return result.get(0);
	}
}
