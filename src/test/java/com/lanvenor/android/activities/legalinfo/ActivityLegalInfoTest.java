/*
 * Checks that the legal info screen's checkbox and its toggle button both flip one stored
 * analytics opt-in, the "Active" flag in the "GA" preferences, and that the checkbox shows its
 * state after each click. Each state is also checked by its effect: an event is tracked and
 * dispatched, and the opt-in counts as on only if the events logged to Firebase Analytics grew.
 */
package com.lanvenor.android.activities.legalinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lanvenor.android.KApplication;
import com.lanvenor.android.R;
import com.lanvenor.android.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Legal info (job S8): the checkbox and the toggle switch the analytics opt-in and both show it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ActivityLegalInfoTest {

	private final Context app = RuntimeEnvironment.getApplication();

	private boolean active() {
		// A missing flag reads as true, which matches the checkbox being checked when the screen
		// first opens.
		return app.getSharedPreferences("GA", Context.MODE_PRIVATE).getBoolean("Active", true);
	}

	/** Whether an event tracked now reaches Firebase Analytics. */
	private boolean tracking() {
		// Compares the size before and after the event, since earlier events may already have been
		// logged.
		int before = FirebaseAnalytics.getInstance(app).getLoggedEvents().size();
		KApplication.getEventTracker().trackEvent("Test", "OptIn", "", 1, false);
		KApplication.getEventTracker().dispatch();
		return FirebaseAnalytics.getInstance(app).getLoggedEvents().size() > before;
	}

	@Test
	public void checkboxAndToggleSwitchTheOptInAndShowTheSameState() {
		ActivityLegalInfo screen = Robolectric.buildActivity(ActivityLegalInfo.class,
				new Intent(app, ActivityLegalInfo.class)).setup().get();
		CheckBox checkbox = screen.findViewById(R.id.checkboxActive);
		assertTrue(checkbox.isChecked());

		checkbox.performClick();
		assertFalse(active());
		assertFalse(checkbox.isChecked());
		assertFalse(tracking());

		// The toggle reverses whatever state the checkbox left, here switching back to opted in.
		screen.findViewById(R.id.buttonToggleActive).performClick();
		assertTrue(active());
		assertTrue(checkbox.isChecked());
		assertTrue(tracking());

		screen.findViewById(R.id.buttonToggleActive).performClick();
		assertEquals(false, active());
		assertFalse(checkbox.isChecked());
	}
}
