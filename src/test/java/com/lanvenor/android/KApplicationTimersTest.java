/*
 * Drives KApplication's background timers by pausing and resuming the main screen against the
 * in-process chat server that TestApp starts for each test. The @Before sets session values and
 * waits for LOGGED_IN. Each test then pauses or resumes the screen and polls the server's received
 * messages and account flags through await. The disconnect is not waited out: the test reads the
 * scheduled Runnable from KApplication's private inactivityTask field and runs it directly.
 */
package com.lanvenor.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.lanvenor.android.activities.conversationoverview.ActivityConversationOverviewFragments;
import com.lanvenor.android.activities.login.LoginSession;
import com.lanvenor.android.connection.ConnectionClient;
import com.lanvenor.android.connection.ConnectionService.ConnectionState;
import com.lanvenor.android.connection.ServerEnvironment.ServerConfig;
import com.lanvenor.android.connection.ServerEnvironment.ServerId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Leaving and coming back (job S9): KApplication's 5 s background message and its 180 s
 * disconnect, with the logged-in main screen in front.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class KApplicationTimersTest {

	private final KApplication app = KApplication.getInstance();
	private final ConnectionClient client = app.getConnectionManager();
	private ActivityController<ActivityConversationOverviewFragments> overview;

	/**
	 * Polls every 20 ms, idling the main looper first so posted work runs, until the condition
	 * holds or millis pass. It returns either way, so callers assert afterwards, and await(2000,
	 * () -> false) is a plain 2 s wait with the looper kept running.
	 */
	private static void await(long millis, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// A last idle runs work posted during the final sleep or right after the condition turned
		// true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean received(String type) {
		return TestApp.server.received.stream().anyMatch(m -> m.isType(type));
	}

	/**
	 * Reflection ties this to the private field's name, so a rename in KApplication fails here at
	 * runtime; a null result means no disconnect is scheduled.
	 */
	private Runnable inactivityTask() throws Exception {
		Field field = KApplication.class.getDeclaredField("inactivityTask");
		field.setAccessible(true);
		return (Runnable) field.get(app);
	}

	/** Anna logged in with the main screen in front, as after a stored auto-login. */
	@Before
	public void loggedInOverview() throws Exception {
		LoginSession session = LoginSession.getInstance();
		session.setNickname("Anna");
		session.setPassword("anna123");
		session.setLoginActive(true);
		ServerConfig.setServer(ServerId.LOCALSERVER); // as Startup does from prefs "ServerChoice"
		Intent intent = new Intent(app, ActivityConversationOverviewFragments.class);
		// setup() takes the screen through create, start and resume, which makes the app connect
		// and log in with the session set above.
		overview = Robolectric.buildActivity(ActivityConversationOverviewFragments.class, intent).setup();
		await(10000, () -> client.getState() == ConnectionState.LOGGED_IN);
	}

	@Test
	public void leavingSendsTheBackgroundMessageAfter5sAndComingBackTheReturnAndAReconnect() throws Exception {
		// Pausing starts the 5 s timer: at 2 s nothing may have been sent yet, and within 6 more
		// seconds the message must arrive and the account must show as away.
		overview.pause();
		await(2000, () -> false);
		assertFalse(received("hThFa"));
		await(6000, () -> received("hThFa"));
		assertTrue(TestApp.server.accounts.get("anna").away);

		// Resuming sends the return message and clears the away flag.
		overview.resume();
		await(5000, () -> received("UyV66"));
		assertFalse(TestApp.server.accounts.get("anna").away);

		overview.pause();
		inactivityTask().run(); // what the scheduler runs 180 s after leaving
		await(5000, () -> !TestApp.server.accounts.get("anna").online);
		assertFalse(client.isConnected());
		assertFalse(TestApp.server.accounts.get("anna").online);

		// After the forced disconnect, resuming must reconnect and log in again within 10 s.
		overview.resume();
		await(10000, () -> client.getState() == ConnectionState.LOGGED_IN);
		assertTrue(TestApp.server.accounts.get("anna").online);
	}

	@Test
	public void withAChannelOpenLeavingKeepsTheConnection() throws Exception {
		// With a joined channel the chat manager requires a background connection, so pausing
		// schedules no inactivity task and the field stays null.
		app.getChatManager().joinChannel("Plaudern", false, 0);
		await(5000, () -> app.getChatManager().isBackgroundConnectionRequired());
		overview.pause();
		assertNull(inactivityTask());
	}
}
