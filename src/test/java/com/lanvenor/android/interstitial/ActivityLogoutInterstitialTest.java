package com.lanvenor.android.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.lanvenor.android.Startup;
import com.lanvenor.android.TestApp;
import com.lanvenor.android.activities.login.ActivityLoginAndRegisterReact;
import com.lanvenor.android.activities.login.LoginSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Logout (job S7): back to the login screen, and the stored login no longer starts on its own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ActivityLogoutInterstitialTest {

	@Test
	public void logoutReturnsToTheLoginScreenAndTheNextStartDoesNotLogInAgain() {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("firstStart", Context.MODE_PRIVATE).edit().putBoolean("NotFirstStart", true).commit();
		LoginSession session = LoginSession.getInstance(); // as a login leaves it
		session.setNickname("Anna");
		session.setPassword("anna123");
		session.setLoginActive(true);
		session.save(app);

		ActivityLogoutInterstitial logout = Robolectric.buildActivity(ActivityLogoutInterstitial.class).setup().get();
		Intent next = shadowOf(logout).getNextStartedActivity();
		assertEquals(ActivityLoginAndRegisterReact.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("WasLogout", false));
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(logout.isFinishing());
		Robolectric.buildActivity(ActivityLoginAndRegisterReact.class, next).setup();

		TestApp.reloadSession(); // the app's next start
		Startup startup = Robolectric.buildActivity(Startup.class,
				new Intent(Intent.ACTION_MAIN).setClass(app, Startup.class)).setup().get();
		assertEquals(ActivityLoginAndRegisterReact.class.getName(),
				shadowOf(startup).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Anna", LoginSession.getInstance().getNick());
	}
}
