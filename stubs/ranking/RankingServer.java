/*
 * Stand-in for the ranking web service and the web files the client reads (the real service
 * can't be had). Own code, written from its callers in com.pridanix.client.ranking and the join
 * and MOTD screens:
 *   POST /ranking/add   form key, id, name, points -> {"data":{"id":..,"scores":[{position,name,points,requestor}]}}
 *   POST /ranking/list  form key, id, amount       -> {"data":[{position,name,points}]}
 *   GET  /servers.json, /motd.txt                  -> the files of the same name in the served directory
 * Scores are kept in memory while it runs. Start: java stubs/ranking/RankingServer.java [port] [dir]
 */
package ranking;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RankingServer {

	static class Entry {
		long id;
		String name;
		int points;
	}

	private final List<Entry> entries = new ArrayList<Entry>();
	private final HttpServer server;
	private long nextId = 1;

	/** Serves on 127.0.0.1:port (0 picks a free one); files are read from dir. */
	public RankingServer(int port, final Path dir) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/ranking/add", exchange -> {
			Map<String, String> form = form(exchange);
			reply(exchange, keyed(form) ? 200 : 403, keyed(form) ? add(form) : "{}");
		});
		server.createContext("/ranking/list", exchange -> {
			Map<String, String> form = form(exchange);
			reply(exchange, keyed(form) ? 200 : 403, keyed(form) ? list(form) : "{}");
		});
		server.createContext("/", exchange -> {
			Path file = dir.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
			if (file.startsWith(dir) && Files.isRegularFile(file)) {
				reply(exchange, 200, new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
			} else {
				reply(exchange, 404, "not found");
			}
		});
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized String add(Map<String, String> form) {
		long id = Long.parseLong(form.get("id"));
		int points = (int) Float.parseFloat(form.get("points"));
		Entry entry = null;
		for (Entry e : entries) {
			if (e.id == id) entry = e;
		}
		if (entry == null) {
			entry = new Entry();
			entry.id = nextId++;
			entries.add(entry);
		}
		entry.name = form.get("name");
		entry.points = Math.max(entry.points, points);
		sort();
		int at = entries.indexOf(entry);
		StringBuilder scores = new StringBuilder();
		for (int i = Math.max(0, at - 2); i < Math.min(entries.size(), at + 3); i++) {
			Entry e = entries.get(i);
			if (scores.length() > 0) scores.append(',');
			scores.append(score(i + 1, e, ",\"requestor\":" + (e == entry)));
		}
		return "{\"data\":{\"id\":" + entry.id + ",\"scores\":[" + scores + "]}}";
	}

	private synchronized String list(Map<String, String> form) {
		int amount = Integer.parseInt(form.get("amount"));
		sort();
		StringBuilder data = new StringBuilder();
		for (int i = 0; i < Math.min(amount, entries.size()); i++) {
			if (data.length() > 0) data.append(',');
			data.append(score(i + 1, entries.get(i), ""));
		}
		return "{\"data\":[" + data + "]}";
	}

	private void sort() {
		entries.sort((a, b) -> b.points - a.points);
	}

	private static String score(int position, Entry e, String extra) {
		return "{\"position\":" + position + ",\"name\":\"" + e.name.replace("\\", "\\\\").replace("\"", "\\\"")
				+ "\",\"points\":" + e.points + extra + "}";
	}

	private static boolean keyed(Map<String, String> form) {
		return form.containsKey("key");
	}

	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static void reply(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		Path dir = Paths.get(args.length > 1 ? args[1] : "stubs/ranking/www").toAbsolutePath().normalize();
		RankingServer server = new RankingServer(port, dir);
		System.out.println("Ranking stand-in on http://127.0.0.1:" + server.port() + " serving " + dir);
	}
}
