package com.pridanix.client.ranking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.pridanix.client.C;
import com.pridanix.client.game.GameSettings;
import com.pridanix.client.util.Callback;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ScoreManagerTest {

	private static final Map<String, String> posted = new LinkedHashMap<String, String>();
	private static String postedPath;
	private HttpServer server;

	@BeforeClass
	public static void headless() throws Exception {
		if (Gdx.app == null) {
			// Preferences go to a temporary folder, given relative to the user home as headless expects.
			Path prefs = Files.createTempDirectory("prefs");
			HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
			config.preferencesDirectory = Paths.get(System.getProperty("user.home")).toAbsolutePath().relativize(prefs).toString();
			new HeadlessApplication(new ApplicationAdapter() {}, config);
		}
	}

	@Before
	public void settings() {
		C.preferencesName = "ranking-test-" + System.nanoTime();
		C.settings = new GameSettings();
		C.settings.load();
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
		}
	}

	@Test
	public void savedRankingLoadsBackFromTheSettings() {
		ScoreManager scores = new ScoreManager();
		scores.id = 42;
		scores.nickname = "Alice";
		scores.score = 12.5f;
		scores.save();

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
		C.settings.ranking = "00112233";
		ScoreManager scores = new ScoreManager();
		scores.load();

		assertEquals(0, scores.id);
		assertEquals("", scores.nickname);
	}

	@Test
	public void boughtGameSubmitsTheScoreAndKeepsTheServerId() throws Exception {
		startServer("{\"data\":{\"id\":77,\"scores\":[{\"position\":1,\"name\":\"Alice\",\"points\":12,\"requestor\":true}]}}");
		C.comprado = true;
		ScoreManager scores = new ScoreManager();
		scores.nickname = "Alice";
		scores.score = 12;

		ArrayList<Score> list = submit(scores, true);

		assertEquals("/ranking/add", postedPath);
		assertEquals("[key, id, name, points]", posted.keySet().toString());
		assertEquals("test-key", posted.get("key"));
		assertEquals("Alice", posted.get("name"));
		assertEquals(1, list.size());
		assertTrue(list.get(0).resquestor);
		assertEquals(77, scores.id);
		ScoreManager loaded = new ScoreManager();
		loaded.load();
		assertEquals(77, loaded.id);
	}

	@Test
	public void unboughtGameOnlyListsTheScores() throws Exception {
		startServer("{\"data\":[{\"position\":1,\"name\":\"Bob\",\"points\":30}]}");
		C.comprado = false;
		ScoreManager scores = new ScoreManager();
		scores.nickname = "Alice";
		scores.score = 12;

		ArrayList<Score> list = submit(scores, true);

		assertEquals("/ranking/list", postedPath);
		assertEquals("10", posted.get("amount"));
		assertEquals("Bob", list.get(0).name);
	}

	private void startServer(final String reply) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			posted.clear();
			postedPath = exchange.getRequestURI().getPath();
			StringBuilder body = new StringBuilder();
			try (Reader in = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
				for (int c; (c = in.read()) != -1;) {
					body.append((char) c);
				}
			}
			for (String pair : body.toString().split("&")) {
				String[] kv = pair.split("=", 2);
				posted.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8"));
			}
			byte[] out = reply.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, out.length);
			exchange.getResponseBody().write(out);
			exchange.close();
		});
		server.start();
		Renrevex.init("test-key", "http://127.0.0.1:" + server.getAddress().getPort());
	}

	private ArrayList<Score> submit(ScoreManager scores, boolean submit) throws InterruptedException {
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
