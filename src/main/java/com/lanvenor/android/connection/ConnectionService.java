package com.lanvenor.android.connection;

/**
 * The chat connection as its users see it.
 */
public interface ConnectionService {

	/**
	 * Ordered: callers compare ordinals, so everything before LOGGING_IN means "not logging in".
	 */
	enum ConnectionState {
		NOT_RUNNING, NO_INTERNET, OFFLINE, CONNECTING, CONNECTED, LOGGING_IN, LOGGED_IN
	}

	ConnectionState getState();
}
