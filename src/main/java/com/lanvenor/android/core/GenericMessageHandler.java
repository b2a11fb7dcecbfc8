package com.lanvenor.android.core;

import com.lanvenor.android.connection.ProtocolMessage;
import com.lanvenor.android.util.MessageReceiver;

import java.util.Collection;
import java.util.Collections;

/**
 * Connection handler for generic server messages. No message type in the app is addressed to it
 * yet.
 */
public class GenericMessageHandler implements MessageReceiver {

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
