package com.lanvenor.android.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.activities.login.LoginSession;
import com.lanvenor.android.connection.ConnectionClient;
import com.lanvenor.android.connection.ProtocolMessage;
import com.lanvenor.android.messaging.snaps.SnapError;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The local store of the logged-in account (its users and conversations on the device). There is
 * one at a time, for the session's nick: getInstance opens it, reset drops it before a new login
 * so that the next account gets its own.
 */
public class AppInitializer {

	private static AppInitializer instance;

	/**
	 * The account whose data this store holds.
	 */
	private final String nick;
	/**
	 * The connection the store may ask the server through; null when none was given yet.
	 */
	private ConnectionClient connection;

	private AppInitializer(String nick) {
		this.nick = nick;
	}

	/**
	 * The store of the account now in the session, opened on first use. connection may be null
	 * (callers without one); a given one is kept for later requests.
	 */
	public static synchronized AppInitializer getInstance(ConnectionClient connection) {
		String nick = LoginSession.getInstance().getNick();
		if (instance == null || !instance.nick.equalsIgnoreCase(nick)) {
			instance = new AppInitializer(nick);
		}
		if (connection != null) {
			instance.connection = connection;
		}
		return instance;
	}

	/**
	 * Drops the open store, so that the next getInstance opens the one of the account then in
	 * the session.
	 */
	public static synchronized void reset() {
		if (instance != null && instance.database != null) {
			instance.database.close();
		}
		instance = null;
	}

	// ---- The message store: users, conversations and private messages in an SQLite database
	// ---- of this account ("store-<nick>.db"). Database errors come as java.sql.SQLException.

	private Database database;

	private synchronized SQLiteDatabase db() throws SQLException {
		try {
			if (database == null) {
				database = new Database(nick);
			}
			return database.getWritableDatabase();
		} catch (android.database.SQLException | UnsupportedEncodingException e) {
			throw new SQLException(e);
		}
	}

	/**
	 * The tables of the store.
	 */
	private static class Database extends SQLiteOpenHelper {
		Database(String nick) throws UnsupportedEncodingException {
			super(KApplication.getInstance(), "store-" + URLEncoder.encode(nick.toLowerCase(Locale.ROOT), "UTF-8") + ".db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE users (_id INTEGER PRIMARY KEY AUTOINCREMENT, nick TEXT NOT NULL UNIQUE COLLATE NOCASE,"
					+ " age INTEGER NOT NULL, gender TEXT NOT NULL, status INTEGER NOT NULL, origin TEXT NOT NULL DEFAULT 'Unknown')");
			// members: the nicks in the spelling first seen, one a line; member_key: the same
			// lowercased and sorted, so that one set of nicks has one conversation.
			db.execSQL("CREATE TABLE conversations (_id INTEGER PRIMARY KEY AUTOINCREMENT, member_key TEXT NOT NULL UNIQUE,"
					+ " members TEXT NOT NULL, snap_confirmed INTEGER NOT NULL DEFAULT 0, snap_error TEXT,"
					+ " archived_message_id INTEGER NOT NULL DEFAULT 0, hidden_message_id INTEGER NOT NULL DEFAULT 0)");
			// _id: the server's message id; caught_up: came from the server after the catch-up
			// request of its login, so all messages before it are stored too
			db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY, conversation_id INTEGER NOT NULL, sender TEXT NOT NULL,"
					+ " text TEXT NOT NULL, time INTEGER NOT NULL, read INTEGER NOT NULL, snap_type TEXT,"
					+ " caught_up INTEGER NOT NULL DEFAULT 0)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// version 1 is the only one so far
		}
	}

	private static final String USER_COLUMNS = "_id, nick, age, gender, status, origin";

	private static UserEntry readUser(Cursor c) {
		UserEntry user = new UserEntry(c.getString(1), c.getInt(2), Gender.valueOf(c.getString(3)), c.getShort(4));
		user.setId(c.getLong(0));
		user.setOrigin(Origin.valueOf(c.getString(5)));
		return user;
	}

	private UserEntry queryUser(String where, String arg) throws SQLException {
		try (Cursor c = db().rawQuery("SELECT " + USER_COLUMNS + " FROM users WHERE " + where, new String[] {arg})) {
			return c.moveToFirst() ? readUser(c) : null;
		} catch (android.database.SQLException e) {
			throw new SQLException(e);
		}
	}

