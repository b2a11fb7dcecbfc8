/*
 * Drives the messaging screens under Robolectric against the test app's server, with the main
 * looper idled after each step so posted UI work has run before anything is read or asserted. The
 * first test logs Dora in and opens Fritz's conversation from the overview list. It opens each
 * snap screen by clicking the row whose message id matches a SnapPart state. A photo simply loads;
 * a timed snap is pressed once to download, then held until ten seconds of looper time close it
 * and the server marks it expired. The second test writes a PNG, returns it through the
 * GET_CONTENT picker result and sends it as a snap, then checks the server's refusal once Ben
 * blocks Anna.
 */
package com.lanvenor.android.messaging.snaps;

import static com.lanvenor.android.TestSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.R;
import com.lanvenor.android.TestApp;
import com.lanvenor.android.TestSession;
import com.lanvenor.android.activities.ActivityUser;
import com.lanvenor.android.activities.conversationoverview.ActivityConversationOverviewFragments;
import com.lanvenor.android.activities.snaps.ActivitySnapImage;
import com.lanvenor.android.data.ChatMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import standin.SnapPart;

/** Snaps (job Q4), from the conversation page: viewing a photo and a timed snap, sending one with its option. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class SnapsTest {

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T open(Intent intent) throws Exception {
		// The activity class comes from the started intent's component; the unchecked cast means a
		// caller expecting a different screen type fails with a ClassCastException where the
		// result is used.
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// setup() runs create, start, resume and visible, so the returned screen is fully laid
		// out.
		T screen = Robolectric.buildActivity(type, intent).setup().get();
		// Runs whatever the screen posted while starting, such as list loads, before the caller
		// looks at its views.
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	/** The conversation page of the profile screen that intent opens. */
	private static ListView conversation(ActivityUser screen) {
		((ViewPager) screen.findViewById(R.id.viewpager)).setCurrentItem(1);
		// Switching the pager's page posts work to the main looper; idling runs it before the
		// conversation list is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		return screen.findViewById(R.id.conversation_messages);
	}

	/** Taps the row of the snap in the conversation; returns the snap screen it opens. */
	private static ActivitySnapImage tap(ActivityUser user, ListView list, SnapPart.SnapState snap) throws Exception {
		// The loop does not stop at a match, so every row with the snap's message id is clicked.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((ChatMessage) list.getAdapter().getItem(i)).getId() == snap.messageId) {
				shadowOf(list).performItemClick(i);
			}
		}
		// If no row matched, no activity was started and the null intent makes open fail at
		// getComponent().
		return open(shadowOf(user).getNextStartedActivity());
	}

	/**
	 * Row views are built afresh through getView with no recycled view, and the nick text is read
	 * from each; -1 means the row is not there yet, so callers can poll with >= 0.
	 */
	private static int fritzRow(ListView list) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			if ("Fritz".equals(((android.widget.TextView) row.findViewById(R.id.conversation_nick)).getText().toString())) {
				return i;
			}
		}
		return -1;
	}

	private static SnapPart.SnapState snap(String type) {
		// Takes the first server state whose snap has the given type; get() throws
		// NoSuchElementException if none has it.
		return TestApp.server.snapPart.states.values().stream().filter(s -> s.snap.type.equals(type)).findFirst().get();
	}

	private static void touch(Activity screen, int action) {
		// A zero-time event at (0, 0) with no meta state, delivered straight to the screen's
		// onTouchEvent rather than through its views.
		screen.onTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	@Test
	public void aPhotoShowsAtOnceATimedSnapWhileHeldUntilItsTimeIsUp() throws Exception {
		TestSession.login("Dora", "dora123");
		ActivityConversationOverviewFragments overview = open(new Intent(RuntimeEnvironment.getApplication(), ActivityConversationOverviewFragments.class));
		ListView conversations = overview.findViewById(R.id.conversation_list);
		await(() -> fritzRow(conversations) >= 0); // Fritz sent her the snaps
		shadowOf(conversations).performItemClick(fritzRow(conversations));
		ActivityUser fritz = open(shadowOf(overview).getNextStartedActivity());
		ListView list = conversation(fritz);
		// Two rows: the photo and the timed snap Fritz sent.
		await(() -> list.getAdapter().getCount() == 2);

		ImageView photo = tap(fritz, list, snap("Foto")).findViewById(R.id.imageView);
		// The photo loads asynchronously, so the test polls until the image view has a drawable.
		await(() -> photo.getDrawable() != null);

		SnapPart.SnapState timed = snap("Snap10");
		ActivitySnapImage screen = tap(fritz, list, timed);
		touch(screen, MotionEvent.ACTION_DOWN); // the first press loads it
		// Releases only after the download of this message has finished, so the next press finds
		// the image ready.
		await(() -> !KApplication.getInstance().getSnapManager().isDownloading(timed.messageId));
		touch(screen, MotionEvent.ACTION_UP);
		touch(screen, MotionEvent.ACTION_DOWN); // press and hold: it shows and its time runs
		assertNotNull(((ImageView) screen.findViewById(R.id.imageView)).getDrawable());
		// endTime is set on the server state once viewing has started the countdown.
		await(() -> timed.endTime > 0);
		// Advances the main looper's clock by ten seconds, running the delayed close of the snap
		// screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertTrue(screen.isFinishing());
		await(() -> timed.expired);
	}

	/** Picks the photo file in the picker the conversation page opened; returns the send screen. */
	private static ActivitySendSnap pickPhoto(ActivityUser user, int width) throws Exception {
		File file = new File(user.getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// The bitmap is width by 30 pixels, so the send screen can be checked against the
			// width that was written.
			Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		user.findViewById(R.id.conversation_photo).performClick();
		Intent picker = shadowOf(user).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		// Delivers the file URI to the profile screen as the picker's result, which makes it start
		// the send screen that the next line opens.
		shadowOf(user).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		return open(shadowOf(user).getNextStartedActivity());
	}

	@Test
	public void aPhotoPickedInAConversationIsSentAsTheChosenSnap() throws Exception {
		TestSession.login("Anna", "anna123");
		ActivityUser ben = open(ActivityUser.createCallerStackIntent("Ben", RuntimeEnvironment.getApplication(), null));
		conversation(ben);
		ActivitySendSnap screen = pickPhoto(ben, 40);
		// The shown bitmap keeps the 40-pixel width of the picked file.
		assertEquals(40, ((android.graphics.drawable.BitmapDrawable) ((ImageView) screen.findViewById(R.id.imageView)).getDrawable())
				.getBitmap().getWidth());
		screen.findViewById(R.id.snapsend_10_seconds).performClick();
		assertTrue(screen.isFinishing());
		// The server received the snap only if sender, receiver, type and a non-empty photo all
		// match.
		await(() -> TestApp.server.snaps.stream().anyMatch(s -> s.from.equals("Anna") && s.to.equals("Ben") && s.type.equals("Snap10")
				&& s.photo.data.length > 0));

		// The blocked map is keyed by lower-case nick; computeIfAbsent creates Ben's concurrent
		// set on first use, and adding "anna" makes the server refuse her next photo.
		TestApp.server.blocked.computeIfAbsent("ben", k -> java.util.concurrent.ConcurrentHashMap.newKeySet()).add("anna");
		// A second photo, 20 pixels wide, sent as a plain photo instead of a timed snap.
		pickPhoto(ben, 20).findViewById(R.id.snapsend_photo).performClick();
		await(() -> "Ben does not accept photos from you.".equals(ShadowToast.getTextOfLatestToast())); // the server's refusal
	}
}
