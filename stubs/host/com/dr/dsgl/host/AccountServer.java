// Stand-in for the game's account server (http://api.example:8080/AccountServer/, the endpoints of ResetApi):
// answers {"code":1000,"data":...} or {"code":N,"codeValue":"NAME"}, keeps everything in memory, serves res_data.zip.
package com.dr.dsgl.host;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Turns each request under /AccountServer/ into an endpoint name (prefix and any trailing ".json"
 * removed) plus decoded query params, and logs every call before answering. Under the class lock,
 * a down endpoint gets 503; res_data.zip is served from a zip built at class load, with an ETag,
 * 206 from a Range start, 416 past the end, and an optional cut. Other endpoints must match the
 * md5 sign and appid, then get a forced error or answer(), whose null gives 404. answer() changes
 * the shared static maps of users, orders, cdkeys, currency and scores. reset() leaves the unid
 * and order counters running.
 */
public class AccountServer {
	public static final String APP_ID = "10001";
	public static final String APP_KEY = "dsgl-app-key";
	public static final String RES_DATA = "res_data.zip";
	public static final String RES_URL = "http://api.example:8080/AccountServer/" + RES_DATA;
	public static final String GOOGLE_KEY = "google-play-key";
	public static final int VUNGLE_FREE_CURRENCY = 5;
	/** the prices of AccountPlatformImpl.getProductId; product com.dr.dsgl.<price*10> */
	static final int[] PRICES = { 6, 30, 50, 98, 198, 328, 488, 648 };
	/** error answers: code 1001 + index */
	static final List<String> ERRORS = Arrays.asList("SIGN_ERROR", "ACCOUNT_EXIST", "ACCOUNT_NOT_EXIST", "PWD_ERROR",
			"EMAIL_ERROR", "GUEST_NOT_EXIST", "USER_NOT_EXIST", "THIRD_BOUND", "PRODUCT_NOT_EXIST", "ORDER_NOT_EXIST",
			"ORDER_FINISHED", "ORDER_DATA_ERROR", "CDKEY_NOT_EXIST", "CDKEY_USED", "CURRENCY_NOT_ENOUGH");
	/** the zip that res_data names: version.txt and readme.txt */
	public static final byte[] RES_ZIP = makeZip();
	public static final String RES_ETAG = "\"" + md5(RES_ZIP) + "\"";

	/** one request: the endpoint name ("signin", "appinfo", ..., "res_data.zip") and its params (res_data.zip: its Range) */
	public record Call(String name, Map<String, String> params) {
	}

	static final class User {
		String unid, accountid, pwd, email, deviceid, name;
		final Map<String, String> third = new TreeMap<>(); // third_type -> third_id
	}

	private static final Gson GSON = new Gson();
	private static final List<Call> calls = new ArrayList<>();
	private static final Map<String, User> users = new LinkedHashMap<>(); // unid -> user
	private static final Map<String, String> orders = new LinkedHashMap<>(); // order id -> "started" / "finished"
	private static final Map<String, String> cdkeys = new HashMap<>();
	private static final Set<String> usedCdkeys = new HashSet<>();
	private static final Map<String, Map<String, JsonObject>> scores = new HashMap<>(); // bid -> unid -> LBoardValue
	private static final Map<String, Integer> currency = new HashMap<>(); // unid -> value
	private static final Set<String> down = new HashSet<>();
	private static final Map<String, String> errors = new HashMap<>(); // endpoint -> codeValue answered
	private static boolean allDown;
	private static int cutResAfter = -1;
	private static volatile boolean ignoreRange;
	private static int nextUnid = 100001;
	private static int nextOrder = 1;

	public static void register(HttpServer server) {
		server.createContext("/AccountServer/", AccountServer::handle);
	}

	// ---- hooks for the tests ----

	public static synchronized void reset() {
		calls.clear();
		users.clear();
		orders.clear();
		cdkeys.clear();
		usedCdkeys.clear();
		scores.clear();
		currency.clear();
		down.clear();
		errors.clear();
		allDown = false;
		cutResAfter = -1;
		ignoreRange = false;
	}

	/** every request so far, in order */
	public static synchronized List<Call> calls() {
		return new ArrayList<>(calls);
	}

	/** the endpoint names called so far, in order */
	public static synchronized List<String> names() {
		List<String> names = new ArrayList<>();
		calls.forEach(call -> names.add(call.name()));
		return names;
	}

	/** the params of the last call of that endpoint, or null */
	public static synchronized Map<String, String> lastParams(String name) {
		for (int i = calls.size() - 1; i >= 0; i--) {
			if (calls.get(i).name().equals(name)) {
				return calls.get(i).params();
			}
		}
		return null;
	}

