/*
 * Tests another user's profile screen, an album with its photos, and FotoMeet, each as the
 * logged-in user Anna against TestApp.server. A second client for Ben is simulated by writing
 * length-prefixed protocol messages to the server's socket, which lets the tests see messages
 * arrive at Anna's open screen. The options() helper works the profile's options dialog, and
 * several steps wait for the server's answer to reach the screen before the dialog is opened
 * again, because what it offers depends on that answer.
 */
package com.lanvenor.android.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lanvenor.android.R;
import com.lanvenor.android.TestApp;
import com.lanvenor.android.activities.admincall.ActivityAdminCall;
import com.lanvenor.android.activities.fotomeet.ActivityFotoMeet;
import com.lanvenor.android.activities.fotomeet.ActivityFotoMeetContacts;
import com.lanvenor.android.activities.fotomeet.ActivityFotoMeetMatch;
import com.lanvenor.android.activities.p.ConversationFragment;
import com.lanvenor.android.activities.photoalbum.ActivityPhotoAlbumDetail;
import com.lanvenor.android.activities.photoalbum.ActivitySinglePhoto;
import com.lanvenor.android.connection.ConnectionClient;
import com.lanvenor.android.connection.ProtocolMessage;
import com.lanvenor.android.data.ChatMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.Socket;

/**
 * Jobs C2, C7 and C8: the profile screen of another user (its tabs, options and caller stack), an album
 * and its photos, FotoMeet (voting, the match screen, the contacts, reporting a photo).
 */
public class ProfileScreensTest extends LoggedInTest {