	/**
	 * Stores users; replace: a stored user with the same nick takes the new age and gender
	 * (false keeps the stored one, for placeholder entries). A known origin is stored; Unknown
	 * keeps the stored one (a user seen elsewhere stays on the list they came from).
	 */
	public synchronized void saveUsers(List<UserEntry> users, boolean replace) throws SQLException {
		try {
			SQLiteDatabase db = db();
			for (UserEntry user : users) {
				ContentValues values = new ContentValues();
				values.put("nick", user.getNick());
				values.put("age", user.getAge());
				values.put("gender", (user.getGender() == null ? Gender.unknown : user.getGender()).name());
				values.put("status", user.status);
				if (user.getOrigin() != Origin.Unknown) {
					values.put("origin", user.getOrigin().name());
				}
				if (!replace || db.update("users", values, "nick = ?", new String[] {user.getNick()}) == 0) {
					db.insertWithOnConflict("users", null, values, SQLiteDatabase.CONFLICT_IGNORE);
				}
				UserEntry stored = queryUser("nick = ?", user.getNick());
				user.setId(stored.getId());
			}
		} catch (android.database.SQLException e) {
			throw new SQLException(e);
		}
	}

	/**
	 * The stored user with this nick (any case), or null.
	 */
	public UserEntry getUser(String nick) {
		try {
			return queryUser("nick = ?", nick);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Every stored user, by nick.
	 */
	public List<UserEntry> getAllUsers() throws SQLException {
		List<UserEntry> users = new ArrayList<>();
		try (Cursor c = db().rawQuery("SELECT " + USER_COLUMNS + " FROM users ORDER BY nick", null)) {
			while (c.moveToNext()) {
				users.add(readUser(c));
			}
		} catch (android.database.SQLException e) {
			throw new SQLException(e);
		}
		return users;
	}

	public UserEntry getUserById(long id) throws SQLException {
		return queryUser("_id = ?", String.valueOf(id));
	}

	/**
	 * The logged-in account as a stored user (stored now if it wasn't).
	 */
	public UserEntry getOwnUser() {
		try {
			UserEntry own = new UserEntry(nick, 0, Gender.unknown, (short) 0);
			saveUsers(Collections.singletonList(own), false);
			return getUserById(own.getId());
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static final String CONVERSATION_COLUMNS = "c._id, c.members, c.snap_confirmed, c.snap_error";

	/** Reads the four conversation columns starting at column 0. */
	private static ChatMessageBatch readConversation(Cursor c) {
		ChatMessageBatch conversation = new ChatMessageBatch();
		conversation.setBatchId(c.getLong(0));
		conversation.getNicks().addAll(Arrays.asList(c.getString(1).split("\n")));
		conversation.setSnapConfirmed(c.getInt(2) != 0);
		for (SnapError error : SnapError.values()) {
			if (error.getProtocolEnumType().equals(c.getString(3))) {
				conversation.setSnapError(error);
			}
		}
		return conversation;
	}

	/** Reads the message columns _id, sender, text, time, read starting at column first. */
	private static ChatMessage readMessage(Cursor c, int first) {
		return new ChatMessage(c.getLong(first), c.getString(first + 2), c.getLong(first + 3),
				new UserEntry(c.getString(first + 1), 0, Gender.unknown, (short) 0), c.getInt(first + 4) != 0);
	}

	/**
	 * The conversation of exactly these users (the logged-in one among them); create: a missing one
	 * is created, otherwise it gives null.
	 */
	public synchronized ChatMessageBatch getBatch(List<UserEntry> users, boolean create) throws SQLException {
		List<String> nicks = new ArrayList<>();
		List<String> keys = new ArrayList<>();
		for (UserEntry user : users) {
			String key = user.getNick().toLowerCase(Locale.ROOT);
			if (!keys.contains(key)) {
				keys.add(key);
				nicks.add(user.getNick());
			}
		}
		Collections.sort(keys);
		String memberKey = String.join("\n", keys);
		try {
			SQLiteDatabase db = db();
			if (create) {
				ContentValues values = new ContentValues();
				values.put("member_key", memberKey);
				values.put("members", String.join("\n", nicks));
				db.insertWithOnConflict("conversations", null, values, SQLiteDatabase.CONFLICT_IGNORE);
			}
			try (Cursor c = db.rawQuery("SELECT " + CONVERSATION_COLUMNS + " FROM conversations c WHERE c.member_key = ?",
					new String[] {memberKey})) {
				return c.moveToFirst() ? readConversation(c) : null;
			}
		} catch (android.database.SQLException e) {
			throw new SQLException(e);
		}
	}

	/**
	 * The conversation with this id, or null.
	 */
	public ChatMessageBatch getConversation(long id) throws SQLException {
		try (Cursor c = db().rawQuery("SELECT " + CONVERSATION_COLUMNS + " FROM conversations c WHERE c._id = ?",
				new String[] {String.valueOf(id)})) {
			return c.moveToFirst() ? readConversation(c) : null;
		} catch (android.database.SQLException e) {
			throw new SQLException(e);
		}
	}

	/**
	 * Stores the conversation's snap settings.
	 */
	public void saveBatch(ChatMessageBatch conversation) throws SQLException {
		ContentValues values = new ContentValues();
		values.put("snap_confirmed", conversation.isSnapConfirmed() ? 1 : 0);
		values.put("snap_error", conversation.getSnapError() == null ? null : conversation.getSnapError().getProtocolEnumType());
		try {
			db().update("conversations", values, "_id = ?", new String[] {String.valueOf(conversation.getId())});
		} catch (android.database.SQLException e) {
			throw new SQLException(e);
		}
	}

	/**
	 * Stores messages into the conversation; a message id already stored is kept as it is.
	 */
	public synchronized void saveMessages(List<ChatMessage> messages, ChatMessageBatch conversation) throws SQLException {
		try {
			SQLiteDatabase db = db();
			for (ChatMessage message : messages) {
				ContentValues values = new ContentValues();
				values.put("_id", message.getId());
				values.put("conversation_id", conversation.getId());
				values.put("sender", message.getSender().getNick());
				values.put("text", message.getText() == null ? "" : message.getText());
				values.put("time", message.getTimestamp());
				values.put("read", message.isRead() ? 1 : 0);
				values.put("snap_type", message.getSnapType());
				db.insertWithOnConflict("messages", null, values, SQLiteDatabase.CONFLICT_IGNORE);
				message.setBatch(conversation);
			}
		} catch (android.database.SQLException e) {
			throw new SQLException(e);
		}
	}

	/**
	 * Stores a private message from the server (ChatMessage.PRIVATE_MESSAGE) in the conversation
	 * of its sender and recipient; the account's own messages count as read.
	 */
	public synchronized ChatMessage savePrivateMessage(ProtocolMessage privateMessage) throws SQLException {
		UserEntry from = new UserEntry(privateMessage.getString(ChatMessage.KEY_FROM), 0, Gender.unknown, (short) 0);
		UserEntry to = new UserEntry(privateMessage.getString(ChatMessage.KEY_TO), 0, Gender.unknown, (short) 0);
		saveUsers(Arrays.asList(from, to), false);
		ChatMessageBatch conversation = getBatch(Arrays.asList(from, to), true);
		ChatMessage message = ChatMessage.fromMessage(privateMessage);
		message.setRead(from.getNick().equalsIgnoreCase(nick));
		saveMessages(Collections.singletonList(message), conversation);
		return message;
	}

	/**
	 * The conversations that have messages, the newest message first; each with its newest
	 * message and its number of unread messages. Archived and hidden ones are left out.
	 */
	public List<ChatMessageBatch> getConversations() throws SQLException {
		List<ChatMessageBatch> conversations = new ArrayList<>();
		try (Cursor c = db().rawQuery("SELECT " + CONVERSATION_COLUMNS + ", m._id, m.sender, m.text, m.time, m.read,"
				+ " (SELECT COUNT(*) FROM messages u WHERE u.conversation_id = c._id AND u.read = 0)"
				+ " FROM conversations c JOIN messages m ON m._id = (SELECT l._id FROM messages l"
				+ " WHERE l.conversation_id = c._id ORDER BY l.time DESC, l._id DESC LIMIT 1)"
				+ " WHERE m._id > c.archived_message_id AND m._id > c.hidden_message_id"
				+ " ORDER BY m.time DESC, m._id DESC", null)) {
			while (c.moveToNext()) {
				ChatMessageBatch conversation = readConversation(c);
				ChatMessage last = readMessage(c, 4);
				last.setBatch(conversation);
				conversation.setLastMessage(last);
				conversation.setUnreadCount(c.getInt(9));
				conversations.add(conversation);
			}
		} catch (android.database.SQLException e) {
			throw new SQLException(e);
		}
		return conversations;
	}

	/**
	 * The messages of a conversation, oldest first.
	 */
	public List<ChatMessage> getMessages(long conversationId) throws SQLException {
		List<ChatMessage> messages = new ArrayList<>();
		try (Cursor c = db().rawQuery("SELECT _id, sender, text, time, read, snap_type FROM messages WHERE conversation_id = ?"
				+ " ORDER BY time, _id", new String[] {String.valueOf(conversationId)})) {
			while (c.moveToNext()) {
				ChatMessage message = readMessage(c, 0);
				message.setSnapType(c.getString(5));
				messages.add(message);
			}
		} catch (android.database.SQLException e) {
			throw new SQLException(e);
		}
		return messages;
	}

	/**
	 * Marks every message of a conversation as read.
	 */
	public void markRead(long conversationId) throws SQLException {
		ContentValues values = new ContentValues();
		values.put("read", 1);
		try {
			db().update("messages", values, "conversation_id = ? AND read = 0", new String[] {String.valueOf(conversationId)});
		} catch (android.database.SQLException e) {
			throw new SQLException(e);
		}
	}

	/**
	 * The highest id of the messages stored as caught up, 0 with none: the server has sent every
	 * message up to it. A push or a message received before the catch-up request doesn't count.
	 */
	public long getLastMessageId() throws SQLException {
		try (Cursor c = db().rawQuery("SELECT MAX(_id) FROM messages WHERE caught_up = 1", null)) {
			return c.moveToFirst() ? c.getLong(0) : 0;
		} catch (android.database.SQLException e) {
			throw new SQLException(e);
		}
	}

	/**
	 * Marks a stored message as caught up (see getLastMessageId).
	 */
	public void markCaughtUp(long messageId) throws SQLException {
		ContentValues values = new ContentValues();
		values.put("caught_up", 1);
		try {
			db().update("messages", values, "_id = ?", new String[] {String.valueOf(messageId)});
		} catch (android.database.SQLException e) {
			throw new SQLException(e);
		}
	}
	// ---- The archive: a conversation is archived up to a message id (archived_message_id) and
	// ---- hidden up to one (hidden_message_id); see ChatMessageBatch. The server keeps the same
	// ---- state per account: changes go to it, and its state (ARCHIVE_STATE) is applied here.

	/** Request (no fields): the account's archive state, answered with ARCHIVE_STATE. */
	public static final String REQUEST_ARCHIVE_STATE = "Ar3rqB";
	/** The archive state: under KEY_ARCHIVE one entry per conversation partner. */
	public static final String ARCHIVE_STATE = "Ar5lsA";
	/** Report: the archive state of the conversation with KEY_NICK changed. */
	public static final String ARCHIVE_UPDATE = "Ar8upA";
	public static final String KEY_ARCHIVE = "aE6ntB", KEY_ARCHIVE_NICK = "S9+PpB", KEY_ARCHIVED_UP_TO = "aA2rcA",
			KEY_HIDDEN_UP_TO = "aH9dnB";

	/**
	 * The archived conversations, newest first, up to limit: each as its newest message (with its
	 * conversation and the conversation's archive marks).
	 */
	public List<ChatMessage> loadArchivedMessages(int limit) {
		List<ChatMessage> messages = new ArrayList<>();
		try (Cursor c = db().rawQuery("SELECT " + CONVERSATION_COLUMNS + ", m._id, m.sender, m.text, m.time, m.read,"
				+ " c.archived_message_id, c.hidden_message_id"
				+ " FROM conversations c JOIN messages m ON m._id = (SELECT l._id FROM messages l"
				+ " WHERE l.conversation_id = c._id ORDER BY l.time DESC, l._id DESC LIMIT 1)"
				+ " WHERE m._id <= c.archived_message_id AND m._id > c.hidden_message_id"
				+ " ORDER BY m.time DESC, m._id DESC LIMIT ?", new String[] {String.valueOf(limit)})) {
			while (c.moveToNext()) {
				ChatMessageBatch conversation = readConversation(c);
				conversation.setArchivedMessageId(c.getLong(9));
				conversation.setHiddenMessageId(c.getLong(10));
				ChatMessage message = readMessage(c, 4);
				message.setBatch(conversation);
				messages.add(message);
			}
		} catch (android.database.SQLException | SQLException e) {
			e.printStackTrace();
		}
		return messages;
	}

	/**
	 * Stores the conversation's archive marks.
	 */
	public void updateConversation(ChatMessageBatch conversation) throws SQLException {
		ContentValues values = new ContentValues();
		values.put("archived_message_id", conversation.getArchivedMessageId());
		values.put("hidden_message_id", conversation.getHiddenMessageId());
		try {
			db().update("conversations", values, "_id = ?", new String[] {String.valueOf(conversation.getId())});
		} catch (android.database.SQLException e) {
			throw new SQLException(e);
		}
	}

	/**
	 * The conversation id and the newest message id of the conversation holding message, or null.
	 */
	private long[] conversationOf(long messageId) throws SQLException {
		try (Cursor c = db().rawQuery("SELECT m.conversation_id, (SELECT MAX(l._id) FROM messages l"
				+ " WHERE l.conversation_id = m.conversation_id) FROM messages m WHERE m._id = ?",
				new String[] {String.valueOf(messageId)})) {
			return c.moveToFirst() ? new long[] {c.getLong(0), c.getLong(1)} : null;
		} catch (android.database.SQLException e) {
			throw new SQLException(e);
		}
	}

	/**
	 * Changes one archive mark of the conversation holding message and reports its marks to the
	 * server over context's application connection.
	 */
	private void changeArchive(Context context, long messageId, String column, boolean archived) {
		try {
			long[] conversation = conversationOf(messageId);
			if (conversation == null) {
				return;
			}
			long mark = column.equals("hidden_message_id") ? messageId : archived ? conversation[1] : 0;
			ContentValues values = new ContentValues();
			values.put(column, mark);
			db().update("conversations", values, "_id = ?", new String[] {String.valueOf(conversation[0])});
			ChatMessageBatch batch = getConversation(conversation[0]);
			long archivedUpTo;
			long hiddenUpTo;
			try (Cursor c = db().rawQuery("SELECT archived_message_id, hidden_message_id FROM conversations WHERE _id = ?",
					new String[] {String.valueOf(conversation[0])})) {
				c.moveToFirst();
				archivedUpTo = c.getLong(0);
				hiddenUpTo = c.getLong(1);
			}
			ConnectionClient connection = ((KApplication) context.getApplicationContext()).getConnectionManager();
			connection.send(connection.createMessage(ARCHIVE_UPDATE).putString(KEY_ARCHIVE_NICK, batch.getOtherNick(nick))
					.putLong(KEY_ARCHIVED_UP_TO, archivedUpTo).putLong(KEY_HIDDEN_UP_TO, hiddenUpTo));
		} catch (android.database.SQLException | SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Puts the conversation holding message into the archive (up to its newest message) or takes
	 * it out, in the store of the session's account and on the server.
	 */
	public static void updateArchiveState(Context context, long messageId, boolean archived) {
		getInstance(null).changeArchive(context, messageId, "archived_message_id", archived);
	}

	/**
	 * Hides the conversation holding message up to that message, in the store of the session's
	 * account and on the server.
	 */
	public static void hideConversation(Context context, long messageId) {
		getInstance(null).changeArchive(context, messageId, "hidden_message_id", true);
	}

	/**
	 * Takes the server's archive state (ARCHIVE_STATE) for the stored conversations.
	 */
	public synchronized void applyArchiveState(ProtocolMessage state) {
		try {
			for (Object entry : state.getList(KEY_ARCHIVE)) {
				ProtocolMessage archiveEntry = (ProtocolMessage) entry;
				ChatMessageBatch conversation = getBatch(Arrays.asList(new UserEntry(nick, 0, Gender.unknown, (short) 0),
						new UserEntry(archiveEntry.getString(KEY_ARCHIVE_NICK), 0, Gender.unknown, (short) 0)), false);
				if (conversation != null) {
					conversation.setArchivedMessageId(archiveEntry.getLong(KEY_ARCHIVED_UP_TO));
					conversation.setHiddenMessageId(archiveEntry.getLong(KEY_HIDDEN_UP_TO));
					updateConversation(conversation);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