	/** down: every endpoint answers HTTP 503 (the client gets no answer) */
	public static synchronized void setDown(boolean isDown) {
		allDown = isDown;
	}

	/** the same for one endpoint, named as in calls() */
	public static synchronized void setDown(String name, boolean isDown) {
		if (isDown) {
			down.add(name);
		} else {
			down.remove(name);
		}
	}

	/** that endpoint answers the error codeValue (one of ERRORS) instead; null: answers again */
	public static synchronized void setError(String name, String codeValue) {
		if (codeValue == null) {
			errors.remove(name);
		} else {
			errors.put(name, codeValue);
		}
	}

	/** the next res_data.zip answer breaks off after that many bytes (a broken download, to resume) */
	public static synchronized void cutResDataAfter(int bytes) {
		cutResAfter = bytes;
	}

	/** res_data.zip answers a Range with the whole file (200), as a server without range support */
	public static synchronized void ignoreRange(boolean ignore) {
		ignoreRange = ignore;
	}

	/** an account as signup makes it; returns its unid */
	public static synchronized String addAccount(String accountid, String pwd, String email) {
		User user = newUser();
		user.accountid = accountid;
		user.pwd = pwd;
		user.email = email;
		return user.unid;
	}

	public static synchronized void addCdkey(String cdkey, String reward) {
		cdkeys.put(cdkey, reward);
	}

	/** order id -> "started" / "finished" */
	public static synchronized Map<String, String> orders() {
		return new LinkedHashMap<>(orders);
	}

	// ---- the server ----

