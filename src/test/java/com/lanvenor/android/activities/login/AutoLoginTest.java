/*
 * Starts the app from its launcher activity with a login already stored in preferences, and checks
 * where startup ends. StoredLoginApp writes the first-start flag and a saved, active auto-login
 * session before calling super.onCreate(). RefusedLoginApp changes only the stored password. With
 * the right password, the launcher must open the conversation overview and the connection must
 * reach LOGGED_IN. With a refused one, the login activity is opened, the connection stays
 * CONNECTED, and the session is no longer active.
 */
package com.lanvenor.android.activities.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.Startup;
import com.lanvenor.android.TestApp;
import com.lanvenor.android.TestSession;
import com.lanvenor.android.activities.conversationoverview.ActivityConversationOverviewFragments;
import com.lanvenor.android.connection.ConnectionService.ConnectionState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Auto-login (job S1): an app start with the session a login stored.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AutoLoginTest.StoredLoginApp.class)
public class AutoLoginTest {

	/** The app as it starts after an earlier run logged in as Anna. */
	public static class StoredLoginApp extends TestApp {
		@Override
		public void onCreate() {
			// commit() writes synchronously, so the values are in place before super.onCreate()
			// runs.
			getSharedPreferences("firstStart", MODE_PRIVATE).edit().putBoolean("NotFirstStart", true).commit();
			getSharedPreferences("LoginSession", MODE_PRIVATE).edit().putString("Nick", "Anna")
					.putString("Password", storedPassword()).putBoolean("LoginActive", true).putBoolean("AutoLogin", true)
					.putBoolean("PasswordSaved", true).commit();
			super.onCreate();
		}

		/**
		 * Subclasses override only this to change the stored login.
		 */
		protected String storedPassword() {
			return "anna123";
		}
	}

	/** The same, after Anna's password was changed elsewhere. */
	public static class RefusedLoginApp extends StoredLoginApp {
		@Override
		protected String storedPassword() {
			return "changedElsewhere";
		}
	}

	@Test
	public void theLauncherOpensTheOverviewOnceConnectedAndTheConnectionLogsIn() throws Exception {
		Context app = KApplication.getInstance();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, Startup.class);
		Startup startup = Robolectric.buildActivity(Startup.class, launch).setup().get();
		long end = System.currentTimeMillis() + 10000;
		// Polls for up to 10 seconds until both the started activity and LOGGED_IN are seen,
		// because the asserts below check both.
		while ((shadowOf(startup).peekNextStartedActivity() == null
				|| KApplication.getInstance().getConnectionManager().getState() != ConnectionState.LOGGED_IN)
				&& System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(ActivityConversationOverviewFragments.class.getName(),
				shadowOf(startup).getNextStartedActivity().getComponent().getClassName());
		assertTrue(startup.isFinishing());
		assertEquals(ConnectionState.LOGGED_IN, KApplication.getInstance().getConnectionManager().getState());
		assertTrue(TestApp.server.accounts.get("anna").online);
	}

	@Test
	@Config(application = RefusedLoginApp.class)
	public void aStoredLoginTheServerRefusesEndsOnTheLoginScreen() throws Exception {
		Context app = KApplication.getInstance();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, Startup.class);
		Startup startup = Robolectric.buildActivity(Startup.class, launch).setup().get();
		java.util.List<String> opened = new java.util.ArrayList<>();
		TestSession.await(() -> {
			// Drains every intent started so far, since the login activity may come after others.
			// The list keeps them across polls.
			for (Intent next; (next = shadowOf(startup).getNextStartedActivity()) != null; ) {
				opened.add(next.getComponent().getClassName());
			}
			return opened.contains(Startup.getLoginActivityClass().getName());
		});
		// The state is CONNECTED, not OFFLINE: the connection stays up after the refusal, and only
		// the login is gone.
		assertEquals(ConnectionState.CONNECTED, KApplication.getInstance().getConnectionManager().getState());
		assertFalse(LoginSession.getInstance().isLoginActive());
		assertFalse(TestApp.server.accounts.get("anna").online);
	}
}
