package com.lanvenor.android.core;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.connection.ProtocolMessage;
import com.lanvenor.android.util.MessageReceiver;

import java.util.Collection;
import java.util.Collections;

/**
 * Keeps the latest presence the server reported ("7liZs"). Profile replies ("4uAu1B") carry one
 * as a child, which ActivityUser passes on here when it is not empty.
 */
public class PresenceManager implements MessageReceiver {

	public static final String PRESENCE = "7liZs";
	private static final String KEY_TEXT = "RM2vnA";

	private volatile ProtocolMessage presence;

	public PresenceManager(KApplication app) {
	}

	/**
	 * The latest non-empty presence, or null before one arrived.
	 */
	public ProtocolMessage getPresence() {
		return presence;
	}

	@Override
	public Collection<String> getReceiveWishes() {
		return Collections.singletonList(PRESENCE);
	}

	/**
	 * Takes a presence message; one with an empty text does not replace the one kept.
	 */
	@Override
	public void processReceived(ProtocolMessage message) {
		String text = message.getString(KEY_TEXT);
		if (text != null && text.length() > 0) {
			presence = message;
		}
	}
}
