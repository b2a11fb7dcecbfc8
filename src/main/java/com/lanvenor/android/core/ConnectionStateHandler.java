package com.lanvenor.android.core;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.connection.ProtocolMessage;
import com.lanvenor.android.util.MessageReceiver;

import java.util.Collection;
import java.util.Collections;

/**
 * Connection handler for server messages about the connection's state. No message type in the app
 * is addressed to it yet.
 */
public class ConnectionStateHandler implements MessageReceiver {

	public ConnectionStateHandler(KApplication app) {
	}

	@Override
	public Collection<String> getReceiveWishes() {
		return Collections.emptyList();
	}

	/**
	 * Lists no message type yet, so nothing is delivered here.
	 */
	@Override
	public void processReceived(ProtocolMessage message) {
	}
}
