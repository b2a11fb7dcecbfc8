/*
 * Exercises the geo hot spot screens for a user placed by GPS at lat 52.5215, lon 13.4120. The
 * @Before method grants fine location, fixes the last known position, routes HTTPS through the
 * test server's tunnel port with its TLS factory so map images load, and logs in; @After undoes
 * the JVM-wide proxy and socket factory settings. The long test walks from the nearby and pinned
 * tabs to one hot spot, its nick list, pinning and the info screen. It then creates hot spots with
 * both creators and checks that a destroyed creator ignores later location updates. The second
 * test has no known location and checks the toasts and the unknown distance.
 */
package com.lanvenor.android.geohotspots;

import static com.lanvenor.android.TestSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.R;
import com.lanvenor.android.TestApp;
import com.lanvenor.android.TestSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import standin.HttpStandIn;

/**
 * Geo hot spots (job Q3) for Anna at Berlin's Alexanderplatz: the nearby and pinned lists, one hot
 * spot with its nick list, pin and info (map preview from the stand-in as the HTTP proxy), creating
 * one in two steps and with the old one-step creator.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's own TLS reaches the stand-in's map over HTTPS
public class GeoHotSpotsTest {

	@Before
	public void annaAtAlexanderplatz() throws Exception {
		// The permission is granted on the application up front, so the screens find it already
		// held.
		shadowOf(KApplication.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations()).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(52.5215, 13.4120));
		// These properties and the default factory are global to the JVM and would reach later
		// tests, which is why noProxy clears them.
		System.setProperty("https.proxyHost", "127.0.0.1"); // maps.google.com is reached through the stand-in
		System.setProperty("https.proxyPort", String.valueOf(TestApp.server.http.getTunnelPort()));
		HttpsURLConnection.setDefaultSSLSocketFactory(HttpStandIn.tls().getSocketFactory());
		TestSession.login("Anna", "anna123");
	}

	@After
	public void noProxy() {
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
		// The cast is needed because SSLSocketFactory.getDefault() is declared to return a plain
		// SocketFactory.
		HttpsURLConnection.setDefaultSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
	}

	private static LocationManager locations() {
		return (LocationManager) KApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
	}

	private static Location location(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	private static String text(Activity screen, int id) { return ((TextView) screen.findViewById(id)).getText().toString(); }

	private static String name(ListView list, int position) {
		// Asks the adapter for a new row view instead of reading the list's children, so this
		// works whether or not the list has been laid out.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.hotspot_row_name)).getText().toString();
	}

	private static View tab(ActivityGeoHotSpots spots, boolean pinned) {
		// Every fragment in the manager is cast to NearbyHotSpotsFragment, and get() throws
		// NoSuchElementException when no tab matches the wanted kind.
		return spots.getSupportFragmentManager().getFragments().stream()
				.filter(f -> ((NearbyHotSpotsFragment) f).isPinnedList() == pinned).findFirst().get().getView();
	}

	private static void awaitMap(Activity screen, int id) throws InterruptedException {
		// The await gives up quietly after its timeout, so the assertNotNull then reports a map
		// that never loaded.
		await(() -> ((ImageView) screen.findViewById(id)).getDrawable() != null);
		assertNotNull(((ImageView) screen.findViewById(id)).getDrawable());
	}

	@Test
	public void listsSingleHotSpotNicklistPinInfoAndBothCreators() throws Exception {
		ActivityGeoHotSpots spots = TestSession.start(ActivityGeoHotSpots.class, new Intent());
		ViewPager pager = spots.findViewById(R.id.viewpager);
		ListView nearby = tab(spots, false).findViewById(R.id.hotspot_list);
		// Three nearby hot spots are expected, sorted by distance from the user's position.
		await(() -> nearby.getAdapter().getCount() == 3);
		assertEquals("Alexanderplatz", name(nearby, 0)); // nearest first; Hamburg is out of reach
		pager.setCurrentItem(1);
		ListView pinned = tab(spots, true).findViewById(R.id.hotspot_list);
		// The pinned tab includes a hot spot outside the nearby range, here at index 1.
		await(() -> pinned.getAdapter().getCount() == 2);
		assertEquals("Hamburg Hafen", name(pinned, 1));

		// Position 1 is the second-nearest hot spot; its screen is the next started activity.
		shadowOf(nearby).performItemClick(1);
		ActivitySingleHotSpot single = TestSession.next(spots);
		// Before pinning, the counts line starts with "0 of 1"; after the pin it reads "1 of 2
		// users online" and the server lists the user as a member.
		await(() -> text(single, R.id.hotspot_view_counts).startsWith("0 of 1"));
		assertEquals("Kreuzberg Bar", text(single, R.id.hotspot_view_name));
		assertEquals("Bar", text(single, R.id.hotspot_view_category));
		single.findViewById(R.id.hotspot_view_members).performClick();
		await(() -> single.findViewById(R.id.hotspot_nicklist) != null);
		ListView nicks = single.findViewById(R.id.hotspot_nicklist);
		await(() -> nicks.getAdapter().getCount() == 1);
		assertEquals("Carla", ((TextView) nicks.getAdapter().getView(0, null, nicks)).getText().toString());
		// Back leaves the nick list and returns to the hot spot view, where the pin button is
		// found again.
		single.onBackPressed();
		await(() -> single.findViewById(R.id.hotspot_view_pin) != null);
		single.findViewById(R.id.hotspot_view_pin).performClick();
		await(() -> TestApp.server.hotSpots.hotSpots.get(1).members.contains("Anna") && "1 of 2 users online".equals(text(single, R.id.hotspot_view_counts)));
		assertEquals(single.getString(R.string.hotspot_view_unpin), text(single, R.id.hotspot_view_pin));

		single.findViewById(R.id.hotspot_view_info).performClick();
		ActivityInfoHotSpot info = TestSession.next(single);
		assertEquals("Kreuzberg Bar Bar", text(info, R.id.txt_activity_hotspot_name) + " " + text(info, R.id.txt_activity_hotspot_category));
		awaitMap(info, R.id.img_activity_hotspot_info_map);

		// The create button sits on the nearby tab, so the pager moves back there first.
		pager.setCurrentItem(0);
		tab(spots, false).findViewById(R.id.hotspot_create).performClick();
		// Built from the started intent instead of through TestSession.next so the controller
		// stays available for pause() and resume().
		ActivityController<ActivityCreateHotSpot> creator = Robolectric.buildActivity(ActivityCreateHotSpot.class,
				shadowOf(spots).getNextStartedActivity()).setup();
		ActivityCreateHotSpot step1 = creator.get();
		awaitMap(step1, R.id.geohotspots_map_preview);
		creator.pause().resume(); // a dialog came and went: the screen still follows the location
		shadowOf(locations()).simulateLocation(location(52.5208, 13.4094));
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) step1.findViewById(R.id.geohotspots_create_hotspot_name)).setText("Weltzeituhr");
		step1.findViewById(R.id.myFAB).performClick();
		// The latitude passed on is the simulated 52.5208, not the starting 52.5215, so the update
		// after pause and resume reached the screen; a delta of 0 demands exact equality.
		assertEquals(52.5208, shadowOf(step1).peekNextStartedActivity().getDoubleExtra("hotSpotLat", 0), 0);
		ActivityCreateHotSpot_Step2 step2 = TestSession.next(step1);
		RecyclerView categories = step2.findViewById(R.id.recycler_list_categories);
		// The RecyclerView creates no view holders until it is measured and laid out; without
		// these two calls findViewHolderForAdapterPosition returns null.
		categories.measure(0, 0);
		categories.layout(0, 0, 400, 400);
		assertEquals(3, categories.getAdapter().getItemCount());
		categories.findViewHolderForAdapterPosition(1).itemView.performClick(); // Park
		await(() -> step2.isFinishing());
		ActivitySingleHotSpot created = TestSession.next(step2);
		assertEquals("Weltzeituhr", text(created, R.id.hotspot_view_name));
		assertEquals("Park", text(created, R.id.hotspot_view_category));

		ActivityController<ActivityCreateHotSpot_backup> oneStepScreen = Robolectric.buildActivity(ActivityCreateHotSpot_backup.class,
				new Intent(KApplication.getInstance(), ActivityCreateHotSpot_backup.class)).setup();
		ActivityCreateHotSpot_backup oneStep = oneStepScreen.get();
		awaitMap(oneStep, R.id.geohotspots_map_preview);
		((EditText) oneStep.findViewById(R.id.geohotspots_create_hotspot_name)).setText("Weltzeituhr"); // taken here
		// Resetting the toast count to zero makes the await below react only to a toast shown by
		// this submit.
		ShadowToast.reset();
		// The action_weiter menu item submits the one-step creator.
		shadowOf(oneStep).getOptionsMenu().performIdentifierAction(R.id.action_weiter, 0);
		await(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("Beim Erstellen ein Fehler aufgetreten!", ShadowToast.getTextOfLatestToast());
		((EditText) oneStep.findViewById(R.id.geohotspots_create_hotspot_name)).setText("Fernsehturm");
		shadowOf(oneStep).getOptionsMenu().performIdentifierAction(R.id.action_weiter, 0);
		await(() -> oneStep.isFinishing());
		assertEquals("Fernsehturm", text(TestSession.next(oneStep), R.id.hotspot_view_name));

		oneStepScreen.pause().stop().destroy(); // closed: it no longer loads a map on a location change
		ImageView closedMap = oneStep.findViewById(R.id.geohotspots_map_preview);
		// Clearing the image means any map loaded after closing would show up as a non-null
		// drawable.
		closedMap.setImageDrawable(null);
		Location later = location(52.5200, 13.4050);
		later.setElapsedRealtimeNanos(Duration.ofMinutes(1).toNanos()); // past the updates' minimum interval
		shadowOf(locations()).simulateLocation(later);
		// About one second of looper time and one second of real time give a background map fetch
		// the chance to post, so a null drawable afterwards shows that nothing was loaded.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		assertNull(closedMap.getDrawable());
	}

	@Test
	public void withNoLocationKnownAGrantedPermissionToastsAndTheInfoScreenSaysUnknown() throws Exception {
		// With no last known fix, every screen in this test has to work without a position.
		shadowOf(locations()).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		ActivityCreateHotSpot_backup oneStep = TestSession.start(ActivityCreateHotSpot_backup.class, new Intent());
		assertTrue(oneStep.isFinishing()); // nowhere to put it
		assertEquals(oneStep.getString(R.string.toasthelper_pos_not_found), ShadowToast.getTextOfLatestToast());
		ActivityGeoHotSpots spots = TestSession.start(ActivityGeoHotSpots.class, new Intent());
		ShadowToast.reset();
		// The permission result uses request code 1 and reports the grant; the screen then looks
		// for a location off the main thread.
		spots.onRequestPermissionsResult(1, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
				new int[] {PackageManager.PERMISSION_GRANTED}); // loads on the worker thread
		// The toast is posted from that worker, so it only shows once the looper has run.
		await(() -> ShadowToast.shownToastCount() > 0);
		assertEquals(spots.getString(R.string.toast_could_not_retrieve_location), ShadowToast.getTextOfLatestToast());

		((ViewPager) spots.findViewById(R.id.viewpager)).setCurrentItem(1);
		ListView pinned = tab(spots, true).findViewById(R.id.hotspot_list);
		// The pinned list still loads when no location is known.
		await(() -> pinned.getAdapter().getCount() == 2);
		shadowOf(pinned).performItemClick(0);
		ActivitySingleHotSpot single = TestSession.next(spots);
		await(() -> single.findViewById(R.id.hotspot_view_info) != null);
		single.findViewById(R.id.hotspot_view_info).performClick();
		ActivityInfoHotSpot info = TestSession.next(single);
		// With no position the distance cannot be computed, so the info screen shows the
		// unknown-distance text.
		assertEquals(info.getString(R.string.hotspot_view_text_distance_unknown), text(info, R.id.txt_activity_hotspot_distance));
	}
}
