package com.lanvenor.android.share;

import com.lanvenor.android.connection.ConnectionClient;
import com.lanvenor.android.connection.ConnectionListener;
import com.lanvenor.android.connection.ConnectionService;
import com.lanvenor.android.connection.ProtocolMessage;

import java.util.Collection;
import java.util.Collections;

/**
 * Runs an action once the connection is logged in: at once (on the main thread) if it already
 * is, else when the login completes. A share step started with the app (from another app's share
 * menu) may come up before the automatic login is through.
 */
public class LoggedInAction implements ConnectionListener {

	private final ConnectionClient connection;
	private final Runnable action;
	private boolean done;

	private LoggedInAction(ConnectionClient connection, Runnable action) {
		this.connection = connection;
		this.action = action;
	}

	public static LoggedInAction run(ConnectionClient connection, Runnable action) {
		LoggedInAction waiting = new LoggedInAction(connection, action);
		connection.addListener(waiting);
		return waiting;
	}

	/**
	 * The action is not wanted any more.
	 */
	public void cancel() {
		done = true;
		connection.removeListener(this);
	}

	private void fire() {
		if (done) {
			return;
		}
		done = true;
		connection.removeListener(this);
		action.run();
	}

	@Override
	public void connectionServiceAvailable() {
		if (connection.getState() == ConnectionService.ConnectionState.LOGGED_IN) {
			fire();
		}
	}

	@Override
	public void connectionLoggedIn() {
		fire();
	}

	@Override
	public void connectionConnected() {
	}

	@Override
	public void connectionOffline() {
	}

	@Override
	public void connectionNoInternet() {
	}

	@Override
	public Collection<String> getReceiveWishes() {
		return Collections.emptyList();
	}

	@Override
	public void processReceived(ProtocolMessage message) {
	}
}
