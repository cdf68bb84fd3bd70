// Stand-in for the analytics server (http://analytics.example/as/s settings, http://analytics.example/as events):
// answers the settings as SettingsManager parses them ({"status":"ok","data":{database:{key:"value"}}}), takes the
// uploads that Uploader POSTs (zlib-deflated JSON {"params":…,"device":…,"events":[…]}) and keeps them for the tests.
package com.dr.dsgl.host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class AnalyticsServer {
	private static final JsonObject settings = new JsonObject(); // database -> {key: value}
	private static final List<Map<String, String>> settingsRequests = new ArrayList<>();
	private static final List<JsonObject> uploads = new ArrayList<>();
	private static boolean down;

	public static void register(HttpServer server) {
		server.createContext("/as/s", AnalyticsServer::handleSettings);
		server.createContext("/as", AnalyticsServer::handleUpload);
	}

	// ---- hooks for the tests ----

	/** no settings, nothing received, up */
	public static synchronized void reset() {
		for (String database : new ArrayList<>(settings.keySet())) {
			settings.remove(database);
		}
		settingsRequests.clear();
		uploads.clear();
		down = false;
	}

	/** a setting answered from /as/s from now on, e.g. ("analyse", "disableapp", "true"); the client keeps only string values */
	public static synchronized void setSetting(String database, String key, String value) {
		if (!settings.has(database)) {
			settings.add(database, new JsonObject());
		}
		settings.getAsJsonObject(database).addProperty(key, value);
	}

	/** down: both contexts answer HTTP 503 (the client's onFailure) */
	public static synchronized void setDown(boolean isDown) {
		down = isDown;
	}

	/** the query params of every settings request so far, in order */
	public static synchronized List<Map<String, String>> settingsRequests() {
		return new ArrayList<>(settingsRequests);
	}

	/** every upload taken so far, decoded: {"params": device params, "device": device info, "events": [...]} */
	public static synchronized List<JsonObject> uploads() {
		return new ArrayList<>(uploads);
	}

	/** every event taken so far, in order of arrival ("e" id, "lb", "t", "n", "d", "s", "p" params, "u" account) */
	public static synchronized List<JsonObject> events() {
		List<JsonObject> events = new ArrayList<>();
		for (JsonObject upload : uploads) {
			for (JsonElement event : upload.getAsJsonArray("events")) {
				events.add(event.getAsJsonObject());
			}
		}
		return events;
	}

	/** the ids of every event taken so far, in order of arrival */
	public static synchronized List<String> eventIds() {
		List<String> ids = new ArrayList<>();
		for (JsonObject event : events()) {
			ids.add(URLDecoder.decode(event.get("e").getAsString(), StandardCharsets.UTF_8));
		}
		return ids;
	}

	// ---- the server ----

	private static void handleSettings(HttpExchange ex) throws IOException {
		String answer;
		synchronized (AnalyticsServer.class) {
			if (down) {
				send(ex, 503, "");
				return;
			}
			settingsRequests.add(query(ex.getRequestURI().getRawQuery()));
			JsonObject json = new JsonObject();
			json.addProperty("status", "ok");
			json.add("data", settings.deepCopy());
			answer = json.toString();
		}
		send(ex, 200, answer);
	}

	private static void handleUpload(HttpExchange ex) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		JsonObject upload;
		try {
			upload = JsonParser.parseString(inflate(body)).getAsJsonObject();
		} catch (DataFormatException | RuntimeException e) {
			send(ex, 400, "{\"status\":\"error\"}");
			return;
		}
		synchronized (AnalyticsServer.class) {
			if (down) {
				send(ex, 503, "");
				return;
			}
			uploads.add(upload);
		}
		send(ex, 200, "{\"status\":\"ok\"}");
	}

	/** the inverse of CacheCodec.compress: zlib inflate, UTF-8 */
	private static String inflate(byte[] data) throws DataFormatException {
		Inflater inflater = new Inflater();
		inflater.setInput(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		while (!inflater.finished()) {
			int count = inflater.inflate(buf);
			if (count == 0 && inflater.needsInput()) {
				throw new DataFormatException("truncated upload");
			}
			out.write(buf, 0, count);
		}
		inflater.end();
		return out.toString(StandardCharsets.UTF_8);
	}

	private static Map<String, String> query(String rawQuery) {
		Map<String, String> params = new LinkedHashMap<>();
		if (rawQuery == null) {
			return params;
		}
		for (String pair : rawQuery.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return params;
	}

	private static void send(HttpExchange ex, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
