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
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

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
 * </ul>
 * Beside it a tunnel port (getTunnelPort) stands in for maps.google.com over HTTPS as a proxy (the
 * JVM's https.proxyHost/https.proxyPort): it takes "CONNECT maps.google.com:443", then, over TLS as
 * that host (a self-signed certificate made for this stand-in, stubs/standin/maps.p12, which tls()
 * also trusts), answers GET /maps/api/staticmap?... with a plain placeholder map picture (grey, the
 * asked size) for the hot-spot map preview.
 */
public class HttpStandIn {

	private static final char[] KEY_PASSWORD = "standin".toCharArray();

	private final HttpServer server;
	private final ServerSocket tunnel;
	private final SSLContext tls;

	HttpStandIn(ChatServer chat) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		ExecutorService threads = Executors.newCachedThreadPool(runnable -> {
			Thread thread = new Thread(runnable, "HttpStandIn");
			thread.setDaemon(true);
			return thread;
		});
		server.setExecutor(threads);
		server.createContext("/upload/", exchange -> upload(chat, exchange));
		server.createContext("/smiley/", exchange -> image(exchange, chat.shop.image(tail(exchange, "/smiley/"))));
		server.createContext("/photo/", exchange -> image(exchange, chat.profile.photo(tail(exchange, "/photo/"))));
		server.createContext("/user/", exchange -> image(exchange, chat.profile.userPicture(tail(exchange, "/user/"),
				query(exchange, "s"))));
		server.createContext("/snap/", exchange -> chat.snapPart.download(exchange));
		server.start();
		try {
			tls = tls();
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
		tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		threads.execute(() -> {
			while (!tunnel.isClosed()) {
				try {
					Socket socket = tunnel.accept();
					threads.execute(() -> tunnelToMaps(socket));
				} catch (IOException closed) {
					return;
				}
			}
		});
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public int getTunnelPort() {
		return tunnel.getLocalPort();
	}

	/**
	 * TLS with the stand-in's key for maps.google.com, trusting its certificate alone (a test hands
	 * its socket factory to HttpsURLConnection).
	 */
	public static SSLContext tls() throws IOException, GeneralSecurityException {
		KeyStore keys = KeyStore.getInstance("PKCS12", "SUN");
		try (InputStream in = Files.newInputStream(Paths.get("stubs/standin/maps.p12"))) {
			keys.load(in, KEY_PASSWORD);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		keyManagers.init(keys, KEY_PASSWORD);
		TrustManagerFactory trustManagers = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
		trustManagers.init(keys);
		SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
		context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
		return context;
	}

	/**
	 * The full address of path on this listener.
	 */
	public String url(String path) {
		return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + getPort() + path;
	}

	void stop() throws IOException {
		server.stop(0);
		tunnel.close();
	}

	/**
	 * One proxy connection: "CONNECT maps.google.com:443" gets 200, then over TLS one GET of the
	 * static map (403 for any other host, 404 for any other path).
	 */
	private void tunnelToMaps(Socket socket) {
		try (Socket plain = socket) {
			String connect = header(plain.getInputStream()); // the client sends nothing more before the answer
			if (!connect.startsWith("CONNECT maps.google.com:443 ")) {
				plain.getOutputStream().write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				return;
			}
			plain.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			try (SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(plain, null, true)) {
				String get = header(secure.getInputStream());
				String path = get.split(" ")[1];
				byte[] png = path.startsWith("/maps/api/staticmap?") ? mapPng(path.replaceAll(".*[?&]size=([0-9x]+).*|.*", "$1")) : new byte[0];
				OutputStream out = secure.getOutputStream();
				out.write(((png.length > 0 ? "HTTP/1.1 200 OK\r\nContent-Type: image/png" : "HTTP/1.1 404 Not Found")
						+ "\r\nContent-Length: " + png.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
				out.write(png);
				out.flush();
			}
		} catch (IOException e) {
			// the client went away
		}
	}

	/**
	 * The request line of the header read from in, up to its empty line.
	 */
	private static String header(InputStream in) throws IOException {
		StringBuilder header = new StringBuilder();
		int c;
		while ((c = in.read()) >= 0 && !header.toString().endsWith("\r\n\r")) {
			header.append((char) c);
		}
		return header.toString().split("\r\n")[0];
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
	 * The placeholder map of size "WxH" (410x270 when empty).
	 */
	private static byte[] mapPng(String asked) throws IOException {
		String[] size = (asked.isEmpty() ? "410x270" : asked).split("x");
		java.awt.image.BufferedImage map = new java.awt.image.BufferedImage(Integer.parseInt(size[0]), Integer.parseInt(size[1]),
				java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = map.createGraphics();
		g.setColor(java.awt.Color.LIGHT_GRAY);
		g.fillRect(0, 0, map.getWidth(), map.getHeight());
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(map, "png", png);
		return png.toByteArray();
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
