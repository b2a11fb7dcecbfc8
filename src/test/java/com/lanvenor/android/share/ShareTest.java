/*
 * Walks the share flow under Robolectric. A system ACTION_SEND or ACTION_SEND_MULTIPLE intent
 * carrying a JPEG file URI starts the startup screen, which routes to the type choice. From there
 * one test picks the first album and the other marks two contacts and chooses a ten-second snap.
 * Uploads run by building the upload service for each service intent the app started, then polling
 * the upload manager until it is idle, and results are checked on the test server's albums and
 * snaps. open follows screens that finish at once to the screen they forward to.
 */
package com.lanvenor.android.share;

import static com.lanvenor.android.TestSession.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvenor.android.R;
import com.lanvenor.android.TestApp;
import com.lanvenor.android.TestSession;
import com.lanvenor.android.share.upload.ShareUploadManager;
import com.lanvenor.android.share.upload.ShareUploadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

/** Sharing a picture into the app (job Q5): into an album, or to contacts as a snap. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ShareTest {

	/**
	 * The Robolectric application of the running test, used as context for files, intents and
	 * started services.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	private Uri picture() throws Exception {
		// Each call overwrites the same cache file with a 40 by 30 JPEG and returns its file URI.
		File file = new File(app.getCacheDir(), "shared.jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return Uri.fromFile(file);
	}

	/** Starts the share screen from the system's intent; returns the next screen it routes to. */
	private Intent share(Intent send) throws Exception {
		// setClass aims the system's intent at the startup screen but keeps its action and stream
		// extras.
		ActivityShare_Startup startup = Robolectric.buildActivity(ActivityShare_Startup.class,
				send.setClass(app, ActivityShare_Startup.class)).setup().get();
		// Routing happens asynchronously; peek leaves the intent queued, so the next line still
		// gets it.
		await(() -> shadowOf(startup).peekNextStartedActivity() != null);
		return shadowOf(startup).getNextStartedActivity();
	}

	/**
	 * Opens the screen of intent; a root restart ("ChangeRoot") opens the new root it forwards to
	 * (the restarted screen finishes in onCreate, so, as on a device, it gets no onStart).
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T open(Intent intent) throws Exception {
		Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
		// Only create runs first, so a screen that finishes in onCreate is not started; the
		// recursion stops at the first screen that stays open, and a finishing screen that started
		// nothing makes it fail on a null intent.
		ActivityController<Activity> screen = Robolectric.buildActivity(type, intent).create();
		return screen.get().isFinishing() ? open(shadowOf(screen.get()).getNextStartedActivity())
				: (T) screen.start().postCreate(null).resume().visible().get();
	}

	/** Runs the upload service for each upload the screens started; waits until all are done. */
	private void runUploads() throws Exception {
		Intent service;
		// Drains the queue of started services, giving each a fresh service instance with start id
		// 1.
		while ((service = shadowOf(app).getNextStartedService()) != null) {
			Robolectric.buildService(ShareUploadService.class, service).create().startCommand(0, 1);
		}
		// The service's work can still be running after startCommand returns, so the test polls
		// the manager.
		await(() -> !ShareUploadManager.getInstance().isUploading());
	}

	@Test
	public void aSharedPictureGoesIntoTheChosenAlbum() throws Exception {
		TestSession.login("Anna", "anna123");
		// The photo count of Anna's first album before sharing, to compare against afterwards.
		int photos = TestApp.server.albums.get("anna").get(0).photos.size();
		ActivityShare_SelectType select = open(share(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, picture())));
		select.findViewById(R.id.share_select_albums).performClick();
		ActivityShare_Albums albums = open(shadowOf(select).getNextStartedActivity());
		ListView list = albums.findViewById(R.id.share_list);
		// Anna's two albums; the click below picks the first, at position 0.
		await(() -> list.getAdapter().getCount() == 2);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		runUploads();
		assertEquals(photos + 1, TestApp.server.albums.get("anna").get(0).photos.size());

		// After the upload the albums screen has started the upload screen as a root restart,
		// which open follows.
		ActivityShare_Upload screen = open(shadowOf(albums).getNextStartedActivity()); // the upload screen, now the root
		ListView rows = screen.findViewById(R.id.share_upload_list);
		// A freshly built first row shows the upload's state text.
		TextView state = rows.getAdapter().getView(0, null, rows).findViewById(R.id.share_upload_row_state);
		assertEquals("Uploaded", state.getText().toString());
	}

	@Test
	public void picturesSharedToMarkedContactsGoAsSnaps() throws Exception {
		TestSession.login("Anna", "anna123");
		ActivityShare_SelectType select = open(share(new Intent(Intent.ACTION_SEND_MULTIPLE)
				.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Collections.singletonList(picture())))));
		select.findViewById(R.id.share_select_contacts).performClick();
		ActivityShare_Contacts contacts = open(shadowOf(select).getNextStartedActivity());
		ListView list = contacts.findViewById(R.id.share_list);
		// At least two, since only the first two contacts are checked.
		await(() -> list.getAdapter().getCount() >= 2);
		assertEquals("Ben", list.getAdapter().getItem(0));
		assertEquals("Carla", list.getAdapter().getItem(1));
		// The long click comes first, so the plain click on position 1 that follows marks Carla as
		// well.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0); // marks Ben
		list.performItemClick(null, 1, 1); // and Carla
		shadowOf(contacts).clickMenuItem(R.id.menu_share_contacts_send);

		ActivityShare_SnapChoice snap = open(shadowOf(contacts).getNextStartedActivity());
		snap.findViewById(R.id.share_snap_10).performClick();
		runUploads();
		// One Snap10 per marked contact for the single picture, so exactly two.
		assertEquals(2, TestApp.server.snaps.stream().filter(s -> s.from.equals("Anna") && s.type.equals("Snap10")
				&& (s.to.equals("Ben") || s.to.equals("Carla"))).count());
	}
}
