package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

/**
 * Stand-in for the chat server's web side (not the real one): a small HTTP listener on 127.0.0.1
 * at a free port, started and stopped with its ChatServer, answering from that server's state.
 * Paths:
 * <ul>
 * <li>POST /upload/&lt;token&gt;: the photo of an upload the chat server agreed to (its answer
 * named this address); 200 with the photo's id, 404 for an unknown or used token.</li>
 * </ul>
 */
public class HttpStandIn {

	private final HttpServer server;

	HttpStandIn(ChatServer chat) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setExecutor(Executors.newCachedThreadPool(runnable -> {
			Thread thread = new Thread(runnable, "HttpStandIn");
			thread.setDaemon(true);
			return thread;
		}));
		server.createContext("/upload/", exchange -> upload(chat, exchange));
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/**
	 * The full address of path on this listener.
	 */
	public String url(String path) {
		return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + getPort() + path;
	}

	void stop() {
		server.stop(0);
	}

	private static void upload(ChatServer chat, HttpExchange exchange) throws IOException {
		try {
			if (!"POST".equals(exchange.getRequestMethod())) {
				reply(exchange, 405, "POST only");
				return;
			}
			String token = exchange.getRequestURI().getPath().substring("/upload/".length());
			String photoId = chat.receiveUpload(token, readAll(exchange.getRequestBody()));
			if (photoId == null) {
				reply(exchange, 404, "Unknown upload");
			} else {
				reply(exchange, 200, photoId);
			}
		} finally {
			exchange.close();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[16384];
		int n;
		while ((n = in.read(buffer)) > 0) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toByteArray();
	}

	private static void reply(HttpExchange exchange, int status, String text) throws IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
