package com.lanvenor.android.connection;

import com.lanvenor.android.util.MessageReceiver;

/**
 * A MessageReceiver that also follows the state of the connection.
 */
public interface ConnectionListener extends MessageReceiver {

	/**
	 * The connection is up and can be used; also called on registering while it is.
	 */
	void connectionServiceAvailable();

	void connectionConnected();

	void connectionLoggedIn();

	void connectionOffline();

	void connectionNoInternet();
}
