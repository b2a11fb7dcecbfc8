package com.lanvenor.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanvenor.android.activities.login.LoginSession;
import com.lanvenor.android.connection.ConnectionService.ConnectionState;
import com.lanvenor.android.connection.ServerEnvironment.ServerConfig;
import com.lanvenor.android.connection.ServerEnvironment.ServerId;
import com.lanvenor.android.data.AppInitializer;

import java.util.function.BooleanSupplier;

/** A stored login that the app uses at once (as after an auto-login), and waiting for the server. */
public final class TestSession {

	private TestSession() {
	}

	/** Runs the main looper until condition holds (at most 15 s); fails if it never does. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("waited 15 s", condition.getAsBoolean());
	}

	/** nick is logged in at the stand-in, with its own local store. */
	public static void loggedIn(String nick, String password) throws InterruptedException {
		LoginSession session = LoginSession.getInstance();
		session.setNickname(nick);
		session.setPassword(password);
		session.setLoginActive(true);
		AppInitializer.reset();
		ServerConfig.setServer(ServerId.LOCALSERVER); // as Startup does from prefs "ServerChoice"
		await(() -> KApplication.getInstance().getConnectionManager().getState() == ConnectionState.LOGGED_IN);
	}
}
