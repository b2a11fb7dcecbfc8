package com.lanvenor.android.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.TestApp;
import com.lanvenor.android.activities.login.LoginSession;
import com.lanvenor.android.connection.ConnectionService.ConnectionState;
import com.lanvenor.android.connection.ServerEnvironment.ServerConfig;
import com.lanvenor.android.connection.ServerEnvironment.ServerId;
import com.lanvenor.android.core.UserSettings;
import com.lanvenor.android.data.AppInitializer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * Screens as Anna (or account()) finds them once logged in to the stand-in server (a stored auto-login).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public abstract class LoggedInTest {

	protected final KApplication app = KApplication.getInstance();

	protected static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Nick and password of the account the test logs in with. */
	protected String[] account() {
		return new String[] {"Anna", "anna123"};
	}

	@Before
	public void loggedIn() throws Exception {
		LoginSession session = LoginSession.getInstance();
		session.setNickname(account()[0]);
		session.setPassword(account()[1]);
		session.setLoginActive(true);
		AppInitializer.reset();
		UserSettings.getInstance().initialize(); // as the first screen does before the login completes
		ServerConfig.setServer(ServerId.LOCALSERVER); // as Startup does from prefs "ServerChoice"
		await(() -> app.getConnectionManager().getState() == ConnectionState.LOGGED_IN);
	}

	/** Starts the screen from the intent the app builds (its component names the class). */
	@SuppressWarnings("unchecked")
	protected <A extends Activity> A open(Intent intent) throws Exception {
		Class<A> type = (Class<A>) Class.forName(intent.getComponent().getClassName());
		A screen = Robolectric.buildActivity(type, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	/** The items of a list of texts. */
	protected static List<String> items(ListView list) {
		return IntStream.range(0, list.getAdapter().getCount()).mapToObj(i -> (String) list.getAdapter().getItem(i)).collect(Collectors.toList());
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
