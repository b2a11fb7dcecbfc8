/*
 * Runs the app's ConnectionClient against the in-process server held in TestApp.server over a real
 * socket. connected() takes the client, selects the local server and polls until the client is
 * connected and the server holds a session. The first test sets login data beforehand and waits
 * for the server's reply to move the state to LOGGED_IN. The second test registers receivers and
 * has the server push frames, and the log field records which receivers saw each message and in
 * which order.
 */
package com.lanvenor.android.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.TestApp;
import com.lanvenor.android.activities.login.LoginSession;
import com.lanvenor.android.connection.ServerEnvironment.ServerConfig;
import com.lanvenor.android.connection.ServerEnvironment.ServerId;
import com.lanvenor.android.util.MessageReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The connection the app's start rests on: frames through a real socket to the stand-in server,
 * the login it sends, and dispatch by receive wishes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ConnectionClientTest {

	/**
	 * Every receiver built by receiver() appends "name:value of k" here; JUnit creates a new test
	 * instance per test, so each test starts with an empty log.
	 */
	private final List<String> log = new ArrayList<>();

	/**
	 * Builds a receiver that wishes for exactly one message type; last is returned from
	 * processAfterOthers and once from removeMe, so the test sets both flags directly.
	 */
	private MessageReceiver receiver(final String name, final String wish, final boolean last, final boolean once) {
		return new MessageReceiver() {
			public Collection<String> getReceiveWishes() {
				return Collections.singletonList(wish);
			}

			public void processReceived(ProtocolMessage message) {
				log.add(name + ":" + message.getString("k"));
			}

			public boolean processAfterOthers() {
				return last;
			}

			public boolean removeMe() {
				return once;
			}
		};
	}

	/**
	 * Polls for up to 10 seconds, idling the main looper every 20 ms so callbacks posted from the
	 * socket thread actually run; on timeout it returns quietly, leaving the failure to the
	 * caller's assertions.
	 */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// One last idle flushes work posted after the condition turned true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ConnectionClient connected() throws InterruptedException {
		ConnectionClient client = KApplication.getInstance().getConnectionManager();
		// The client is fetched before the server is chosen, and the wait needs both sides: a
		// connected client and a session on the server.
		ServerConfig.setServer(ServerId.LOCALSERVER); // as Startup does from prefs "ServerChoice"
		await(() -> client.isConnected() && !TestApp.server.sessions.isEmpty());
		return client;
	}

	@Test
	public void loginGoesOutAndItsReplyLogsIn() throws Exception {
		LoginSession session = LoginSession.getInstance();
		session.setNickname("Anna");
		session.setPassword("anna123");
		session.setLoginActive(true);
		ConnectionClient client = connected();
		// The state reaches LOGGED_IN only after the server has answered the login, so reading it
		// right after connecting could still see an earlier state.
		await(() -> client.getState() == ConnectionService.ConnectionState.LOGGED_IN);
		assertEquals(ConnectionService.ConnectionState.LOGGED_IN, client.getState());
		// The server keys accounts by the lower-case nick, while the stored nick keeps the case
		// that was sent.
		assertEquals("Anna", TestApp.server.accounts.get("anna").nick);
		assertTrue(TestApp.server.accounts.get("anna").online);
	}

	@Test
	public void messagesReachOnlyReceiversThatWishThemAndLateOnesLast() throws Exception {
		ConnectionClient client = connected();
		client.addHandler(receiver("late", "T1", true, false));
		client.addHandler(receiver("once", "T1", false, true));
		client.addHandler(receiver("other", "T2", false, false));
		// Trace for the expected log: for "a", the once receiver runs first and the late one after
		// it; once's removeMe is true, so for "b" only late remains, giving three entries. The T2
		// receiver never appears.
		TestApp.server.sessions.get(0).send(new ProtocolMessage("T1").putString("k", "a"));
		TestApp.server.sessions.get(0).send(new ProtocolMessage("T1").putString("k", "b"));
		await(() -> log.size() >= 3);
		assertEquals(List.of("once:a", "late:a", "late:b"), log);
	}
}
