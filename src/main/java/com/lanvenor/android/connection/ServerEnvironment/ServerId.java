package com.lanvenor.android.connection.ServerEnvironment;

/**
 * The chat servers. Stored as ordinals in prefs ("ServerChoice"/"Server"): do not reorder.
 */
public enum ServerId {
	DE("DE", "de.chat.example.com"),
	TESTSERVER("Test", "test.chat.example.com"),
	LOCALSERVER("Local", null);

	private final String name;
	final String host;

	ServerId(String name, String host) {
		this.name = name;
		this.host = host;
	}

	public String getName() {
		return name;
	}
}
