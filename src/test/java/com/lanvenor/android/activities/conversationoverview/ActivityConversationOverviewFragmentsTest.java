/*
 * Tests the main conversation screen as Anna, logged in through the app's own connection to
 * TestApp.server with her local message store reset. Messages from Ben come from a second socket
 * client that logs in and writes to Anna, either before the screen opens or while it is open, and
 * a push delivered through FcmService is checked against the messages waiting on the server. The
 * last two tests cover the start extras that open a profile or conversation, on phone and on
 * tablet layouts.
 */
package com.lanvenor.android.activities.conversationoverview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.R;
import com.lanvenor.android.TestApp;
import com.lanvenor.android.activities.ActivityUser;
import com.lanvenor.android.activities.FragmentEmpty;
import com.lanvenor.android.activities.FragmentSeparator;
import com.lanvenor.android.activities.login.LoginSession;
import com.lanvenor.android.connection.ConnectionClient;
import com.lanvenor.android.connection.ConnectionService.ConnectionState;
import com.lanvenor.android.connection.ProtocolMessage;
import com.lanvenor.android.connection.ServerEnvironment.ServerConfig;
import com.lanvenor.android.connection.ServerEnvironment.ServerId;
import com.lanvenor.android.data.AppInitializer;
import com.lanvenor.android.data.ChatMessage;
import com.lanvenor.android.firebase.FcmService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.function.BooleanSupplier;

