/*
 * Tests the React login screen through its native modules, calling LoginAndRegisterModule and
 * AnalyticsTrackingModule directly as JavaScript would, with the TestApp server's accounts
 * answering. openLoginScreen() marks the first start as done, runs the launcher activity and
 * builds the activity it started. Before each test, KApplication's static scheduler is swapped by
 * reflection for a one-thread executor the test owns, and it is restored afterwards. This lets
 * runDue() run delayed tasks such as the login timeout without real waiting. login() hands the
 * module a PromiseImpl and polls until it settles.
 */
package com.lanvenor.android.activities.login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.WritableMap;
import com.lanvenor.android.KApplication;
import com.lanvenor.android.Startup;
import com.lanvenor.android.TestApp;
import com.lanvenor.android.activities.conversationoverview.ActivityConversationOverviewFragments;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lanvenor.android.connection.ConnectionClient;
import com.lanvenor.android.connection.ConnectionService.ConnectionState;
import com.lanvenor.android.react.AnalyticsTrackingModule;
import com.lanvenor.android.react.LoginAndRegisterModule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Delayed;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.ChatServer;

/**
 * Login, registration and server choice through the login screen in use (jobs S2-S5): the React
 * screen as the launcher opens it, its native modules called as JavaScript calls them, the stand-in
 * server's accounts behind it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class LoginAndRegisterModuleTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private ActivityLoginAndRegisterReact screen;
	/** KApplication's worker, swapped for one whose queue the test reads; no timer outlives the test. */
	private final ScheduledThreadPoolExecutor worker = new ScheduledThreadPoolExecutor(1);
	private Object appWorker;

	@Before
	public void swapWorker() throws ReflectiveOperationException {
		appWorker = schedulerField().get(null);
		schedulerField().set(null, worker);
	}

	@After
	public void restoreWorker() throws ReflectiveOperationException {
		// shutdownNow drops queued timers before the field is restored, so none of them fires in a
		// later test.
		worker.shutdownNow();
		schedulerField().set(null, appWorker);
	}

	/**
	 * Looks the field up on each call. setAccessible lets the test read and write it, and a
	 * missing field fails the test with NoSuchFieldException.
	 */
	private static Field schedulerField() throws NoSuchFieldException {
		Field field = KApplication.class.getDeclaredField("scheduler");
		field.setAccessible(true);
		return field;
	}

	/**
	 * The same polling wait as elsewhere: up to 10 seconds, idling the main looper between 20 ms
	 * sleeps, with no failure on timeout.
	 */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The login screen the launcher opens once the first start is done. */
	private void openLoginScreen() {
		// The flag is committed before the launcher activity is built, so Startup reads it. The
		// intent Startup started is then used to build the login screen.
		app.getSharedPreferences("firstStart", Context.MODE_PRIVATE).edit().putBoolean("NotFirstStart", true).commit();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, Startup.class);
		Startup startup = Robolectric.buildActivity(Startup.class, launch).setup().get();
		screen = Robolectric.buildActivity(ActivityLoginAndRegisterReact.class, shadowOf(startup).getNextStartedActivity())
				.setup().get();
	}

	private static LoginAndRegisterModule module() {
		// Looks the module up by its registered name in the current React context. It is called
		// only after openLoginScreen().
		return (LoginAndRegisterModule) KApplication.getInstance().getReactInstanceManager().getCurrentReactContext()
				.getNativeModule("LoginAndRegister");
	}

	/** JavaScript's login call; the answer the promise resolved with. */
	private static Map<String, Object> login(String nick, String password, boolean register) throws InterruptedException {
		PromiseImpl promise = new PromiseImpl();
		module().login(nick, password, register, promise);
		await(promise::isSettled);
		// A rejected or unsettled promise fails here, naming the nick. Refusals come back as
		// resolved answers with success set to false.
		assertTrue(nick + ": answered", promise.isResolved());
		return ((WritableMap) promise.getValue()).toHashMap();
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> error(Map<String, Object> answer) {
		// Asserts the refusal and returns the nested error map.
		assertEquals(false, answer.get("success"));
		return (Map<String, Object>) answer.get("error");
	}

	private void assertOverviewOpensAsRoot() {
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(ActivityConversationOverviewFragments.class.getName(), next.getComponent().getClassName());
		assertTrue(screen.isFinishing());
		// The overview built from that intent must stay open rather than finishing at once.
		assertFalse(Robolectric.buildActivity(ActivityConversationOverviewFragments.class, next).setup().get().isFinishing());
	}

	@Test
	public void rightPasswordOpensTheOverview() throws Exception {
		openLoginScreen();
		Map<String, Object> answer = login("Anna", "anna123", false);
		assertEquals(true, answer.get("success"));
		assertOverviewOpensAsRoot();
		assertTrue(TestApp.server.accounts.get("anna").online);
		// Reloads the stored session as a new start would, so the checks read what the login
		// saved, including the age and gender.
		TestApp.reloadSession(); // the next start finds the login
		assertTrue(LoginSession.getInstance().isLoginValid());
		assertEquals(27, LoginSession.getInstance().getAge());
		assertEquals(com.lanvenor.android.data.Gender.female, LoginSession.getInstance().getGender());
	}

	@Test
	public void refusedLoginsComeBackWithTheirErrors() throws Exception {
		openLoginScreen();
		// A wrong password sets both wrongPassword and wrongCredentials, while an unknown nick
		// sets unknownUser instead.
		Map<String, Object> wrong = error(login("Anna", "nope", false));
		assertEquals("The password is not right.", wrong.get("error"));
		assertEquals(true, wrong.get("wrongPassword"));
		assertEquals(true, wrong.get("wrongCredentials"));
		assertEquals(false, wrong.get("unknownUser"));

		Map<String, Object> unknown = error(login("Nobody", "x", false));
		assertEquals(true, unknown.get("unknownUser"));
		assertEquals(false, unknown.get("wrongPassword"));

		// A locked account's answer carries errorDetails: the lock type, the reasons as a list,
		// the admin and the lock end. The lock end is compared as a double because the map returns
		// numbers that way.
		Map<String, Object> locked = error(login("Mallory", "mallory1", false));
		@SuppressWarnings("unchecked")
		Map<String, Object> details = (Map<String, Object>) locked.get("errorDetails");
		assertEquals("temporary", details.get("lock_type"));
		assertEquals(List.of("Spam in channels", "Insulting other users"), details.get("reason"));
		assertEquals("Sysadmin", details.get("admin"));
		assertEquals((double) TestApp.server.accounts.get("mallory").lockedUntil, details.get("locked_until"));

		@SuppressWarnings("unchecked")
		Map<String, Object> permanent = (Map<String, Object>) error(login("Viktor", "viktor1", false)).get("errorDetails");
		assertEquals("permanent", permanent.get("lock_type"));
		// After all the refusals, the screen stays open and no session is logged in.
		assertFalse(screen.isFinishing());
		assertFalse(LoginSession.getInstance().isLoggedIn());
	}

	@Test
	public void withoutAnAnswerIn20sTheTimeoutTextComes() throws Exception {
		openLoginScreen();
		ConnectionClient connection = KApplication.getInstance().getConnectionManager();
		// Closing the server and waiting for OFFLINE means the login request gets no answer.
		TestApp.server.close(); // the server is gone: nothing answers
		await(() -> connection.getState() == ConnectionState.OFFLINE);
		PromiseImpl promise = new PromiseImpl();
		module().login("Anna", "anna123", false, promise);
		await(() -> connection.getState() == ConnectionState.OFFLINE);
		// Nothing has settled the promise yet; only the timer on the swapped worker can.
		assertFalse(promise.isSettled());
		// Runs every task due within 20 seconds at once, the timeout among them. The answer is
		// then compared with the app string read by that resource id.
		runDue(20000);
		assertEquals(app.getString(2131821025), error(((WritableMap) promise.getValue()).toHashMap()).get("error"));
	}

	@Test
	public void registrationLogsInOrComesBackWithTheFieldErrors() throws Exception {
		openLoginScreen();
		// A taken nick reports a status per field: NICK_EXISTS for the nickname and STATUS_OK for
		// the password. A three-letter password gives PW_TOO_SHORT.
		Map<String, Object> taken = error(login("Anna", "secret12", true));
		assertEquals("NICK_EXISTS", taken.get("nickname"));
		assertEquals("STATUS_OK", taken.get("password"));
		assertEquals("PW_TOO_SHORT", error(login("Newbie", "abc", true)).get("password"));

		// With both fields accepted, registration also logs in: the overview opens, and the server
		// account holds the password and is online.
		assertEquals(true, login("Newbie", "secret12", true).get("success"));
		assertOverviewOpensAsRoot();
		assertEquals("secret12", TestApp.server.accounts.get("newbie").password);
		assertTrue(TestApp.server.accounts.get("newbie").online);
	}

	@Test
	public void constantsListTheServersAndTheLocalOneTakesItsAddressFromTheDialog() throws Exception {
		openLoginScreen();
		Map<String, Object> constants = module().getConstants();
		// Three servers are allowed, and the active one is Local, which the later dialog shows
		// prefilled with the test server's address.
		assertArrayEquals(new String[] {"DE", "Test", "Local"}, (String[]) constants.get("AllowedServers"));
		assertEquals("Local", constants.get("ActiveServer"));
		assertEquals(false, constants.get("IS_FIRST_START"));

		// An unknown name is ignored; the dialog below still shows the unchanged local address.
		module().changeServer("Nowhere"); // not allowed: nothing changes
		ChatServer other = new ChatServer(0);
		try {
			// Choosing Local opens an address dialog. Confirming connects to the typed address and
			// stores it as LocalUrl.
			module().changeServer("Local");
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			EditText address = (EditText) shadowOf(dialog).getView();
			assertEquals("127.0.0.1:" + TestApp.server.getPort(), address.getText().toString());
			address.setText("127.0.0.1:" + other.getPort());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			await(() -> !other.sessions.isEmpty());
			assertEquals(1, other.sessions.size());
			assertEquals("127.0.0.1:" + other.getPort(),
					app.getSharedPreferences("ServerChoice", Context.MODE_PRIVATE).getString("LocalUrl", null));
		} finally {
			other.close();
		}
	}

	@Test
	public void analyticsTrackingEventsReachTheTracker() throws Exception {
		openLoginScreen();
		AnalyticsTrackingModule tracking = (AnalyticsTrackingModule) KApplication.getInstance().getReactInstanceManager()
				.getCurrentReactContext().getNativeModule("AnalyticsTracking");
		tracking.trackEvent("Login", "Shown", "react", 3);
		// A null value is accepted, so only the action and category of that event are checked.
		tracking.trackEvent("Login", "Help", "react", null); // JavaScript may leave the value out
		// After dispatch, the last two logged events are the two sent here, with the newest last.
		KApplication.getEventTracker().dispatch();
		List<FirebaseAnalytics.LoggedEvent> events = FirebaseAnalytics.getInstance(app).getLoggedEvents();
		Bundle help = events.get(events.size() - 1).params;
		Bundle shown = events.get(events.size() - 2).params;
		assertEquals("Shown", shown.getString("action"));
		assertEquals(3L, shown.getLong("value"));
		assertEquals("Help", help.getString("action"));
		assertEquals("Login", help.getString("category"));
	}

	/** Runs now what the worker would run within the next ms milliseconds, in their order. */
	private void runDue(long ms) {
		// Collects the due tasks first, then sorts them by remaining delay so they run in timer
		// order. For example, with ms = 20000, tasks due in 5000 ms and in 20000 ms both run, the
		// first one first. Each task is removed from the queue before it runs, and one the worker
		// thread already took fails remove() and is skipped, so no task runs twice.
		List<Runnable> due = new ArrayList<>();
		for (Runnable task : worker.getQueue()) {
			// The tasks in a ScheduledThreadPoolExecutor queue are its scheduled futures, which
			// implement Delayed, so the cast holds.
			if (((Delayed) task).getDelay(TimeUnit.MILLISECONDS) <= ms) {
				due.add(task);
			}
		}
		due.sort(Comparator.comparingLong(task -> ((Delayed) task).getDelay(TimeUnit.MILLISECONDS)));
		for (Runnable task : due) {
			if (worker.remove(task)) {
				task.run();
			}
		}
	}
}
