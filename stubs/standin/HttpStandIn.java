// Stand-in for the chat server (not the real one, which can't be had here): its web side (uploads, photos, smiley images, snaps, the map preview placeholder).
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
 * <li>GET /smiley/&lt;id&gt;.png: the image of a smiley of the shop (ShopPart.image); 404 for an
 * unknown one.</li>
 * <li>GET /photo/&lt;id&gt;: the image of an album photo, or of FotoMeet photo n as "fm" + n
 * (ProfilePart.photo); 404 for an unknown one.</li>
 * <li>GET /user/&lt;nick&gt;?s=&lt;session key&gt;: the profile picture of nick; 403 without the key
 * of a login session, 404 for an unknown user.</li>
 * <li>GET /snap/&lt;token&gt;: the picture of a snap the chat server agreed to show (SnapPart),
 * once; 404 for an unknown or used token.</li>
 * <li>GET http://maps.google.com/maps/api/staticmap?...: a plain placeholder map picture (grey, the
 * asked size) for the hot-spot map preview; asked for through this listener as an HTTP proxy
 * (the JVM's http.proxyHost/http.proxyPort), so the request names the absolute URI.</li>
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
		server.createContext("/smiley/", exchange -> image(exchange, chat.shop.image(tail(exchange, "/smiley/"))));
		server.createContext("/photo/", exchange -> image(exchange, chat.profile.photo(tail(exchange, "/photo/"))));
		server.createContext("/user/", exchange -> image(exchange, chat.profile.userPicture(tail(exchange, "/user/"),
				query(exchange, "s"))));
		server.createContext("/snap/", exchange -> chat.snapPart.download(exchange));
		server.createContext("/maps/api/staticmap", HttpStandIn::staticMap);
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

	private static String tail(HttpExchange exchange, String prefix) {
		return exchange.getRequestURI().getPath().substring(prefix.length());
	}

	/**
	 * The value of name in the request's query, or null.
	 */
	private static String query(HttpExchange exchange, String name) {
		String query = exchange.getRequestURI().getQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			if (pair.startsWith(name + "=")) {
				return pair.substring(name.length() + 1);
			}
		}
		return null;
	}

	/**
	 * Answers a GET with the PNG image png, or 404 when it is null (403 for a user picture asked
	 * for without a session key).
	 */
	private static void image(HttpExchange exchange, byte[] png) throws IOException {
		try {
			if (!"GET".equals(exchange.getRequestMethod())) {
				reply(exchange, 405, "GET only");
			} else if (png == null) {
				boolean user = exchange.getRequestURI().getPath().startsWith("/user/");
				reply(exchange, user && query(exchange, "s") == null ? 403 : 404, "No such image");
			} else {
				exchange.getResponseHeaders().set("Content-Type", "image/png");
				exchange.sendResponseHeaders(200, png.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(png);
				}
			}
		} finally {
			exchange.close();
		}
	}

	/**
	 * The placeholder map: "size=WxH" of the query (410x270 without one), for host maps.google.com only.
	 */
	private static void staticMap(HttpExchange exchange) throws IOException {
		if (!"maps.google.com".equals(exchange.getRequestURI().getHost())) {
			image(exchange, null);
			return;
		}
		String[] size = (query(exchange, "size") == null ? "410x270" : query(exchange, "size")).split("x");
		java.awt.image.BufferedImage map = new java.awt.image.BufferedImage(Integer.parseInt(size[0]), Integer.parseInt(size[1]),
				java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = map.createGraphics();
		g.setColor(java.awt.Color.LIGHT_GRAY);
		g.fillRect(0, 0, map.getWidth(), map.getHeight());
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(map, "png", png);
		image(exchange, png.toByteArray());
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
