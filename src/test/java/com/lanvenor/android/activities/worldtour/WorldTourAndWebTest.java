/*
 * Checks the world-tour screen and two web-view screens against TestApp.server.http, whose
 * url(path) gives the address each screen should load. The tour test logs in through TestSession
 * and starts ActivityWorldTour with url, title, appId and channel extras. It takes the screen
 * through a stop and restart, then follows its pager to the pending count and the log tab. It next
 * hosts a nested WorldTourInfoFragment subclass in ActivitySimpleFragment and checks that the host
 * finishes when no fragment is named. The second test checks that both web screens load their URL
 * and that the close button finishes its screen.
 */
package com.lanvenor.android.activities.worldtour;

import static com.lanvenor.android.TestSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lanvenor.android.R;
import com.lanvenor.android.TestApp;
import com.lanvenor.android.TestSession;
import com.lanvenor.android.activities.ActivityWebView;
import com.lanvenor.android.webview.ActivityWebview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The world tour (job Q2) with its web tour, help and log tabs and the single-fragment host, and
 * the two web screens, each showing a page of the stand-in's HTTP side.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class WorldTourAndWebTest {

	private static String page(String path) {
		// Builds the full address of a path on the test server's HTTP side, the value each screen
		// is expected to load.
		return TestApp.server.http.url(path);
	}

	private static String loaded(Activity screen) {
		// Robolectric's WebView shadow records the last URL passed to it, and nothing is rendered.
		// A screen without R.id.webview would fail on the cast or shadow.
		return shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	private static String logEntry(Activity screen, int position) {
		ListView log = screen.findViewById(R.id.worldTourLog);
		// Returns null until the adapter holds position + 1 items, so await can poll for late log
		// entries.
		return log.getAdapter().getCount() > position ? log.getAdapter().getItem(position).toString() : null;
	}

	@Test
	public void tourTabsFollowTheServerAndTheInfoFragmentHasAHostOfItsOwn() throws Exception {
		TestSession.login("Anna", "anna123"); // two rewards waiting, two log entries
		ActivityController<ActivityWorldTour> started = Robolectric.buildActivity(ActivityWorldTour.class, new Intent(RuntimeEnvironment.getApplication(), ActivityWorldTour.class)
				.putExtra("url", page("/tour")).putExtra("title", "Weltreise").putExtra("appId", "worldtour").putExtra("channelName", "Plaudern")).setup();
		ActivityWorldTour tour = started.get();
		assertEquals(page("/tour"), loaded(tour));
		// Takes the activity through a full stop and restart. The next check expects the pager's
		// first fragment, the web tour, to be attached again afterwards.
		started.pause().stop().restart().start().resume(); // back from another screen: a fresh web tour page is shown
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(((ActivityWorldTour.TourPagerAdapter) ((ViewPager) tour.findViewById(R.id.vwtour_pager)).getAdapter()).getItem(0).isAdded());
		TextView pending = tour.findViewById(R.id.worldTourPending);
		// The count arrives from the server later, so the test waits for the trailing "2" before
		// checking the whole text.
		await(() -> pending.getText().toString().endsWith("2"));
		assertEquals("Rewards waiting for you: 2", pending.getText().toString());
		((ViewPager) tour.findViewById(R.id.vwtour_pager)).setCurrentItem(2);
		// Selecting page 2 shows the log tab, which fills asynchronously.
		await(() -> logEntry(tour, 0) != null);
		assertEquals("Ben joined your tour", logEntry(tour, 0)); // newest first

		Activity host = TestSession.start(ActivitySimpleFragment.class,
				ActivitySimpleFragment.createIntent(tour, NestedInfoFragment.class));
		// The hosted info fragment shows the same log, where entry 1 is the older "Arrived in
		// Paris".
		assertEquals("Arrived in Paris", logEntry(host, 1));
		// An intent naming no fragment makes the host finish at once.
		assertTrue(TestSession.start(ActivitySimpleFragment.class, new Intent()).isFinishing()); // no fragment named
	}

	/** A fragment class nested in another, as the host may be asked to show. */
	public static class NestedInfoFragment extends WorldTourInfoFragment {
	}

	@Test
	public void webScreensShowTheirPageAndTheFragmentHostClosesWithIt() {
		ActivityWebview web = TestSession.start(ActivityWebview.class, new Intent().putExtra("url", page("/vip"))
				.putExtra("title", "VIP"));
		assertEquals(page("/vip"), loaded(web));
		assertEquals("VIP", ((TextView) web.findViewById(R.id.webview_title)).getText().toString());
		// The close button finishes the screen only after the posted work runs, hence the idle.
		web.findViewById(R.id.webview_close).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(web.isFinishing());

		// ActivityWebView, from the activities package, is a different class from ActivityWebview;
		// it gets only a url extra.
		assertEquals(page("/help"), loaded(TestSession.start(ActivityWebView.class, new Intent().putExtra("url", page("/help")))));
	}
}
