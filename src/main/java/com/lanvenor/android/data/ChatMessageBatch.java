package com.lanvenor.android.data;

import com.lanvenor.android.messaging.snaps.SnapError;

import java.util.ArrayList;
import java.util.List;

/**
 * One conversation of the local message store: the nicks taking part and its snap settings. Rows
 * read for the overview also carry the newest message and the number of unread ones.
 */
public class ChatMessageBatch {

	private long id = -1;
	private final List<String> nicks = new ArrayList<>();
	private boolean snapConfirmed;
	private SnapError snapError;
	private ChatMessage lastMessage;
	private int unreadCount;

	public long getId() {
		return id;
	}

	public void setBatchId(long id) {
		this.id = id;
	}

	/**
	 * The nicks of everyone in the conversation, the logged-in user included.
	 */
	public List<String> getNicks() {
		return nicks;
	}

	/**
	 * The nick of the first participant that is not ownNick, or ownNick when there is none.
	 */
	public String getOtherNick(String ownNick) {
		for (String nick : nicks) {
			if (!nick.equalsIgnoreCase(ownNick)) {
				return nick;
			}
		}
		return ownNick;
	}

	public boolean isSnapConfirmed() {
		return snapConfirmed;
	}

	public void setSnapConfirmed(boolean snapConfirmed) {
		this.snapConfirmed = snapConfirmed;
	}

	public SnapError getSnapError() {
		return snapError;
	}

	public void setSnapError(SnapError snapError) {
		this.snapError = snapError;
	}

	public ChatMessage getLastMessage() {
		return lastMessage;
	}

	public void setLastMessage(ChatMessage lastMessage) {
		this.lastMessage = lastMessage;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	// The archive (stored by AppInitializer.updateConversation): the conversation is in the
	// archive while its newest message id is at most archivedMessageId, and listed nowhere while it
	// is at most hiddenMessageId; a newer message brings it back to the overview.

	private long archivedMessageId;
	private long hiddenMessageId;

	public long getArchivedMessageId() {
		return archivedMessageId;
	}

	public void setArchivedMessageId(long archivedMessageId) {
		this.archivedMessageId = archivedMessageId;
	}

	public long getHiddenMessageId() {
		return hiddenMessageId;
	}

	public void setHiddenMessageId(long hiddenMessageId) {
		this.hiddenMessageId = hiddenMessageId;
	}
}
