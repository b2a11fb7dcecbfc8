package com.lanvenor.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.lanvenor.android.activities.login.LoginSession;
import com.lanvenor.android.connection.ConnectionService.ConnectionState;
import com.lanvenor.android.connection.ServerEnvironment.ServerConfig;
import com.lanvenor.android.connection.ServerEnvironment.ServerId;
import com.lanvenor.android.data.AppInitializer;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/** Test support: a user logged in at the stand-in as after a stored auto-login, and screens started by intent. */
public final class TestSession {

	/** Runs the main looper, its clock going on as the real one, until condition holds; fails after 10 s. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		if (!condition.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
	}

	public static void login(String nick, String password) throws InterruptedException {
		LoginSession session = LoginSession.getInstance();
		session.setNickname(nick);
		session.setPassword(password);
		session.setLoginActive(true);
		AppInitializer.reset();
		ServerConfig.setServer(ServerId.LOCALSERVER); // as Startup does from prefs "ServerChoice"
		await(() -> KApplication.getInstance().getConnectionManager().getState() == ConnectionState.LOGGED_IN);
	}

	/** Starts the activity the intent names (or type), as the system would, and lets it settle. */
	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		T screen = Robolectric.buildActivity(type, intent.setClass(KApplication.getInstance(), type)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	/** Starts the activity the screen asked for last. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity screen) throws ClassNotFoundException {
		Intent intent = shadowOf(screen).getNextStartedActivity();
		return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
	}
}
