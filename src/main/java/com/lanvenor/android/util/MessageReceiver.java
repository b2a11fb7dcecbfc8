package com.lanvenor.android.util;

import com.lanvenor.android.connection.ProtocolMessage;

import java.util.Collection;

/**
 * Receives the protocol messages whose types it lists in getReceiveWishes.
 */
public interface MessageReceiver {

	Collection<String> getReceiveWishes();

	void processReceived(ProtocolMessage message);

	/**
	 * True to get each message only after the receivers that return false.
	 */
	default boolean processAfterOthers() {
		return false;
	}

	/**
	 * Asked after each delivered message: true unregisters this receiver.
	 */
	default boolean removeMe() {
		return false;
	}
}
