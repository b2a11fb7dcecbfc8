// Stand-in for the chat server (not the real one, which can't be had here): its snaps.
package standin;

import com.lanvenor.android.connection.ProtocolMessage;
import com.lanvenor.android.data.ChatMessage;
import com.lanvenor.android.messaging.snaps.SnapManager;
import com.lanvenor.android.messaging.snaps.SnapOption;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * The stand-in chat server's part (not the real server) for snaps: each snap sent is delivered
 * to its recipient as a private message (its id is the snap's id) and kept with its display
 * time. The recipient may load its picture (by a one-time address on the HTTP stand-in) until it
 * has expired: a timed snap's display time starts when it is first shown (SNAP_VIEWED) and ends
 * its seconds later; an expired one (SNAP_EXPIRED, or time up) can't be loaded again. A photo
 * ("Foto") has no display time. Start data record snap.
 */
public class SnapPart {

	/**
	 * A delivered snap: the end of its display time (0 while never shown), and whether it
	 * expired.
	 */
	public static class SnapState {
		public final long messageId;
		public final ChatServer.Snap snap;
		public volatile long endTime;
		public volatile boolean expired;

		SnapState(long messageId, ChatServer.Snap snap) {
			this.messageId = messageId;
			this.snap = snap;
		}
	}

	private final ChatServer chat;
	/**
	 * Message id to the snap delivered with it.
	 */
	public final Map<Long, SnapState> states = new ConcurrentHashMap<>();
	/**
	 * One-time download tokens to the picture they give.
	 */
	private final Map<String, byte[]> downloads = new ConcurrentHashMap<>();

	SnapPart(ChatServer chat) {
		this.chat = chat;
	}

	/**
	 * snap|from|to|type (a SnapOption type): a snap from the start, with a drawn picture.
	 */
	boolean startData(String[] f) {
		if (!f[0].equals("snap")) {
			return false;
		}
		ChatServer.Photo photo = new ChatServer.Photo("start-snap-" + states.size(), picture(f[1]), System.currentTimeMillis());
		deliver(new ChatServer.Snap(f[1], f[2], f[3], photo));
		return true;
	}

	/**
	 * A small PNG with the sender's initial.
	 */
	private static byte[] picture(String nick) {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0xFF8D07));
		g.fillRect(0, 0, 64, 64);
		g.setColor(Color.WHITE);
		g.drawString(nick.substring(0, 1), 28, 36);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", png);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return png.toByteArray();
	}

	/**
	 * Keeps snap and delivers it as a private message from its sender to its recipient (both get
	 * it, as with any private message).
	 */
	void deliver(ChatServer.Snap snap) {
		chat.snaps.add(snap);
		long id = chat.lastMessageId.incrementAndGet();
		states.put(id, new SnapState(id, snap));
		SnapOption option = SnapOption.options.get(snap.type);
		String text = option == null || option.seconds == 0 ? "[Foto]" : "[Snap " + option.seconds + " s]";
		ProtocolMessage message = new ProtocolMessage(ChatMessage.PRIVATE_MESSAGE)
				.putLong(ChatMessage.KEY_ID, id)
				.putString(ChatMessage.KEY_FROM, snap.from)
				.putString(ChatMessage.KEY_TO, snap.to)
				.putString(ChatMessage.KEY_TEXT, text)
				.putLong(ChatMessage.KEY_TIME, System.currentTimeMillis())
				.putString(SnapManager.KEY_SNAP_TYPE, snap.type);
		chat.privateMessages.add(message);
		for (ChatServer.Session s : chat.sessions) {
			if (s.account != null && (s.account.nick.equalsIgnoreCase(snap.from) || s.account.nick.equalsIgnoreCase(snap.to))) {
				s.send(message);
			}
		}
	}

	private static boolean timed(SnapState state) {
		SnapOption option = SnapOption.options.get(state.snap.type);
		return option != null && option.seconds > 0;
	}

	void handle(ChatServer.Session session, ProtocolMessage message) {
		if (session.account == null) {
			return;
		}
		long id = message.getLong(SnapManager.KEY_ID);
		SnapState state = states.get(id);
		boolean recipient = state != null && state.snap.to.equalsIgnoreCase(session.account.nick);
		switch (message.getType()) {
			case SnapManager.REQUEST_SNAP: {
				boolean allowed = recipient && !state.expired && (state.endTime == 0 || state.endTime > System.currentTimeMillis());
				ProtocolMessage answer = new ProtocolMessage(SnapManager.SNAP).putLong(SnapManager.KEY_ID, id)
						.putBoolean(SnapManager.KEY_ALLOWED, allowed);
				if (state != null) {
					answer.putString(SnapManager.KEY_SNAP_TYPE, state.snap.type).putLong(SnapManager.KEY_END_TIME, state.endTime);
				}
				if (allowed) {
					String token = UUID.randomUUID().toString();
					downloads.put(token, state.snap.photo.data);
					answer.putString(SnapManager.KEY_URL, chat.http.url("/snap/" + token));
				}
				session.send(answer);
				break;
			}
			case SnapManager.SNAP_VIEWED:
				if (recipient && timed(state) && state.endTime == 0) {
					state.endTime = System.currentTimeMillis() + SnapOption.options.get(state.snap.type).seconds * 1000L;
				}
				break;
			case SnapManager.SNAP_EXPIRED:
				if (recipient && timed(state)) {
					state.expired = true;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * HTTP GET /snap/&lt;token&gt;: the picture of a snap load the server agreed to, once; 404 for an
	 * unknown or used token.
	 */
	void download(HttpExchange exchange) throws IOException {
		try {
			byte[] picture = downloads.remove(exchange.getRequestURI().getPath().substring("/snap/".length()));
			if (picture == null) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			exchange.getResponseHeaders().set("Content-Type", "image/png");
			exchange.sendResponseHeaders(200, picture.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(picture);
			}
		} finally {
			exchange.close();
		}
	}
}
