package com.lanvenor.android.connection.ServerEnvironment;

import com.lanvenor.android.R;

/**
 * The server the app talks to: its id, host and port. One is current at a time.
 */
public class ServerConfig {

	/**
	 * Ordinal of the server used while prefs hold no choice.
	 */
	public static final int DEFAULT_SERVER = 0;
	public static final int DEFAULT_PORT = 2710;

	private static final ServerListenerHub hub = new ServerListenerHub();
	private static volatile ServerConfig current = new ServerConfig(ServerId.values()[DEFAULT_SERVER]);

	private final ServerId id;
	private final String host;
	private final int port;

	private ServerConfig(ServerId id) {
		this.id = id;
		String address = id == ServerId.LOCALSERVER ? ServerSettings.localUrl : id.host;
		int colon = address.lastIndexOf(':');
		if (colon > 0) {
			host = address.substring(0, colon);
			port = Integer.parseInt(address.substring(colon + 1));
		} else {
			host = address;
			port = DEFAULT_PORT;
		}
	}

	public static ServerConfig getCurrent() {
		return current;
	}

	/**
	 * Makes id current and tells the listeners, unless it already is (with the same address).
	 */
	public static void setServer(ServerId id) {
		ServerConfig config = new ServerConfig(id);
		if (config.id == current.id && config.host.equals(current.host) && config.port == current.port) {
			return;
		}
		current = config;
		hub.serverChanged();
	}

	/**
	 * Reads the current server's address again, e.g. after the local server's address changed.
	 */
	public static void reset() {
		setServer(current.id);
	}

	public static void addListener(ServerListenerHub.ServerEventListener listener) {
		hub.add(listener);
	}

	public static void removeListener(ServerListenerHub.ServerEventListener listener) {
		hub.remove(listener);
	}

	public ServerId getId() {
		return id;
	}

	public String getName() {
		return id.getName();
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	/**
	 * The privacy page, served by the server's web side on the same host and port.
	 */
	public String getPrivacyUrl() {
		return "http://" + host + ":" + port + "/privacy";
	}

	/**
	 * The forum, on the server's web side.
	 */
	public String getForumUrl() {
		return "http://" + host + ":" + port + "/forum";
	}

	/**
	 * The logo shown for this server: test and local servers have their own.
	 */
	public int getIconResource() {
		return id == ServerId.DE ? R.drawable.server_logo : R.drawable.server_logo_test;
	}
}
