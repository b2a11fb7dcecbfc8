package com.lanvenor.android.cache;

import com.lanvenor.android.connection.ProtocolMessage;
import com.lanvenor.android.util.MessageReceiver;

import java.util.Collection;
import java.util.Collections;

/**
 * Connection handler for the app's server-backed caches. No message type in the app is addressed
 * to it yet.
 */
public class CacheManager implements MessageReceiver {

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
