package com.lanvenor.android.connection.ServerEnvironment;

/**
 * The servers a user may choose.
 */
public final class ServerList {

	private ServerList() {
	}

	public static ServerId[] getAllowedServers() {
		return ServerId.values();
	}
}
