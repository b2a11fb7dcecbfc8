package com.lanvenor.android.connection.ServerEnvironment;

import android.content.Context;

/**
 * The servers a user may choose.
 */
public final class ServerList {

	private ServerList() {
	}

	public static ServerId[] getAllowedServers() {
		return ServerId.values();
	}

	/**
	 * The names of servers, in their order, for a choice list.
	 */
	public static CharSequence[] getServerNames(Context context, ServerId[] servers) {
		CharSequence[] names = new CharSequence[servers.length];
		for (int i = 0; i < servers.length; i++) {
			names[i] = servers[i].getName();
		}
		return names;
	}
}
