// Stand-in for the game's hosts (api.example:8080, payment.example and analytics.example on port 80; stubs/hosts points
// the names at 127.0.0.1): starts the account, payment and analytics stand-in servers in the test JVM.
package com.dr.dsgl.host;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

public class Servers {
	private static boolean started;

	/** binds 127.0.0.1:8080 (account server) and 127.0.0.1:80 (payment and analytics servers); once per JVM */
	public static synchronized void start() {
		if (started) {
			return;
		}
		HttpServer server8080 = bind(8080);
		HttpServer server80 = bind(80);
		AccountServer.register(server8080);
		PaymentServer.register(server80);
		AnalyticsServer.register(server80);
		server8080.start();
		server80.start();
		started = true;
	}

	private static HttpServer bind(int port) {
		try {
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread thread = new Thread(r, "server-" + port);
				thread.setDaemon(true);
				return thread;
			}));
			return server;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
