/*
 * Exercises the login and registration activity opened directly with its "Page" extra: 0 for
 * login, 1 for the first registration page. It runs against the ChatServer held by TestApp. open()
 * builds the activity and waits until the client is connected and the server holds a session, so
 * later clicks reach a live server. Each test types into fields, clicks, and polls the main looper
 * until an error label shows or the activity finishes. It then checks the started intent, the
 * stored preferences or the server's accounts. The local-server test starts a second ChatServer
 * and closes it in finally.
 */
package com.lanvenor.android.activities.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.R;
import com.lanvenor.android.TestApp;
import com.lanvenor.android.activities.conversationoverview.ActivityConversationOverviewFragments;
import com.lanvenor.android.activities.legalinfo.ActivityLegalInfo;
import com.lanvenor.android.connection.ConnectionClient;
import com.lanvenor.android.connection.ServerEnvironment.ServerConfig;
import com.lanvenor.android.connection.ServerEnvironment.ServerId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.ChatServer;

/**
 * The classic login and registration screen (job S6), started by its intent with "Page", against
 * the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ActivityLoginAndRegisterTest {

	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Polls for up to 10 seconds, running queued main-looper work between 20 ms sleeps so that
	 * callbacks from the connection reach the UI. A timeout does not fail here; the asserts that
	 * follow report it. A last idle runs any work posted just as the condition became true.
	 */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screen on the given page, once connected to the stand-in server. */
	private ActivityLoginAndRegister open(int page) throws InterruptedException {
		Intent intent = new Intent(app, ActivityLoginAndRegister.class).putExtra("Page", page);
		ActivityLoginAndRegister screen = Robolectric.buildActivity(ActivityLoginAndRegister.class, intent).setup().get();
		ConnectionClient client = KApplication.getInstance().getConnectionManager();
		// Waits for both sides, the client's connected state and a session on the server, before
		// the screen is used.
		await(() -> client.isConnected() && !TestApp.server.sessions.isEmpty());
		return screen;
	}

	private static void type(ActivityLoginAndRegister screen, int field, String text) {
		((TextView) screen.findViewById(field)).setText(text);
	}

	private static String text(ActivityLoginAndRegister screen, int view) {
		return ((TextView) screen.findViewById(view)).getText().toString();
	}

	private static Intent next(ActivityLoginAndRegister screen) {
		// Pops the next intent the activity started, so each call returns a later one or null.
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void loginPageShowsTheServersErrorThenLogsInAndOpensTheOverview() throws Exception {
		ActivityLoginAndRegister screen = open(0);
		type(screen, R.id.et_username_login, "Anna");
		type(screen, R.id.et_password_login, "wrong");
		screen.findViewById(R.id.btn_login).performClick();
		// The text shown for the wrong password is the server's own error message.
		await(() -> screen.findViewById(R.id.login_error).getVisibility() == View.VISIBLE);
		assertEquals("Wrong password", text(screen, R.id.login_error));

		type(screen, R.id.et_password_login, "anna123");
		screen.findViewById(R.id.btn_login).performClick();
		// A successful login finishes the screen after starting the overview. The intent it
		// started is then checked and used to build that overview.
		await(() -> screen.isFinishing());
		Intent next = next(screen);
		assertEquals(ActivityConversationOverviewFragments.class.getName(), next.getComponent().getClassName());
		assertTrue(TestApp.server.accounts.get("anna").online);
		assertEquals("Anna", LoginSession.getInstance().getNick());
		ActivityConversationOverviewFragments overview = Robolectric.buildActivity(ActivityConversationOverviewFragments.class, next).setup().get();
		assertFalse(overview.isFinishing());
		assertNotNull(overview.getSupportFragmentManager().findFragmentByTag("CONVERSATION_OVERVIEW"));
	}

	@Test
	public void loginPageRefusesAnEmptyPasswordWithItsMessage() throws Exception {
		ActivityLoginAndRegister screen = open(0);
		// The request count taken before the click shows that the empty password is refused
		// locally: the count must not change. Only an idle is needed, since no server round trip
		// happens.
		int requests = TestApp.server.received.size();
		type(screen, R.id.et_username_login, "Anna");
		screen.findViewById(R.id.btn_login).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(screen.getString(R.string.login_password_wrong), text(screen, R.id.login_error));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.login_error).getVisibility());
		assertEquals(requests, TestApp.server.received.size());
	}

	@Test
	public void registrationPagesShowTheServersFieldErrorsAndAValidOneRegisters() throws Exception {
		ActivityLoginAndRegister screen = open(1);
		type(screen, R.id.et_username, "Anna");
		type(screen, R.id.et_username_age, "30");
		screen.findViewById(R.id.reg_choose_gender_female).performClick();
		type(screen, R.id.et_password, "anna1234");
		screen.findViewById(R.id.signup_btn_1).performClick();
		await(() -> screen.findViewById(R.id.signup_error_1).getVisibility() == View.VISIBLE);
		assertEquals("This nickname is already taken. ", text(screen, R.id.signup_error_1)); // the space before a next error stays

		// The latest dialog lists nicks the server suggests. Its first button takes the suggested
		// nick and moves on to the last registration page.
		Dialog suggestions = ShadowDialog.getLatestDialog(); // the server's free nicks like the taken one
		Button first = suggestions.findViewById(R.id.fb_register_dialog_1);
		assertEquals("Anna1", first.getText().toString());
		first.performClick();
		await(() -> screen.currentPage == ActivityLoginAndRegister.PageState.REGISTER_LAST_PAGE);
		// Advances the clock one second so the page animation ends before visibility is checked
		// with isShown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the page animation
		assertTrue(screen.findViewById(R.id.et_email).isShown());
		assertFalse(screen.findViewById(R.id.et_username).isShown());

		// The server refuses this address, and the error shown is the app's own string for a
		// blocked email.
		type(screen, R.id.et_email, "anna1@trashmail.example");
		screen.findViewById(R.id.signup_btn_2).performClick();
		await(() -> screen.findViewById(R.id.signup_error_2).getVisibility() == View.VISIBLE);
		assertEquals(screen.getString(R.string.entered_email_is_blocked), text(screen, R.id.signup_error_2));

		type(screen, R.id.et_email, "anna1@example.org");
		screen.findViewById(R.id.signup_btn_2).performClick();
		await(() -> screen.isFinishing());
		assertEquals(ActivityConversationOverviewFragments.class.getName(), next(screen).getComponent().getClassName());
		// Accounts are keyed by the lower-cased nick, so "Anna1" is found under "anna1". The
		// account keeps the age and gender from the first page, with gender stored as "f".
		ChatServer.Account account = TestApp.server.accounts.get("anna1");
		assertEquals("anna1@example.org", account.email);
		assertEquals(30, account.age);
		assertEquals("f", account.gender);
		assertTrue(account.online);
	}

	@Test
	public void localServerChoiceTakesTheTypedAddress() throws Exception {
		ActivityLoginAndRegister screen = open(0);
		// A second server; its port, read back with getPort(), forms the typed address.
		ChatServer other = new ChatServer(0);
		try {
			screen.findViewById(R.id.text_view_change_server).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// Picks the local server entry by its enum ordinal, used as its position in the choice
			// list.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(ServerId.LOCALSERVER.ordinal());
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog addressDialog = ShadowAlertDialog.getLatestAlertDialog();
			String address = "127.0.0.1:" + other.getPort();
			((EditText) shadowOf(addressDialog).getView()).setText(address);
			addressDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Success shows as the second server receiving a session. The address and the choice
			// are then checked in the "ServerChoice" preferences and in the current ServerConfig.
			await(() -> !other.sessions.isEmpty());

			assertEquals(address, app.getSharedPreferences("ServerChoice", Context.MODE_PRIVATE).getString("LocalUrl", null));
			assertEquals(ServerId.LOCALSERVER.ordinal(), app.getSharedPreferences("ServerChoice", Context.MODE_PRIVATE).getInt("Server", -1));
			assertEquals(other.getPort(), ServerConfig.getCurrent().getPort());
			assertEquals(1, other.sessions.size());
		} finally {
			// Closing in finally stops the second server even when an assert fails.
			other.close();
		}
	}

	@Test
	public void linksOpenLegalInfoAndTheBrowserAndFacebookStopsAtItsStandIn() throws Exception {
		ActivityLoginAndRegister screen = open(1);
		// Each link is checked by the intent it started: legal info opens inside the app, while
		// the privacy and forum pages open as ACTION_VIEW with the current server's URLs.
		screen.findViewById(R.id.datenschutz).performClick();
		assertEquals(ActivityLegalInfo.class.getName(), next(screen).getComponent().getClassName());
		screen.findViewById(R.id.policyOnRegistrationPage).performClick();
		Intent privacy = next(screen);
		assertEquals(Intent.ACTION_VIEW, privacy.getAction());
		assertEquals(ServerConfig.getCurrent().getPrivacyUrl(), privacy.getDataString());
		screen.findViewById(R.id.forumOnRegistrationPage).performClick();
		assertEquals(ServerConfig.getCurrent().getForumUrl(), next(screen).getDataString());

		// The external login button must do nothing here: it stays visible, no spinner shows, and
		// the server receives no request.
		int requests = TestApp.server.received.size();
		View facebook = screen.findViewById(R.id.btn_facebook_login);
		assertEquals(View.VISIBLE, facebook.getVisibility());
		facebook.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, facebook.getVisibility());
		assertFalse(screen.findViewById(R.id.loading_spinner).getVisibility() == View.VISIBLE);
		assertEquals(requests, TestApp.server.received.size());
	}
}
