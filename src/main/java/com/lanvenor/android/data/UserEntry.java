package com.lanvenor.android.data;

import com.lanvenor.android.connection.ProtocolMessage;
import com.lanvenor.android.feedback.FeedbackData;
import com.lanvenor.android.KApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * One user as the app knows it: from the server's user data or from the local store.
 */
public class UserEntry {

	/**
	 * Whether the user is logged in to the chat server.
	 */
	public enum OnlineState {
		ONLINE, OFFLINE
	}

	/** Key of the nick in a user message. */
	public static final String KEY_NICK = "S9+PpB";
	/** Key of the age in a user message. */
	public static final String KEY_AGE = "FI1zjA";
	/** Key of the online flag in a user message. */
	public static final String KEY_ONLINE = "oN5lqA";
	/** Key of the list of user messages in a contact list answer. */
	public static final String KEY_USERS = "uS3rsB";

	/** Row id in the local store; 0 until stored. */
	private long id;
	private final String nick;
	private int age;
	private final Gender gender;
	/** The status value the entry was created with (-1, 0 or 10000 in the app's calls). */
	final short status;
	private OnlineState onlineState = OnlineState.OFFLINE;
	/** The list of the logged-in user this entry comes from. */
	private Origin origin = Origin.Unknown;

	public UserEntry(String nick, int age, Gender gender, short status) {
		this.nick = nick;
		this.age = age;
		this.gender = gender;
		this.status = status;
	}

	/**
	 * The user a server message describes, or null for no message. With requireNick a message
	 * without a nick gives null as well; otherwise the entry has a null nick.
	 */
	public static UserEntry fromMessage(ProtocolMessage message, boolean requireNick) {
		if (message == null || (requireNick && message.getString(KEY_NICK) == null)) {
			return null;
		}
		UserEntry user = new UserEntry(message.getString(KEY_NICK), message.getInt(KEY_AGE),
				Gender.fromMessage(message), (short) 0);
		user.onlineState = message.getBoolean(KEY_ONLINE) ? OnlineState.ONLINE : OnlineState.OFFLINE;
		List<Object> origins = message.getList(Origin.KEY);
		if (!origins.isEmpty()) {
			user.origin = Origin.fromProtocolName(String.valueOf(origins.get(0)));
		}
		return user;
	}

	/**
	 * The users listed under KEY_USERS (a contact list answer). With perOrigin a user on several
	 * lists gives one entry for each list (with that origin), so each list can be shown and
	 * changed on its own; otherwise one entry with the first. requireNick as in fromMessage;
	 * messages that give no user are left out.
	 */
	public static List<UserEntry> parseList(ProtocolMessage message, boolean requireNick, boolean perOrigin) {
		List<UserEntry> users = new ArrayList<UserEntry>();
		for (Object item : message.getList(KEY_USERS)) {
			ProtocolMessage userMessage = (ProtocolMessage) item;
			UserEntry user = fromMessage(userMessage, requireNick);
			if (user == null) {
				continue;
			}
			List<Object> origins = userMessage.getList(Origin.KEY);
			if (!perOrigin || origins.size() < 2) {
				users.add(user);
				continue;
			}
			for (Object origin : origins) {
				UserEntry entry = fromMessage(userMessage, requireNick);
				entry.origin = Origin.fromProtocolName(String.valueOf(origin));
				users.add(entry);
			}
		}
		return users;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getNick() {
		return nick;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public Gender getGender() {
		return gender;
	}

	public OnlineState getOnlineState() {
		return onlineState;
	}

	public Origin getOrigin() {
		return origin;
	}

	public void setOrigin(Origin origin) {
		this.origin = origin;
	}

	/**
	 * The address of the user's profile photo on the photo server the login settings name
	 * ({@link FeedbackData#getPhotoServer()}), with the session key that server checks.
	 */
	public String getPictureUrl(String sessionKey) {
		try {
			return KApplication.getFeedbackData().getPhotoServer() + "/user/" + URLEncoder.encode(nick, "UTF-8")
					+ "?s=" + URLEncoder.encode(sessionKey == null ? "" : sessionKey, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
