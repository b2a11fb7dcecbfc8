package com.lanvenor.android.data;

import com.lanvenor.android.connection.ProtocolMessage;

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

	/** Row id in the local store; 0 until stored. */
	private long id;
	private final String nick;
	private int age;
	private final Gender gender;
	/** The status value the entry was created with (-1, 0 or 10000 in the app's calls). */
	final short status;
	private OnlineState onlineState = OnlineState.OFFLINE;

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
		return user;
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
}
