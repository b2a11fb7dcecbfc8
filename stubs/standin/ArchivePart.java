// Stand-in for the chat server (not the real one, which can't be had here): its conversation archive.
package standin;

import com.lanvenor.android.connection.ProtocolMessage;
import com.lanvenor.android.data.AppInitializer;
import com.lanvenor.android.data.ChatMessage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stand-in chat server's part (not the real server) for the archive of conversations: per
 * account (lowercased nick) and conversation partner (lowercased), the message id the
 * conversation is archived up to and the one it is hidden up to (0: not). The app reports each
 * change and asks for the whole state. Start data records pm (a private message of the past) and
 * archive (a conversation archived up to its newest message).
 */
public class ArchivePart {

	private static final long MINUTE_MS = 60000L;

	private final ChatServer chat;
	/**
	 * Account to partner to {archived up to, hidden up to}.
	 */
	public final Map<String, Map<String, long[]>> archives = new ConcurrentHashMap<>();

	ArchivePart(ChatServer chat) {
		this.chat = chat;
	}

	/**
	 * pm|from|to|text|minutes ago; archive|nick|partner.
	 */
	boolean startData(String[] f) {
		switch (f[0]) {
			case "pm":
				chat.privateMessages.add(new ProtocolMessage(ChatMessage.PRIVATE_MESSAGE)
						.putLong(ChatMessage.KEY_ID, chat.lastMessageId.incrementAndGet())
						.putString(ChatMessage.KEY_FROM, f[1])
						.putString(ChatMessage.KEY_TO, f[2])
						.putString(ChatMessage.KEY_TEXT, f[3])
						.putLong(ChatMessage.KEY_TIME, System.currentTimeMillis() - Long.parseLong(f[4]) * MINUTE_MS));
				return true;
			case "archive":
				entry(f[1], f[2])[0] = newestMessage(f[1], f[2]);
				return true;
			default:
				return false;
		}
	}

	private long[] entry(String nick, String partner) {
		return archives.computeIfAbsent(nick.toLowerCase(), k -> new ConcurrentHashMap<>())
				.computeIfAbsent(partner.toLowerCase(), k -> new long[2]);
	}

	/**
	 * The id of the newest private message between the two, 0 with none.
	 */
	private long newestMessage(String a, String b) {
		long newest = 0;
		for (ProtocolMessage m : chat.privateMessages) {
			String from = m.getString(ChatMessage.KEY_FROM);
			String to = m.getString(ChatMessage.KEY_TO);
			if (from.equalsIgnoreCase(a) && to.equalsIgnoreCase(b) || from.equalsIgnoreCase(b) && to.equalsIgnoreCase(a)) {
				newest = Math.max(newest, m.getLong(ChatMessage.KEY_ID));
			}
		}
		return newest;
	}

	/**
	 * AppInitializer.REQUEST_ARCHIVE_STATE: the account's state; AppInitializer.ARCHIVE_UPDATE: one
	 * conversation's marks.
	 */
	void handle(ChatServer.Session session, ProtocolMessage message) {
		if (session.account == null) {
			return;
		}
		String nick = session.account.nick;
		if (message.isType(AppInitializer.ARCHIVE_UPDATE)) {
			String partner = message.getString(AppInitializer.KEY_ARCHIVE_NICK);
			if (partner != null && chat.accounts.containsKey(partner.toLowerCase())) {
				long[] marks = entry(nick, partner);
				marks[0] = message.getLong(AppInitializer.KEY_ARCHIVED_UP_TO);
				marks[1] = message.getLong(AppInitializer.KEY_HIDDEN_UP_TO);
			}
			return;
		}
		ProtocolMessage state = new ProtocolMessage(AppInitializer.ARCHIVE_STATE);
		for (Map.Entry<String, long[]> e : archives.getOrDefault(nick.toLowerCase(), new ConcurrentHashMap<>()).entrySet()) {
			ChatServer.Account partner = chat.accounts.get(e.getKey());
			state.add(AppInitializer.KEY_ARCHIVE, new ProtocolMessage(AppInitializer.KEY_ARCHIVE)
					.putString(AppInitializer.KEY_ARCHIVE_NICK, partner != null ? partner.nick : e.getKey())
					.putLong(AppInitializer.KEY_ARCHIVED_UP_TO, e.getValue()[0])
					.putLong(AppInitializer.KEY_HIDDEN_UP_TO, e.getValue()[1]));
		}
		session.send(state);
	}
}
