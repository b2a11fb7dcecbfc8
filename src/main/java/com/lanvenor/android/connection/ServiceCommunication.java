package com.lanvenor.android.connection;

import com.lanvenor.android.util.MessageReceiver;

/**
 * The chat connection as a service uses it: it sends requests and hears the answers through
 * handlers, and tells its state (ConnectionClient is the one implementation).
 */
public interface ServiceCommunication extends ConnectionService {

	boolean isConnected();

	ProtocolMessage createMessage(String type);

	/**
	 * Returns whether the message went out (false while not connected).
	 */
	boolean send(ProtocolMessage message);

	void addHandler(MessageReceiver handler);

	void removeHandler(MessageReceiver handler);
}
