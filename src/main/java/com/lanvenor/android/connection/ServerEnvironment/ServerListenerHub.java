/*
 * Passes server changes on to the registered listeners; ServerConfig holds the one hub and routes
 * addListener, removeListener and setServer to it.
 */
package com.lanvenor.android.connection.ServerEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells listeners that the current server changed.
 */
public class ServerListenerHub {

	public interface ServerEventListener {
		void onServerChanged();

		void onServerListLoaded();
	}

	/**
	 * Copy-on-write, so a listener may add or remove listeners inside onServerChanged while the
	 * loop goes on over the list as it was.
	 */
	private final List<ServerEventListener> listeners = new CopyOnWriteArrayList<>();

	void add(ServerEventListener listener) {
		listeners.add(listener);
	}

	void remove(ServerEventListener listener) {
		listeners.remove(listener);
	}

	void serverChanged() {
		for (ServerEventListener listener : listeners) {
			listener.onServerChanged();
		}
	}
}
