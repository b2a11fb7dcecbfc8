/*
 * Runs the shared-prefs browser and the ad test screens as AdTester, the account account() returns
 * for this class. Each step opens the intent the previous screen started, so screens are chained
 * the way the app chains them. The prefs checks read the "Tools" file straight from the app to see
 * what the editor wrote.
 */
package com.lanvenor.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lanvenor.android.R;
import com.lanvenor.android.activities.ads.test.ActivityAdTest;
import com.lanvenor.android.activities.ads.test.ActivityInterstitialTest;
import com.lanvenor.android.activities.options.ActivityOptions;
import com.lanvenor.android.sharedprefs.ActivitySharedPrefsDetails;
import com.lanvenor.android.sharedprefs.ActivitySharedPrefsOverview;
import com.lanvenor.android.sharedprefs.ActivitySharedPrefsSingle;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs C9 and C6 (ad test screens): the tools a test user (TestUsers.ALLOWED) has: the shared-prefs
 * files, one file's entries, editing one value; the ad test list and its interstitial screen.
 */
public class DeveloperToolsTest extends LoggedInTest {

	@Test
	public void aValueIsFoundThroughItsFileAndKeyAndSavedWithItsType() throws Exception {
		// commit() writes at once, so the overview already lists "Tools" and its two keys when it
		// opens.
		app.getSharedPreferences("Tools", Context.MODE_PRIVATE).edit().putInt("count", 3).putString("name", "x").commit();
		ActivitySharedPrefsOverview overview = open(new Intent(app, ActivitySharedPrefsOverview.class));
		ListView files = overview.findViewById(R.id.layoutAllListView);
		shadowOf(files).performItemClick(items(files).indexOf("Tools"));
		Intent details = shadowOf(overview).getNextStartedActivity();
		ActivitySharedPrefsDetails keys = open(details);
		ListView entries = keys.findViewById(R.id.layoutAllListView);
		assertEquals(2, entries.getAdapter().getCount());
		shadowOf(entries).performItemClick(items(entries).indexOf("count"));
		Intent single = shadowOf(keys).getNextStartedActivity();
		// The details screen passes the value's type, Integer for "count", and the single-value
		// editor is built from it.
		assertEquals("Integer", single.getStringExtra("ClassName"));
		ActivitySharedPrefsSingle value = open(single);
		LinearLayout editor = value.findViewById(R.id.layoutPrefsValue);
		// In the editor row, child 0 is the text field with the current value and child 1 is the
		// save button.
		assertEquals("3", ((EditText) editor.getChildAt(0)).getText().toString());
		((EditText) editor.getChildAt(0)).setText(""); // no number: a message, nothing saved
		// Saving an empty field shows the not-a-number message and leaves the stored 3 untouched.
		editor.getChildAt(1).performClick();
		assertEquals(value.getString(R.string.error_not_a_number), ShadowToast.getTextOfLatestToast());
		assertEquals(3, app.getSharedPreferences("Tools", Context.MODE_PRIVATE).getInt("count", 0));
		((EditText) editor.getChildAt(0)).setText("7");
		editor.getChildAt(1).performClick();
		assertEquals(7, app.getSharedPreferences("Tools", Context.MODE_PRIVATE).getInt("count", 0));
		assertEquals(value.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Overrides the login of LoggedInTest, so both tests of this class run as AdTester.
	 */
	@Override
	protected String[] account() {
		return new String[] {"AdTester", "adtest1"};
	}

	@Test
	public void adSettingsOpenTheAdTestListAndItsInterstitialScreen() throws Exception {
		ActivityOptions options = open(new Intent(app, ActivityOptions.class));
		options.findViewById(R.id.buttonAdSettings).performClick();
		ActivityAdTest ads = open(shadowOf(options).getNextStartedActivity());
		ListView list = ads.findViewById(R.id.listTest);
		assertEquals(3, list.getAdapter().getCount());
		// The third row (index 2) is built on its own and clicked, because its click handler sits
		// on the row view and starts the interstitial test screen.
		list.getAdapter().getView(2, null, list).performClick();
		Intent interstitial = shadowOf(ads).getNextStartedActivity();
		assertEquals(ActivityInterstitialTest.class.getName(), interstitial.getComponent().getClassName());
		assertFalse(open(interstitial).isFinishing());
	}
}