	/** Ben's own client logs in and writes to Anna. */
	private static void benWritesToAnna(String text) throws Exception {
		// Ben's messages go to the same port the app uses, so the server treats them as those of a
		// separate logged-in client.
		try (Socket socket = new Socket("127.0.0.1", TestApp.server.getPort())) {
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			for (ProtocolMessage m : new ProtocolMessage[] {
					new ProtocolMessage(ConnectionClient.LOGIN).putString(ConnectionClient.KEY_NICK, "Ben").putString(ConnectionClient.KEY_PASSWORD, "ben123"),
					new ProtocolMessage(ChatMessage.SEND_PRIVATE_MESSAGE).putString(ChatMessage.KEY_TO, "Anna").putString(ChatMessage.KEY_TEXT, text) }) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				m.write(new DataOutputStream(bytes));
				// Each message is framed as its byte length written as an int, then its bytes.
				out.writeInt(bytes.size());
				bytes.writeTo(out);
			}
			out.flush();
			// The socket stays open until the server has recorded the message, so it is not closed
			// before the message is handled.
			await(() -> TestApp.server.privateMessages.stream().anyMatch(m -> text.equals(m.getString(ChatMessage.KEY_TEXT))));
		}
	}

	/** Opens the options dialog, checks the option (null: the one checked already) and confirms. */
	private static Dialog options(ActivityUser screen, Integer option) {
		shadowOf(screen).clickMenuItem(R.id.item_profile_overflow);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// With null the dialog's preselected choice is confirmed unchanged.
		if (option != null) {
			((RadioButton) dialog.findViewById(option)).setChecked(true);
		}
		dialog.findViewById(R.id.button_ok).performClick();
		return dialog;
	}

	@Test
	public void profileTabShowsTheUserAndConversationTabSendsAndReceives() throws Exception {
		ActivityUser screen = open(ActivityUser.createCallerStackIntent("Ben", app, null));
		// The details text containing "31" marks Ben's profile as loaded from the server.
		await(() -> text(screen, R.id.profile_details).contains("31"));
		assertEquals("Ben", text(screen, R.id.profile_nick));
		((ViewPager) screen.findViewById(R.id.viewpager)).setCurrentItem(1);
		((EditText) screen.findViewById(R.id.conversation_input)).setText("Hallo Ben");
		screen.findViewById(R.id.conversation_send).performClick();
		ListView list = screen.findViewById(R.id.conversation_messages);
		// One row means Anna's own message is in the conversation; the server's last private
		// message confirms it was sent to Ben.
		await(() -> list.getAdapter().getCount() == 1);
		assertEquals("Ben", TestApp.server.privateMessages.get(TestApp.server.privateMessages.size() - 1).getString(ChatMessage.KEY_TO));
		benWritesToAnna("Hallo Anna");
		await(() -> list.getAdapter().getCount() == 2);
		assertEquals("Hallo Anna", ((ChatMessage) list.getAdapter().getItem(1)).getText());
	}

	@Test
	public void optionsBlockAndUnblockGiveSnapConsentAndReportTheUser() throws Exception {
		ActivityUser screen = open(ActivityUser.createCallerStackIntent("Ben", app, null));
		// With null the preselected option, blocking, is confirmed.
		options(screen, null); // block is offered first, checked
		await(() -> TestApp.server.blocked.getOrDefault("anna", java.util.Set.of()).contains("ben"));
		// The private field is read by reflection because the next dialog depends on the screen's
		// own state, which only changes when the server's answer arrives, later than the server's
		// block list.
		java.lang.reflect.Field blocked = ActivityUser.class.getDeclaredField("blocked");
		blocked.setAccessible(true);
		await(() -> {
			try {
				return blocked.getBoolean(screen); // the server's answer reached the screen
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
		assertTrue(((RadioButton) options(screen, null).findViewById(R.id.profile_unblock)).isChecked());
		await(() -> TestApp.server.blocked.get("anna").isEmpty());
		Fragment conversation = screen.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof ConversationFragment).findFirst().get();
		// The snap consent choice needs the conversation to have a stored id; -1 means it has none
		// yet.
		await(() -> conversation.getArguments() != null && conversation.getArguments().getLong("Cid") != -1);
		options(screen, R.id.snap_confirmed);
		await(() -> TestApp.server.profile.profile("Anna").snapConsent.containsKey("ben"));
		assertEquals(true, TestApp.server.profile.profile("Anna").snapConsent.get("ben"));
		// Once consent is given the dialog shows only the withdraw choice; after withdrawing, the
		// consent choice is shown again.
		Dialog withdraw = options(screen, R.id.snap_confirmed_not); // after a consent only withdrawing is offered
		assertEquals(View.GONE, withdraw.findViewById(R.id.snap_confirmed).getVisibility());
		assertEquals(View.VISIBLE, withdraw.findViewById(R.id.snap_confirmed_not).getVisibility());
		await(() -> !TestApp.server.profile.profile("Anna").snapConsent.get("ben"));
		assertEquals(View.VISIBLE, options(screen, R.id.admincall_open).findViewById(R.id.snap_confirmed).getVisibility());
		ActivityAdminCall call = open(shadowOf(screen).getNextStartedActivity());
		// Picking the first reason and idling lets the form update before the description is
		// entered.
		shadowOf((ListView) call.findViewById(R.id.admincall_reasons)).performItemClick(0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		((EditText) call.findViewById(R.id.admincall_description)).setText("Spam");
		call.findViewById(R.id.admincall_send).performClick();
		await(() -> TestApp.server.reports.size() == 1);
		// The report holds the reported nick and the description under the protocol's keys.
		assertEquals("Ben", TestApp.server.reports.get(0).getString("S9+PpB"));
		assertEquals("Spam", TestApp.server.reports.get(0).getString("tX4qMA"));
		assertTrue(call.isFinishing());
	}

	@Test
	public void optionsForAConversationNotStoredHereOfferNoSnapConsent() throws Exception {
		// A conversation id that is not in the local store, so the dialog offers neither consent
		// choice.
		ActivityUser screen = open(ActivityUser.createCidIntent(4711, app, false).putExtra("Nick", "Ben"));
		shadowOf(screen).clickMenuItem(R.id.item_profile_overflow);
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.snap_confirmed_not).getVisibility());
	}

	@Test
	public void backWalksTheCallerStackAndEndsInTheOwnConversation() throws Exception {
		// With the stack [Anna, Ben], back opens Ben with [Anna] and finishes Carla's screen; back
		// on Ben, with only Anna left, opens Anna's own screen with ACTION 1, the conversation.
		ActivityUser carla = open(ActivityUser.createCallerStackIntent("Carla", app, new String[] {"Anna", "Ben"}));
		carla.onBackPressed();
		Intent ben = shadowOf(carla).getNextStartedActivity();
		assertEquals("Ben", ben.getStringExtra("Nick"));
		assertArrayEquals(new String[] {"Anna"}, ben.getStringArrayExtra("CALLERSTACK"));
		assertTrue(carla.isFinishing());
		ActivityUser benScreen = open(ben);
		benScreen.onBackPressed();
		Intent own = shadowOf(benScreen).getNextStartedActivity();
		assertEquals("Anna", own.getStringExtra("Nick"));
		assertEquals(1, own.getByteExtra("ACTION", (byte) -1));
	}

	/** Whether the screen's menu, as built now, offers deleting the photo. */
	private boolean deleteOffered(ActivitySinglePhoto screen) {
		// A menu built on demand shows the delete item as the screen's prepare step leaves it,
		// without an action bar.
		android.view.Menu menu = new org.robolectric.fakes.RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		screen.onPrepareOptionsMenu(menu);
		return menu.findItem(R.id.menu_item_delete_photo).isVisible();
	}

	@Test
	public void anOwnPhotoOpensFromTheAlbumAndIsDeletedAnotherUsersIsNot() throws Exception {
		// Anna's album opened from Ben's profile; the stack makes back lead to Ben.
		ActivityPhotoAlbumDetail album = open(new Intent(app, ActivityPhotoAlbumDetail.class).putExtra("nick", "Anna")
				.putExtra("AlbumID", "anna-1").putExtra("CALLERSTACK", new String[] {"Ben"}));
		GridView grid = album.findViewById(R.id.album_grid);
		await(() -> grid.getAdapter().getCount() == 3);
		shadowOf(grid).performItemClick(0);
		Intent photo = shadowOf(album).getNextStartedActivity();
		assertEquals("a1", photo.getStringExtra("PhotoID"));
		ActivitySinglePhoto single = open(photo);
		await(() -> "1 / 3".equals(text(single, R.id.photo_position)));
		assertTrue(deleteOffered(single));
		shadowOf(single).clickMenuItem(R.id.menu_item_delete_photo);
		// Deleting the first of three photos leaves "1 / 2" on screen and two photos on the
		// server.
		await(() -> "1 / 2".equals(text(single, R.id.photo_position)));
		assertEquals(2, TestApp.server.albums.get("anna").get(0).photos.size());
		album.onBackPressed(); // back to the profile it was opened from
		Intent profile = shadowOf(album).getNextStartedActivity();
		assertEquals("Ben", profile.getStringExtra("Nick"));
		ActivitySinglePhoto other = open(new Intent(app, ActivitySinglePhoto.class).putExtra("Nick", "Ben")
				.putExtra("AlbumID", "ben-1").putExtra("PhotoID", "b1"));
		await(() -> "1 / 1".equals(text(other, R.id.photo_position)));
		// For Ben's photo the delete item is hidden.
		assertFalse(deleteOffered(other)); // another user's photo
	}

	@Test
	public void aYesOnSomeoneWhoLikesYouOpensTheMatchAndMakesAContact() throws Exception {
		// The first candidate is Ben; a yes on him opens the match screen, whose intent carries
		// 102 for Ben, and the server stores that yes under the same number.
		ActivityFotoMeet vote = open(new Intent(app, ActivityFotoMeet.class));
		await(() -> text(vote, R.id.buttonShowQuestion).contains("Ben") && vote.findViewById(R.id.buttonYes).isEnabled());
		vote.findViewById(R.id.buttonYes).performClick();
		await(() -> shadowOf(vote).peekNextStartedActivity() != null);
		Intent match = shadowOf(vote).getNextStartedActivity();
		assertEquals(102, match.getIntExtra("NickID", 0));
		assertEquals(ActivityFotoMeet.Vote.YES, TestApp.server.profile.profile("Anna").votes.get(102));
		ActivityFotoMeetMatch matched = open(match);
		await(() -> "Ben".equals(text(matched, R.id.match_user_nick)));
		assertTrue(text(matched, R.id.match_user_status).contains("Single"));
		matched.findViewById(R.id.match_btn_profile).performClick();
		// The profile button starts the user screen with ACTION 0, the chat button with ACTION 1.
		assertEquals(0, shadowOf(matched).getNextStartedActivity().getByteExtra("ACTION", (byte) -1));
		matched.findViewById(R.id.match_btn_chat).performClick();
		Intent chat = shadowOf(matched).getNextStartedActivity();
		assertEquals(ActivityUser.class.getName(), chat.getComponent().getClassName());
		assertEquals(1, chat.getByteExtra("ACTION", (byte) -1));
		shadowOf(vote).clickMenuItem(R.id.contacts);
		ActivityFotoMeetContacts contacts = open(shadowOf(vote).getNextStartedActivity());
		GridView grid = contacts.findViewById(R.id.fotomeet_contacts_grid);
		// The grid may have no adapter until its data has loaded, so both are checked.
		await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
		shadowOf(grid).performItemClick(0);
		assertEquals("Ben", shadowOf(contacts).getNextStartedActivity().getStringExtra("Nick"));
	}

	@Test
	public void reportingSendsThePhotoOnScreenAlsoWhenAVotedOneIsShownAgain() throws Exception {
		// After a no on Ben, Carla is shown; the toggle brings Ben's photo back, and the report
		// must name Ben's 102, not Carla's.
		ActivityFotoMeet vote = open(new Intent(app, ActivityFotoMeet.class));
		await(() -> text(vote, R.id.buttonShowQuestion).contains("Ben") && vote.findViewById(R.id.buttonNo).isEnabled());
		vote.findViewById(R.id.buttonNo).performClick();
		await(() -> text(vote, R.id.buttonShowQuestion).contains("Carla"));
		vote.findViewById(R.id.toggleMatch).performClick(); // Ben's photo again
		await(() -> text(vote, R.id.buttonShowQuestion).contains("Ben"));
		shadowOf(vote).clickMenuItem(R.id.reportMenu);
		// recreate() plays a screen rotation; the restored report form must be the only fragment.
		ActivityAdminCall call = Robolectric.buildActivity(ActivityAdminCall.class, shadowOf(vote).getNextStartedActivity()).setup()
				.recreate().get(); // turned: the restored form stays the only one
		assertEquals(1, call.getSupportFragmentManager().getFragments().size());
		((EditText) call.findViewById(R.id.admincall_description)).setText("Not a photo of a person");
		call.findViewById(R.id.admincall_send).performClick();
		await(() -> TestApp.server.reports.size() == 1);
		assertEquals(102, TestApp.server.reports.get(0).getInt("Fp6tYA"));

		// Voting no on Ben and then on Carla leaves no candidate, so a notice view is added.
		vote.findViewById(R.id.buttonNo).performClick(); // on Ben again, then on Carla: nothing is left
		await(() -> text(vote, R.id.buttonShowQuestion).contains("Carla") && vote.findViewById(R.id.buttonNo).isEnabled());
		vote.findViewById(R.id.buttonNo).performClick();
		ViewGroup message = vote.findViewById(R.id.displayMessage);
		await(() -> message.getChildCount() > 0);
		// Asking for candidates again must replace the notice, leaving one child, not add a second
		// one.
		vote.connectionLoggedIn(); // asked again: the same notice replaces the one shown
		await(() -> vote.findViewById(R.id.loadingHint).getVisibility() != View.VISIBLE);
		assertEquals(1, message.getChildCount());
	}
}
