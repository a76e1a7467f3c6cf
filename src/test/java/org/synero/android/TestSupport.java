package org.synero.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** An HTTP server on 127.0.0.1 for the tests, and a wait for what the main looper delivers. */
public final class TestSupport {

	/** Answers every request with one status and body, and records "METHOD /path?query body". */
	public static final class Server {
		public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
		private final HttpServer http;

		public Server(int status, byte[] body) throws IOException {
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			http.createContext("/", exchange -> {
				byte[] sent = exchange.getRequestBody().readAllBytes();
				requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
						+ new String(sent, StandardCharsets.UTF_8));
				exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			});
			http.start();
		}

		public Server(int status, String body) throws IOException {
			this(status, body.getBytes(StandardCharsets.UTF_8));
		}

		public String url(String path) {
			return "http://127.0.0.1:" + http.getAddress().getPort() + path;
		}

		public void stop() {
			http.stop(0);
		}
	}

	/** Runs the main looper until done holds, for at most 10 seconds. */
	public static void idleUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** A port on 127.0.0.1 that nothing listens on. */
	public static int closedPort() throws IOException {
		try (java.net.ServerSocket socket = new java.net.ServerSocket(0, 1,
				java.net.InetAddress.getByName("127.0.0.1"))) {
			return socket.getLocalPort();
		}
	}
}