	private static void handle(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/AccountServer/".length()).replaceFirst("\\.json$", "");
		Map<String, String> params = query(ex.getRequestURI().getRawQuery());
		String range = ex.getRequestHeaders().getFirst("Range");
		String answer = null;
		int cut = -1;
		synchronized (AccountServer.class) {
			if (RES_DATA.equals(name) && range != null) {
				params.put("Range", range);
			}
			calls.add(new Call(name, params));
			if (allDown || down.contains(name)) {
				send(ex, 503, "text/plain", new byte[0], -1);
				return;
			} else if (RES_DATA.equals(name)) {
				cut = cutResAfter;
				cutResAfter = -1;
			} else if (!sign(params).equals(params.get("sign")) || !APP_ID.equals(params.get("appid"))) {
				answer = error("SIGN_ERROR");
			} else if (errors.containsKey(name)) {
				answer = error(errors.get(name));
			} else {
				answer = answer(name, params);
			}
		}
		if (RES_DATA.equals(name)) {
			int from = !ignoreRange && range != null && range.startsWith("bytes=") ? Integer.parseInt(range.substring(6, range.indexOf('-'))) : 0;
			ex.getResponseHeaders().set("ETag", RES_ETAG);
			if (from > 0 && from < RES_ZIP.length) {
				ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (RES_ZIP.length - 1) + "/" + RES_ZIP.length);
			}
			send(ex, from == 0 ? 200 : from < RES_ZIP.length ? 206 : 416, "application/zip",
					Arrays.copyOfRange(RES_ZIP, Math.min(from, RES_ZIP.length), RES_ZIP.length), cut);
		} else if (answer == null) {
			send(ex, 404, "text/plain", new byte[0], -1);
		} else {
			send(ex, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8), -1);
		}
	}

	/** the sign ResetApi.signData makes: md5(appkey + the values of the non-empty params sorted by name + ts) */
	static String sign(Map<String, String> params) {
		StringBuilder data = new StringBuilder(APP_KEY);
		for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
			if (!Arrays.asList("appid", "ts", "sign").contains(entry.getKey()) && !entry.getValue().trim().isEmpty()) {
				data.append(entry.getValue());
			}
		}
		return md5(data.append(params.get("ts")).toString().getBytes(StandardCharsets.UTF_8));
	}

	private static String answer(String name, Map<String, String> p) {
		User user = p.get("unid") == null ? null : users.get(p.get("unid"));
		switch (name) {
		case "appinfo":
			JsonObject products = new JsonObject();
			for (int price : PRICES) {
				products.add("com.dr.dsgl." + price * 10, obj("price", (double) price));
			}
			return ok(obj("app_id", APP_ID, "app_key", APP_KEY, "google_key", GOOGLE_KEY, "res_data", RES_URL, "res_size", RES_ZIP.length,
					"vungle_free_currency", VUNGLE_FREE_CURRENCY, "productMap", products));
		case "signup":
			return find("accountid", p.get("accountid")) != null ? error("ACCOUNT_EXIST")
					: ok(json(users.get(addAccount(p.get("accountid"), p.get("pwd"), p.get("email")))));
		case "signin":
			user = find("accountid", p.get("accountid"));
			return user == null ? error("ACCOUNT_NOT_EXIST") : !user.pwd.equals(p.get("pwd")) ? error("PWD_ERROR") : ok(json(user));
		case "anonymity":
			user = find("deviceid", p.get("deviceid"));
			if (user == null) {
				user = newUser();
				user.deviceid = p.get("deviceid");
			}
			return ok(json(user));
		case "bindingaccount":
			user = find("deviceid", p.get("deviceid"));
			if (user == null || find("accountid", p.get("accountid")) != null) {
				return error(user == null ? "GUEST_NOT_EXIST" : "ACCOUNT_EXIST");
			}
			user.accountid = p.get("accountid");
			user.pwd = p.get("pwd");
			user.email = p.get("email");
			user.deviceid = null;
			return ok(json(user));
		case "editpwd":
			user = find("accountid", p.get("accountid"));
			if (user == null || !user.pwd.equals(p.get("opwd"))) {
				return error(user == null ? "ACCOUNT_NOT_EXIST" : "PWD_ERROR");
			}
			user.pwd = p.get("npwd");
			return ok(json(user));
		case "forgetpwd":
			user = find("accountid", p.get("accountid"));
			return user == null ? error("ACCOUNT_NOT_EXIST") : user.email == null || !user.email.equals(p.get("email")) ? error("EMAIL_ERROR") : ok(json(user));
		case "fbsignin":
			return ok(json(thirdUser("1", p.get("fbid"), p.get("fbname"))));
		case "gplussignin":
			user = thirdUser("4", p.get("gplusid"), p.get("gplusname"));
			user.email = user.email == null ? p.get("email") : user.email;
			return ok(json(user));
		case "bindthirdparty":
			User other = findThird(p.get("third_type"), p.get("third_id"));
			if (user == null || (other != null && other != user && !"true".equals(p.get("force")))) {
				return error(user == null ? "USER_NOT_EXIST" : "THIRD_BOUND");
			}
			if (other != null) {
				other.third.remove(p.get("third_type"));
			}
			user.third.put(p.get("third_type"), p.get("third_id"));
			user.name = p.get("display_name");
			return ok(json(user));
		case "unbindthirdparty":
			if (user == null) {
				return error("USER_NOT_EXIST");
			}
			user.third.remove(p.get("third_type"));
			return ok(json(user));
		case "uploadfriends":
			return ok(null);
		case "startorder":
			if (user == null || !isProduct(p.get("product"))) {
				return error(user == null ? "USER_NOT_EXIST" : "PRODUCT_NOT_EXIST");
			}
			String id = "TX" + (nextOrder++);
			orders.put(id, "started");
			// an OrderLog
			return ok(obj("order_txid", id, "unid", Integer.parseInt(user.unid), "app_id", APP_ID, "product_id", p.get("product"),
					"pay_channel", Integer.parseInt(p.get("pay_channel")), "tx_data", p.get("pay_load")));
		case "finishdebugorder":
			return finish(p.get("tx_orderid"));
		case "finishgoogleorder":
			try {
				// the purchase's developerPayload names the order when the client set it
				JsonObject purchase = JsonParser.parseString(p.get("google_data")).getAsJsonObject();
				JsonElement payload = purchase.get("developerPayload");
				return payload != null && orders.containsKey(payload.getAsString()) ? finish(payload.getAsString()) : ok(purchase.get("productId"));
			} catch (RuntimeException e) {
				return error("ORDER_DATA_ERROR");
			}
		case "usecdkey":
			String reward = cdkeys.get(p.get("cdkey"));
			return reward == null ? error("CDKEY_NOT_EXIST") : !usedCdkeys.add(p.get("cdkey")) ? error("CDKEY_USED") : ok(reward);
		case "getcurrencyvalue":
			return ok(currency.getOrDefault(p.get("unid"), 0));
		case "spendcurrency":
			int have = currency.getOrDefault(p.get("unid"), 0), value = Integer.parseInt(p.get("value"));
			if (have < value) {
				return error("CURRENCY_NOT_ENOUGH");
			}
			currency.put(p.get("unid"), have - value);
			return ok(value);
		case "putlboard":
			if (user == null) {
				return error("USER_NOT_EXIST");
			}
			Map<String, JsonObject> board = scores.computeIfAbsent(p.get("bid"), k -> new HashMap<>());
			JsonObject kept = board.get(user.unid);
			if (kept == null || kept.get("score").getAsInt() < Integer.parseInt(p.get("score"))) {
				board.put(user.unid, obj("unid", user.unid, "bid", p.get("bid"), "score", Integer.parseInt(p.get("score")),
						"put_time", Long.parseLong(p.get("put_time"))));
			}
			return ok(null);
		case "querylboard":
			return ok(lboard(p));
		default:
			return null;
		}
	}

	/** LBoardStatus: myValue (the caller's best score) and otherValues, best first: load_status 1 (world) and 2 (location)
	 *  everyone, 3 the friends named in friend_status ({third_type: [third ids]}) */
	private static JsonObject lboard(Map<String, String> p) {
		Map<String, JsonObject> board = scores.getOrDefault(p.get("b_id"), new HashMap<>());
		boolean all = !"3".equals(p.get("load_status"));
		Set<String> friends = new HashSet<>();
		if (!all) {
			JsonElement named = JsonParser.parseString(p.getOrDefault("friend_status", "null"));
			for (Map.Entry<String, JsonElement> type : named.isJsonObject() ? named.getAsJsonObject().entrySet() : new JsonObject().entrySet()) {
				for (JsonElement thirdId : type.getValue().getAsJsonArray()) {
					User friend = findThird(type.getKey(), thirdId.getAsString());
					if (friend != null) {
						friends.add(friend.unid);
					}
				}
			}
		}
		JsonArray others = new JsonArray();
		board.values().stream().filter(value -> all || friends.contains(value.get("unid").getAsString()))
				.sorted((a, b) -> b.get("score").getAsInt() - a.get("score").getAsInt()).forEach(others::add);
		JsonObject status = new JsonObject();
		if (p.get("unid") != null && board.containsKey(p.get("unid"))) {
			status.add("myValue", board.get(p.get("unid")));
		}
		status.add("otherValues", others);
		return status;
	}

	private static String finish(String id) {
		if (!"started".equals(orders.get(id))) {
			return error(orders.containsKey(id) ? "ORDER_FINISHED" : "ORDER_NOT_EXIST");
		}
		orders.put(id, "finished");
		return ok(id);
	}

	private static boolean isProduct(String product) {
		return Arrays.stream(PRICES).anyMatch(price -> ("com.dr.dsgl." + price * 10).equals(product));
	}

	private static User newUser() {
		User user = new User();
		user.unid = String.valueOf(nextUnid++);
		users.put(user.unid, user);
		return user;
	}

	private static User find(String field, String value) {
		return users.values().stream().filter(user -> value != null && value.equals(field.equals("accountid") ? user.accountid : user.deviceid))
				.findFirst().orElse(null);
	}

	private static User findThird(String type, String id) {
		return users.values().stream().filter(user -> id != null && id.equals(user.third.get(type))).findFirst().orElse(null);
	}

	/** the user bound to that third-party id, made at its first sign-in */
	private static User thirdUser(String type, String id, String name) {
		User user = findThird(type, id);
		if (user == null) {
			user = newUser();
			user.third.put(type, id);
		}
		user.name = name;
		return user;
	}

	/** the user as the client reads it: string fields only (no pwd, no nulls) */
	private static JsonObject json(User user) {
		JsonObject o = obj("unid", user.unid, "accountid", user.accountid, "email", user.email, "deviceid", user.deviceid, "name", user.name);
		user.third.forEach((type, id) -> o.addProperty("third_" + type, id));
		return o;
	}

	/** a JSON object of the name/value pairs, null values left out */
	private static JsonObject obj(Object... pairs) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < pairs.length; i += 2) {
			if (pairs[i + 1] != null) {
				o.add((String) pairs[i], GSON.toJsonTree(pairs[i + 1]));
			}
		}
		return o;
	}

	private static String ok(Object data) {
		return obj("code", 1000, "data", data).toString();
	}

	private static String error(String codeValue) {
		return obj("code", 1001 + ERRORS.indexOf(codeValue), "codeValue", codeValue).toString();
	}

	/** sends the body; cut >= 0: sends only cut bytes (chunked) and drops the connection, which the client reads as broken */
	private static void send(HttpExchange ex, int status, String type, byte[] body, int cut) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, cut >= 0 ? 0 : body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body, 0, cut >= 0 ? Math.min(cut, body.length) : body.length);
		out.flush();
		if (cut >= 0) {
			throw new IOException("res_data.zip cut after " + cut + " bytes"); // the server closes the connection
		}
		ex.close();
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> params = new LinkedHashMap<>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	static String md5(byte[] data) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static byte[] makeZip() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			String[][] files = { { "version.txt", "1\n" }, { "readme.txt", "game resources (stand-in)\n" } };
			for (String[] file : files) {
				zip.putNextEntry(new ZipEntry(file[0]));
				zip.write(file[1].getBytes(StandardCharsets.UTF_8));
				zip.closeEntry();
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return bytes.toByteArray();
	}
}
