/*
 * Launches Startup with the launcher intent and checks which screen it opens next and with which
 * "Page" extra, depending on the "firstStart" prefs. The next screen is read from the intent
 * Robolectric records. A missing extra reads as -1.
 */
package com.lanvenor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lanvenor.android.activities.login.ActivityLoginAndRegisterReact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The launcher start (job S1): KApplication connects to the stand-in server and Startup routes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class StartupTest {

	private final Context app = RuntimeEnvironment.getApplication();

	private Startup launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, Startup.class);
		return Robolectric.buildActivity(Startup.class, intent).setup().get();
	}

	private static Intent next(Startup startup) {
		// Takes the next started intent off Robolectric's record, so each call sees a later start.
		return shadowOf(startup).getNextStartedActivity();
	}

	@Test
	public void firstStartOpensRegistrationAndAppConnects() throws Exception {
		Startup startup = launch();
		Intent next = next(startup);
		assertEquals(ActivityLoginAndRegisterReact.class.getName(), next.getComponent().getClassName());
		// Page 1 is the registration page and 0 the login page, as the intro buttons below show.
		assertEquals(1, next.getIntExtra("Page", -1));
		assertTrue(startup.isFinishing());
		// The connection comes up on its own thread, so the loop waits up to 10 s for the server's
		// first session and then requires exactly one.
		long end = System.currentTimeMillis() + 10000;
		while (TestApp.server.sessions.isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertEquals(1, TestApp.server.sessions.size());
	}

	@Test
	public void introScreenButtonsOpenLoginOrRegistration() {
		// skipFirstTimeView false keeps Startup on its intro screen (newApp visible) instead of
		// routing at once.
		app.getSharedPreferences("firstStart", Context.MODE_PRIVATE).edit().putBoolean("skipFirstTimeView", false).commit();
		Startup startup = launch();
		assertEquals(View.VISIBLE, startup.findViewById(R.id.newApp).getVisibility());
		startup.findViewById(R.id.loginButton).performClick();
		assertEquals(0, next(startup).getIntExtra("Page", -1));

		// Prefs persist within the test, so they are set back before the second launch to bring
		// the intro screen up again.
		app.getSharedPreferences("firstStart", Context.MODE_PRIVATE).edit().remove("NotFirstStart")
				.putBoolean("skipFirstTimeView", false).commit();
		startup = launch();
		startup.findViewById(R.id.registerButton).performClick();
		assertEquals(1, next(startup).getIntExtra("Page", -1));
	}

	@Test
	public void withoutStoredLoginTheLoginScreenOpens() {
		// With NotFirstStart set and no stored login, Startup opens the login screen without a
		// Page extra.
		app.getSharedPreferences("firstStart", Context.MODE_PRIVATE).edit().putBoolean("NotFirstStart", true).commit();
		Intent next = next(launch());
		assertEquals(ActivityLoginAndRegisterReact.class.getName(), next.getComponent().getClassName());
		assertEquals(-1, next.getIntExtra("Page", -1));
	}
}
