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

	/**
	 * A purchase this receiver started is over without being paid (cancelled or failed): the
	 * screen that waits for it may close.
	 */
	default void onCancelRequested() {
	}

	/**
	 * A purchase this receiver asked for can't be made here (no billing): the screen that waits
	 * for it may close.
	 */
	default void onDismissRequested() {
	}
}
