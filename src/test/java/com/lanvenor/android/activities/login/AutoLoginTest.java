package com.lanvenor.android.activities.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.Startup;
import com.lanvenor.android.TestApp;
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
			getSharedPreferences("firstStart", MODE_PRIVATE).edit().putBoolean("NotFirstStart", true).commit();
			getSharedPreferences("LoginSession", MODE_PRIVATE).edit().putString("Nick", "Anna")
					.putString("Password", "anna123").putBoolean("LoginActive", true).putBoolean("AutoLogin", true)
					.putBoolean("PasswordSaved", true).commit();
			super.onCreate();
		}
	}

	@Test
	public void theLauncherOpensTheOverviewOnceConnectedAndTheConnectionLogsIn() throws Exception {
		Context app = KApplication.getInstance();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, Startup.class);
		Startup startup = Robolectric.buildActivity(Startup.class, launch).setup().get();
		long end = System.currentTimeMillis() + 10000;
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
}
