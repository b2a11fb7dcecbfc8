package com.lanvenor.android.connection.ServerEnvironment;

/**
 * Settings of the local server, which has no fixed address.
 */
public final class ServerSettings {

	/**
	 * "host" or "host:port" of the local server, from prefs "ServerChoice"/"LocalUrl".
	 */
	public static String localUrl = "";

	private ServerSettings() {
	}
}