/**
 * The main screen (job C1): the conversation list from the local message store, opening one, the
 * start extras, and the phone and tablet layouts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ActivityConversationOverviewFragmentsTest {

	private final KApplication app = KApplication.getInstance();
	private final ConnectionClient client = app.getConnectionManager();

	/**
	 * Runs the main looper's pending tasks between 20 ms sleeps for up to 10 s; it returns without
	 * failing on timeout, so a false condition shows up in the assertion after it.
	 */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A second user's client: logs in as Ben and sends Anna a private message. */
	private static void benWritesToAnna(String text) throws Exception {
		try (Socket socket = new Socket("127.0.0.1", TestApp.server.getPort())) {
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			send(out, new ProtocolMessage(ConnectionClient.LOGIN).putString(ConnectionClient.KEY_NICK, "Ben")
					.putString(ConnectionClient.KEY_PASSWORD, "ben123"));
			send(out, new ProtocolMessage(ChatMessage.SEND_PRIVATE_MESSAGE).putString(ChatMessage.KEY_TO, "Anna")
					.putString(ChatMessage.KEY_TEXT, text));
			// Waits up to 5 s without running the main looper, until the server holds the message,
			// so the caller can rely on it being stored.
			long end = System.currentTimeMillis() + 5000;
			while (TestApp.server.privateMessages.stream().noneMatch(m -> text.equals(m.getString(ChatMessage.KEY_TEXT)))
					&& System.currentTimeMillis() < end) {
				Thread.sleep(10);
			}
		}
	}

	/**
	 * Frames one message as its byte length (an int) followed by its bytes, flushing after each.
	 */
	private static void send(DataOutputStream out, ProtocolMessage message) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		message.write(new DataOutputStream(bytes));
		out.writeInt(bytes.size());
		bytes.writeTo(out);
		out.flush();
	}

	/** Anna's session, logged in as after a stored auto-login (her store opened afresh). */
	@Before
	public void annaLoggedIn() throws Exception {
		LoginSession session = LoginSession.getInstance();
		session.setNickname("Anna");
		session.setPassword("anna123");
		session.setLoginActive(true);
		// Resetting the store before choosing the server makes each test start with an empty local
		// message store.
		AppInitializer.reset();
		ServerConfig.setServer(ServerId.LOCALSERVER); // as Startup does from prefs "ServerChoice"
		// Each test starts only once the app's own connection reports LOGGED_IN.
		await(() -> client.getState() == ConnectionState.LOGGED_IN);
	}

	private ActivityConversationOverviewFragments open(Intent intent) {
		ActivityConversationOverviewFragments screen = Robolectric.buildActivity(ActivityConversationOverviewFragments.class,
				intent.setClass(app, ActivityConversationOverviewFragments.class)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	private static String rowText(ListView list, int position, int view) {
		// Builds the row for the position afresh, so its text reflects the adapter's current data.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(view)).getText().toString();
	}

	@Test
	public void privateMessagesFromAnotherUserAreListedAndARowOpensTheUser() throws Exception {
		benWritesToAnna("Hallo Anna"); // while the list is not open: fetched after it opens
		ActivityConversationOverviewFragments screen = open(new Intent());
		ListView list = screen.findViewById(R.id.conversation_list);
		await(() -> list.getAdapter().getCount() == 1);
		assertEquals("Ben", rowText(list, 0, R.id.conversation_nick));
		assertEquals("Hallo Anna", rowText(list, 0, R.id.conversation_text));

		benWritesToAnna("Bist du da?"); // while it is open: arrives at once
		await(() -> "Bist du da?".equals(rowText(list, 0, R.id.conversation_text)));
		assertEquals(1, list.getAdapter().getCount());
		// Two messages from Ben without reading them give one row with an unread count of "2".
		assertEquals("2", rowText(list, 0, R.id.conversation_unread));

		shadowOf(list).performItemClick(0);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(ActivityUser.class.getName(), next.getComponent().getClassName());
		assertEquals("Ben", next.getStringExtra("Nick"));
	}

	@Test
	public void aPushStoredFirstHidesNoMessageWaitingOnTheServer() throws Exception {
		benWritesToAnna("eins");
		benWritesToAnna("zwei");
		// The push is stored before the screen opens, while "eins" and "zwei" still wait on the
		// server.
		Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").setClass(app, FcmService.class);
		for (String[] pair : new String[][] {{"Sender", "Ben"}, {"MessageID", "500"}, {"Text", "drei"},
				{"Timestamp", "" + System.currentTimeMillis()}, {"ShowAlways", "false"}, {"Nickname", "Anna"}}) {
			push.putExtra(pair[0], pair[1]);
		}
		Robolectric.buildService(FcmService.class, push).create().startCommand(0, 1);
		open(new Intent());
		AppInitializer store = AppInitializer.getInstance(null);
		await(() -> {
			try {
				return store.getMessages(store.getConversations().get(0).getId()).size() == 3;
			} catch (java.sql.SQLException e) {
				throw new AssertionError(e);
			}
		});
		// All three messages end up in the one conversation, and "eins" comes first, so the stored
		// push did not cause the older server messages to be skipped.
		assertEquals("eins", store.getMessages(store.getConversations().get(0).getId()).get(0).getText());
	}

	@Test
	public void onAPhoneTheTargetExtraOpensTheProfileOrTheConversationAtOnce() {
		// On a phone, "OpenProfile" makes the target open as a profile (ACTION 0); without it the
		// conversation opens (ACTION 1).
		Intent profile = shadowOf(open(new Intent().putExtra("SingleConversationTarget", "Ben").putExtra("OpenProfile", true)))
				.getNextStartedActivity();
		assertEquals("Ben", profile.getStringExtra("Nick"));
		assertEquals(0, profile.getByteExtra("ACTION", (byte) -1));

		ActivityConversationOverviewFragments screen = open(new Intent().putExtra("SingleConversationTarget", "Ben"));
		Intent chat = shadowOf(screen).getNextStartedActivity();
		assertEquals(ActivityUser.class.getName(), chat.getComponent().getClassName());
		assertEquals(1, chat.getByteExtra("ACTION", (byte) -1));
		// The target extra is removed from the screen's intent once used, and the phone layout has
		// no separator fragment.
		assertFalse(screen.getIntent().hasExtra("SingleConversationTarget"));
		assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("CONVERSATION_OVERVIEW"));
		assertEquals(null, screen.getSupportFragmentManager().findFragmentByTag("FragmentSeparator"));
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void onATabletSeparatorAndEmptyPaneJoinTheListAndTheTargetOpensFromIt() {
		// The sw600dp qualifier selects the tablet layout, in which the separator and empty pane
		// fragments are added next to the list.
		ActivityConversationOverviewFragments screen = open(new Intent().putExtra("SingleConversationTarget", "Ben"));
		assertTrue(screen.getSupportFragmentManager().findFragmentByTag("FragmentSeparator") instanceof FragmentSeparator);
		assertTrue(screen.getSupportFragmentManager().findFragmentByTag("FragmentEmpty") instanceof FragmentEmpty);
		assertNotNull(screen.findViewById(2131362394));
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(ActivityUser.class.getName(), next.getComponent().getClassName());
		assertEquals("Ben", next.getStringExtra("Nick"));
	}
}
