/*
 * Sends pushes through FcmService the way the messaging library delivers them, then checks the
 * posted notifications, the stored conversation and the push token kept on the server and in
 * preferences. push() packs key/value pairs into the messaging intent and runs the service's start
 * command synchronously under Robolectric. The second test has the server request a TAN for the
 * logged-in nick and drives the dialog that the app opens in response, first with a TAN that is
 * too short and then with a valid one.
 */
package com.lanvenor.android.firebase;

import static com.lanvenor.android.TestSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvenor.android.R;
import com.lanvenor.android.TestApp;
import com.lanvenor.android.TestSession;
import com.lanvenor.android.connection.ServerEnvironment.ServerId;
import com.lanvenor.android.data.AppInitializer;
import com.lanvenor.android.data.ChatMessageBatch;
import com.lanvenor.android.tansystem.TanRequestDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** Push (job S10) through FcmService as Firebase delivers it, and the server's TAN request (job S11). */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class PushAndTanTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Delivers a push with data (key, value, ...) as the messaging event to the declared service. */
	private void push(String... data) {
		// Arguments come in key, value order; an odd count makes data[i + 1] throw
		// ArrayIndexOutOfBoundsException.
		Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setClass(app, FcmService.class);
		for (int i = 0; i < data.length; i += 2) {
			event.putExtra(data[i], data[i + 1]);
		}
		// create() then startCommand(0, 1) runs onCreate and onStartCommand with no flags and
		// start id 1, so the push is handled before this returns.
		Robolectric.buildService(FcmService.class, event).create().startCommand(0, 1);
	}

	private List<Notification> notifications() {
		// Returns every notification posted so far in posting order, which is why later checks
		// read index 0 and then index 1.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void pushesForTheLoggedInNickAreNotifiedAndANewTokenIsReported() throws Exception {
		TestSession.login("Anna", "anna123");
		// The push names its server by the ordinal of the enum constant, written as a decimal
		// string.
		String server = "" + ServerId.LOCALSERVER.ordinal();
		String[] chat = { "ServerID", server, "Sender", "Ben", "MessageID", "77", "Text", "Hallo Anna",
				"Timestamp", "" + System.currentTimeMillis(), "ShowAlways", "false", "Nickname", "Carla" };
		push(chat); // for another nick on this device: dropped
		assertTrue(notifications().isEmpty());
		// The last element is the Nickname value; replacing it with the logged-in nick makes the
		// same push acceptable.
		chat[chat.length - 1] = "Anna";
		push(chat);
		// The accepted push creates a conversation with the sender and stores its text as that
		// conversation's first message.
		ChatMessageBatch conversation = AppInitializer.getInstance(null).getConversations().get(0);
		assertEquals("Ben", conversation.getOtherNick("Anna"));
		assertEquals("Hallo Anna", AppInitializer.getInstance(null).getMessages(conversation.getId()).get(0).getText());
		assertEquals("Ben", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));

		// A ServerID with the "#MarketingPush" suffix is handled differently: its ContentTitle,
		// not the sender, becomes the notification title.
		push("ServerID", server + "#MarketingPush", "Title", "Neu", "ContentTitle", "Rosen-Woche", "Content", "Jetzt Rosen verschenken",
				"Timestamp", "1", "DeepLinkType", "shop", "LinkTarget", "roses", "Nickname", "Anna", "PushTypeID", "3");
		assertEquals("Rosen-Woche", notifications().get(1).extras.getString(Notification.EXTRA_TITLE));

		// The server knows token-1 and the pushConfig preferences mark it as active, so onNewToken
		// has an old token to replace on both sides.
		TestApp.server.options.deviceIds.add("token-1");
		app.getSharedPreferences("pushConfig", 0).edit().putString("activeID", "token-1").commit();
		Robolectric.buildService(FcmService.class).create().get().onNewToken("token-2");
		// The server's list ends up holding only the new token, so the old one is dropped rather
		// than kept next to it.
		assertEquals("[token-2]", TestApp.server.options.deviceIds.toString());
		assertEquals("token-2", app.getSharedPreferences("pushConfig", 0).getString("activeID", null));
	}

	@Test
	public void theServersTanRequestOpensTheDialogAndTheTanGoesBack() throws Exception {
		TestSession.login("Anna", "anna123");
		// The returned id keys the request in tanRequests, where the answer is later read back.
		String id = TestApp.server.options.requestTan("Anna", "Smiley kaufen");
		// The dialog arrives over the connection on another thread, so the test waits for the
		// start request before building the activity from it.
		await(() -> shadowOf(app).peekNextStartedActivity() != null);
		TanRequestDialogActivity dialog = Robolectric.buildActivity(TanRequestDialogActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		assertTrue(((TextView) dialog.findViewById(R.id.text1)).getText().toString().contains("Smiley kaufen"));
		EditText tan = dialog.findViewById(R.id.tan);
		tan.setText("4"); // too short: nothing is sent
		// Clicking this button submits the entered TAN; with too few digits the dialog stays open.
		dialog.findViewById(R.id.button_hide_keyboard).performClick();
		assertFalse(dialog.isFinishing());
		tan.setText("4711");
		dialog.findViewById(R.id.button_hide_keyboard).performClick();
		assertTrue(dialog.isFinishing());
		// confirmed stays null until the server has received an answer, and then it holds the
		// result.
		await(() -> TestApp.server.options.tanRequests.get(id).confirmed != null);
		assertTrue(TestApp.server.options.tanRequests.get(id).confirmed);
	}
}
