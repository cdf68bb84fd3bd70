// Stand-in for the payment order server (http://payment.example/index.php/pay/getorder, AccountPlatform.getOrder):
// checks the sign md5(account_id + product_id + server_id + "billing.vendor.example") and answers {"ecode":"0","order":"<id>"}.
package com.dr.dsgl.host;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class PaymentServer {
	private static final List<JsonObject> requests = new ArrayList<>();
	private static String ecode;
	private static boolean down;
	private static int nextOrder = 1;

	public static void register(HttpServer server) {
		server.createContext("/index.php/pay/getorder", PaymentServer::handle);
	}

	/** every order request's JSON body so far, in order */
	public static synchronized List<JsonObject> requests() {
		return new ArrayList<>(requests);
	}

	/** a non-null ecode is answered instead of an order ({"ecode":ecode}); null: orders again */
	public static synchronized void setErrorCode(String code) {
		ecode = code;
	}

	/** down: answers HTTP 503 (the client gets no order) */
	public static synchronized void setDown(boolean isDown) {
		down = isDown;
	}

	public static synchronized void reset() {
		requests.clear();
		ecode = null;
		down = false;
	}

	private static void handle(HttpExchange ex) throws IOException {
		JsonObject answer = new JsonObject();
		synchronized (PaymentServer.class) {
			if (down) {
				ex.sendResponseHeaders(503, -1);
				ex.close();
				return;
			}
			JsonObject body = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
			requests.add(body);
			String sign = AccountServer.md5((value(body, "account_id") + value(body, "product_id") + value(body, "server_id")
					+ "billing.vendor.example").getBytes(StandardCharsets.UTF_8));
			if (ecode != null) {
				answer.addProperty("ecode", ecode);
			} else if (!sign.equals(value(body, "sign"))) {
				answer.addProperty("ecode", "1");
				answer.addProperty("msg", "sign error");
			} else {
				answer.addProperty("ecode", "0");
				answer.addProperty("order", "ORDER" + (nextOrder++));
			}
		}
		byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** the field as AccountPlatform formats it (String.format("%s") of a missing value is "null") */
	private static String value(JsonObject body, String name) {
		return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString() : "null";
	}
}
