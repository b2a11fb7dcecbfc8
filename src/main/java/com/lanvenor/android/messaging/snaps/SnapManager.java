package com.lanvenor.android.messaging.snaps;

import com.lanvenor.android.connection.ConnectionClient;
import com.lanvenor.android.connection.ProtocolMessage;
import com.lanvenor.android.core.BitmapCache;
import com.lanvenor.android.util.MessageReceiver;

import java.util.Collection;
import java.util.Collections;

/**
 * Snaps (photos that show for a limited time): loads them over the connection into the image
 * cache and keeps their timers. No snap message type is named in the app yet.
 */
public class SnapManager implements MessageReceiver {

	private final ConnectionClient connection;
	private final BitmapCache cache;

	public SnapManager(ConnectionClient connection, BitmapCache cache) {
		this.connection = connection;
		this.cache = cache;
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
