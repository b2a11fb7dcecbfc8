package com.lanvenor.android.data;

import com.lanvenor.android.connection.ProtocolMessage;
import com.lanvenor.android.messaging.snaps.SnapManager;

/**
 * One private message of the local message store.
 */
public class ChatMessage {

	/** A private message the server delivers (to its recipient and, as confirmation, its sender). */
	public static final String PRIVATE_MESSAGE = "Jd2!kA";
	/** The app sends a private message. */
	public static final String SEND_PRIVATE_MESSAGE = "Fw8rNB";
	/** The app asks for the private messages after a message id it already has. */
	public static final String REQUEST_PRIVATE_MESSAGES = "Yb6wHA";
	/** Keys of a private message. */
	public static final String KEY_FROM = "S9+PpB", KEY_TO = "rC9eLA", KEY_TEXT = "tX4qMA",
			KEY_ID = "mI7dzB", KEY_TIME = "Ts5oQB";

	private final long id;
	private final String text;
	private final long timestamp;
	private final UserEntry sender;
	private boolean read;
	private ChatMessageBatch batch;
	/** The SnapOption type of a snap (a photo sent with a display time), else null. */
	private String snapType;

	public ChatMessage(long id, String text, long timestamp, UserEntry sender, boolean read) {
		this.id = id;
		this.text = text;
		this.timestamp = timestamp;
		this.sender = sender;
		this.read = read;
	}

	/**
	 * The private message a server message carries, unread, without its conversation.
	 */
	public static ChatMessage fromMessage(ProtocolMessage message) {
		ChatMessage chatMessage = new ChatMessage(message.getLong(KEY_ID), message.getString(KEY_TEXT), message.getLong(KEY_TIME),
				new UserEntry(message.getString(KEY_FROM), 0, Gender.unknown, (short) 0), false);
		chatMessage.snapType = message.getString(SnapManager.KEY_SNAP_TYPE);
		return chatMessage;
	}

	public String getSnapType() {
		return snapType;
	}

	public void setSnapType(String snapType) {
		this.snapType = snapType;
	}

	public long getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public UserEntry getSender() {
		return sender;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public ChatMessageBatch getBatch() {
		return batch;
	}

	public void setBatch(ChatMessageBatch batch) {
		this.batch = batch;
	}
}
