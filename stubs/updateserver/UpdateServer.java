/*
 * Stand-in for the app's update server (UrlSet.UPDATE_CHECK_URL), which can't be had here: an
 * HTTP server on 127.0.0.1 that answers the update check with the given version and serves the
 * given file at the UPDATEURL it names.
 *
 * java updateserver.UpdateServer PORT VERSIONCODE VERSIONNAME MESSAGE FILE
 */
package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

public class UpdateServer {
	private final HttpServer server;

	public UpdateServer(int port, String versionCode, String versionName, String message, File file)
			throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		String fileUrl = "http://127.0.0.1:" + getPort() + "/" + file.getName();
		Map<String, String> result = new LinkedHashMap<String, String>();
		result.put("MSG", message);
		result.put("VERSIONCODE", versionCode);
		result.put("VERSIONNAME", versionName);
		result.put("UPDATEURL", fileUrl);
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("STATU", "success");
		answer.put("RESULT", result);
		final byte[] json = new ObjectMapper().writeValueAsBytes(answer);
		final byte[] bytes = Files.readAllBytes(file.toPath());
		server.createContext("/update", exchange -> send(exchange, "application/json; charset=utf-8", json));
		server.createContext("/" + file.getName(), exchange -> send(exchange, "application/vnd.android.package-archive", bytes));
		server.start();
	}

	private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The address to set as UrlSet.UPDATE_CHECK_URL. */
	public String getCheckUrl() {
		return "http://127.0.0.1:" + getPort() + "/update";
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 5) {
			System.err.println("usage: UpdateServer PORT VERSIONCODE VERSIONNAME MESSAGE FILE");
			System.exit(2);
		}
		UpdateServer server = new UpdateServer(Integer.parseInt(args[0]), args[1], args[2], args[3],
				new File(args[4]));
		System.out.println("update check: " + server.getCheckUrl());
	}
}
