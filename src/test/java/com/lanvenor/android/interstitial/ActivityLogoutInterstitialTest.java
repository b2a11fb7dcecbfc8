/*
 * Covers logout through ActivityLogoutInterstitial and what follows it. The first test saves an
 * active login, runs the interstitial and checks the intent it starts. It then reloads the session
 * as a new app start would and runs Startup, which has to open the login screen while still
 * knowing the stored nick. The second test logs in, waits for that account's own smileys, logs out
 * and logs in as another nick through the React LoginAndRegister module. It then checks the
 * overview screen, which accounts the server shows online, and that the shop data switches to the
 * new account.
 */
package com.lanvenor.android.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.WritableMap;
import com.lanvenor.android.KApplication;
import com.lanvenor.android.Startup;
import com.lanvenor.android.TestApp;
import com.lanvenor.android.TestSession;
import com.lanvenor.android.activities.conversationoverview.ActivityConversationOverviewFragments;
import com.lanvenor.android.activities.login.ActivityLoginAndRegisterReact;
import com.lanvenor.android.activities.login.LoginSession;
import com.lanvenor.android.activities.shop.data.SmileyInformation;
import com.lanvenor.android.activities.shop.data.SmileyShopInformationManager;
import com.lanvenor.android.react.LoginAndRegisterModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Set;
import java.util.TreeSet;

/**
 * Logout (job S7): back to the login screen, and the stored login no longer starts on its own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ActivityLogoutInterstitialTest {

	@Test
	public void logoutReturnsToTheLoginScreenAndTheNextStartDoesNotLogInAgain() {
		Context app = RuntimeEnvironment.getApplication();
		// Presets the firstStart preference as on a device that has started the app before.
		app.getSharedPreferences("firstStart", Context.MODE_PRIVATE).edit().putBoolean("NotFirstStart", true).commit();
		LoginSession session = LoginSession.getInstance(); // as a login leaves it
		session.setNickname("Anna");
		session.setPassword("anna123");
		session.setLoginActive(true);
		// Saving to preferences lets TestApp.reloadSession read this login back as the next start
		// would.
		session.save(app);

		ActivityLogoutInterstitial logout = Robolectric.buildActivity(ActivityLogoutInterstitial.class).setup().get();
		Intent next = shadowOf(logout).getNextStartedActivity();
		assertEquals(ActivityLoginAndRegisterReact.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("WasLogout", false));
		// The flag is tested by bit mask because the intent may carry other flags as well.
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(logout.isFinishing());
		// Creates the login screen from the intent the interstitial handed over, carrying the
		// logout extra.
		Robolectric.buildActivity(ActivityLoginAndRegisterReact.class, next).setup();

		TestApp.reloadSession(); // the app's next start
		Startup startup = Robolectric.buildActivity(Startup.class,
				new Intent(Intent.ACTION_MAIN).setClass(app, Startup.class)).setup().get();
		assertEquals(ActivityLoginAndRegisterReact.class.getName(),
				shadowOf(startup).getNextStartedActivity().getComponent().getClassName());
		// The nick survives the logout even though no automatic login follows.
		assertEquals("Anna", LoginSession.getInstance().getNick());
	}

	/** Job S7, then S2: the old session is over, so the next login goes out and brings its own shop data. */
	@Test
	public void afterLogoutALoginAsAnotherNickOpensItsOverviewWithItsOwnShop() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("firstStart", Context.MODE_PRIVATE).edit().putBoolean("NotFirstStart", true).commit();
		TestSession.login("Anna", "anna123");
		SmileyShopInformationManager shop = SmileyShopInformationManager.getInstance();
		// The shop data for the first account arrives after login, so the test waits for its exact
		// set of smiley ids.
		TestSession.await(() -> ownSmileys(shop).equals(Set.of((short) 103, (short) 107, (short) 108, (short) 4400)));

		ActivityLogoutInterstitial logout = TestSession.start(ActivityLogoutInterstitial.class, new Intent());
		ActivityLoginAndRegisterReact login = TestSession.next(logout);
		// The module reports through this promise; the test waits until it is settled and then
		// reads the result map.
		PromiseImpl promise = new PromiseImpl();
		((LoginAndRegisterModule) KApplication.getInstance().getReactInstanceManager().getCurrentReactContext()
				.getNativeModule("LoginAndRegister")).login("Ben", "ben123", false, promise);
		TestSession.await(promise::isSettled);
		// The result map's "success" entry must be Boolean true, not merely present.
		assertEquals(true, ((WritableMap) promise.getValue()).toHashMap().get("success"));
		assertEquals(ActivityConversationOverviewFragments.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(TestApp.server.accounts.get("ben").online);
		// The earlier account is offline on the server, so its session really ended at logout.
		assertFalse(TestApp.server.accounts.get("anna").online);
		// The shop now holds only the second account's smileys, not a mix with the first
		// account's.
		TestSession.await(() -> ownSmileys(shop).equals(Set.of((short) 103, (short) 104)));
	}

	/**
	 * Collects the ids into a set, so duplicates collapse and comparing with Set.of ignores order.
	 */
	private static Set<Short> ownSmileys(SmileyShopInformationManager shop) {
		Set<Short> ids = new TreeSet<>();
		for (SmileyInformation smiley : shop.getOwnSmileys()) {
			ids.add(smiley.getId());
		}
		return ids;
	}
}
