package com.lanvenor.android.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.TestApp;
import com.lanvenor.android.TestSession;
import com.lanvenor.android.core.UserSettings;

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
		TestSession.await(condition);
	}

	/** Nick and password of the account the test logs in with. */
	protected String[] account() {
		return new String[] {"Anna", "anna123"};
	}

	@Before
	public void loggedIn() throws Exception {
		UserSettings.getInstance().initialize(); // as the first screen does before the login completes
		TestSession.login(account()[0], account()[1]);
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
