/*
 * Drives the contact manager, visitors, spotlight and options screens as the logged-in user,
 * opening each through open() and working it with clicks, menu items and typed text. Results are
 * checked both on screen (list items, texts, toasts, dialogs) and in the state of TestApp.server,
 * which every action reaches over the app's connection, so await() stands wherever a server answer
 * has to arrive first. One test sets the static BillingService.paid flag, and the @After method
 * clears it so the next test starts unpaid.
 */
package com.lanvenor.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.viewpager.widget.ViewPager;

import com.android.vending.billing.BillingService;
import com.lanvenor.android.R;
import com.lanvenor.android.TestApp;
import com.lanvenor.android.activities.options.ActivityOptions;
import com.lanvenor.android.activities.options.ChangePasswordDialog;
import com.lanvenor.android.activities.options.GenderFilter;
import com.lanvenor.android.activities.selectuser.ActivityManageUser;
import com.lanvenor.android.activities.selectuser.UserListFragment;
import com.lanvenor.android.contacts.ContactFilterSettings;
import com.lanvenor.android.spotlight.ActivitySpotlightAd;
import com.lanvenor.android.util.FragmentUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.OptionsPart;
import standin.ProfilePart;

/**
 * Jobs C4, C5 and C6: the contact manager (tabs, search, pick-user mode), the visitors, the spotlight
 * and getting into it for points or money, the options (local choices, the server's contact filter,
 * the password).
 */
public class AccountScreensTest extends LoggedInTest {

	/**
	 * Looks up the fragment at the pager's current position, so callers read the page the user
	 * sees and not another page the pager keeps alive.
	 */
	private static View shownPage(ActivityManageUser screen) {
		ViewPager pager = screen.findViewById(R.id.pager);
		return FragmentUtils.findPagerFragment(screen.getSupportFragmentManager(), pager, pager.getCurrentItem()).getView();
	}

	/**
	 * Searched within the shown page, so a list with the same id on a kept neighbour page is not
	 * picked up.
	 */
	private static ListView shownList(ActivityManageUser screen) {
		return shownPage(screen).findViewById(R.id.allUsers);
	}

	@Test
	public void tabsShowContactsByOriginAndTheSearchNarrowsThem() throws Exception {
		// Before any tab change the shown page lists only Mallory; the friends tab at index 1 then
		// lists Ben and Carla.
		ActivityManageUser screen = open(ActivityManageUser.buildWatchlistIntent(app));
		await(screen::isDataLoaded);
		assertEquals(List.of("Mallory"), items(shownList(screen)));
		((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(1); // friends
		// The friends page fills after the switch, so the test waits for its two rows before
		// comparing them.
		await(() -> items(shownList(screen)).size() == 2);
		assertEquals(List.of("Ben", "Carla"), items(shownList(screen)));
		// The search menu item brings up the search field on the shown page; "car" keeps Carla, so
		// the match ignores the case of the first letter.
		shadowOf(screen).clickMenuItem(R.id.menu_user_search);
		((EditText) shownPage(screen).findViewById(R.id.user_search)).setText("car");
		assertEquals(List.of("Carla"), items(shownList(screen)));
		// Position 0 now refers to the filtered list: in the unfiltered list it would be Ben, here
		// the started screen gets the nick Carla.
		shadowOf(shownList(screen)).performItemClick(0);
		assertEquals("Carla", shadowOf(screen).getNextStartedActivity().getStringExtra("Nick"));
	}

	@Test
	public void pickUserModeReturnsTheTappedNick() throws Exception {
		// In pick-user mode the title changes and a tap returns a result instead of starting a
		// profile screen.
		ActivityManageUser screen = open(new Intent(app, ActivityManageUser.class).putExtra("pickUserMode", true));
		assertEquals(screen.getString(R.string.FM_Select_Users), screen.getSupportActionBar().getTitle());
		ListView list = screen.findViewById(R.id.allUsers);
		await(() -> list.getAdapter().getCount() == 3);
		// Using indexOf keeps the tap on Ben whatever order the three users are sorted in.
		shadowOf(list).performItemClick(items(list).indexOf("Ben"));
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals("Ben", shadowOf(screen).getResultIntent().getStringExtra(UserListFragment.RESULT_NICK));
	}

	/**
	 * The flag is static, so without this reset a paid state from one test would carry into the
	 * tests run after it in the same process.
	 */
	@After
	public void unpaid() {
		BillingService.paid = false;
	}

	@Test
	public void visitorsAndSpotlightListTheirUsersAndTheSpotlightOffersTheBuyScreen() throws Exception {
		ListView visitors = open(new Intent(app, ActivityVisitors.class)).findViewById(R.id.users_list);
		await(() -> visitors.getAdapter().getCount() == 2);
		// Rows carry more text after the nick, hence startsWith; the order Ben then Carla is also
		// checked.
		assertTrue(items(visitors).get(0).startsWith("Ben"));
		assertTrue(items(visitors).get(1).startsWith("Carla"));
		ActivitySpotlight spotlight = open(new Intent(app, ActivitySpotlight.class));
		ListView users = spotlight.findViewById(R.id.users_list);
		await(() -> users.getAdapter().getCount() == 1);
		assertTrue(items(users).get(0).startsWith("Ben"));
		shadowOf(spotlight).clickMenuItem(R.id.menu_spotlight_buy);
		assertEquals(ActivitySpotlightAd.class.getName(), shadowOf(spotlight).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * With 7 points the free button stays disabled. After the server profile gets 12 points, a new
	 * screen enables it, and using it spends 10: 12 − 10 = 2, shown as "2/10" and left on the
	 * profile.
	 */
	@Test
	public void theFreeSpotlightWaitsForThePointsAndUsesThemUp() throws Exception {
		ProfilePart.Profile anna = TestApp.server.profile.profile("Anna");
		ActivitySpotlightAd screen = open(new Intent(app, ActivitySpotlightAd.class));
		await(() -> text(screen, R.id.current_score).contains("7/10"));
		assertFalse(screen.findViewById(R.id.button_spotlight_purchase_free).isEnabled());
		anna.spotlightPoints = 12;
		// A second screen is opened because the first read the score when it started; only the
		// server's value was changed.
		ActivitySpotlightAd enough = open(new Intent(app, ActivitySpotlightAd.class));
		await(() -> enough.findViewById(R.id.button_spotlight_purchase_free).isEnabled());
		enough.findViewById(R.id.button_spotlight_purchase_free).performClick();
		await(() -> anna.spotlightSince > 0 && text(enough, R.id.current_score).contains("2/10"));
		assertEquals(2, anna.spotlightPoints);
	}

	@Test
	public void buyingEndsUnpaidAndPutsTheUserInTheSpotlightWhenPaid() throws Exception {
		ProfilePart.Profile anna = TestApp.server.profile.profile("Anna");
		ActivitySpotlightAd screen = open(new Intent(app, ActivitySpotlightAd.class));
		// The price text is only checked once billing is supported and the user settings allow a
		// purchase.
		await(() -> app.getBillingHelper().isBillingSupported() && screen.getUserSettings().canPurchase());
		assertTrue(text(screen, R.id.spotlight_button_text).contains("0,99 €"));
		screen.findViewById(R.id.button_spotlight_purchase).performClick();
		// With paid still false, the button turning enabled again marks the end of the failed
		// purchase, which leaves spotlightSince at 0.
		await(() -> screen.findViewById(R.id.button_spotlight_purchase).isEnabled());
		assertEquals(0, anna.spotlightSince);
		BillingService.paid = true;
		screen.findViewById(R.id.button_spotlight_purchase).performClick();
		await(() -> anna.spotlightSince > 0);
		await(() -> ShadowDialog.getLatestDialog() != null);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void localChoicesAreKeptAndTheServerFilterIsReadAndSaved() throws Exception {
		// The controller is kept so pause() and stop() can be driven later, which is when the
		// local choices get stored.
		ActivityController<ActivityOptions> controller = Robolectric.buildActivity(ActivityOptions.class,
				new Intent(app, ActivityOptions.class)).setup();
		ActivityOptions screen = controller.get();
		assertTrue(text(screen, R.id.aboutVersion).endsWith("S"));
		// The progress bar going away marks the server's contact filter as loaded; age 25, male
		// and RIC off come from that stored filter.
		await(() -> screen.findViewById(R.id.progressbarOptions).getVisibility() == View.GONE);
		assertEquals("25", text(screen, R.id.inputMinimumAge));
		assertTrue(((RadioButton) screen.findViewById(R.id.genderMale)).isChecked());
		assertFalse(((CheckBox) screen.findViewById(R.id.checkboxAllowRIC)).isChecked());
		((EditText) screen.findViewById(R.id.inputMaximumAge)).setText("50");
		((RadioButton) screen.findViewById(R.id.genderFemale)).setChecked(true);
		((CheckBox) screen.findViewById(R.id.checkboxAllowRIC)).setChecked(true);
		screen.findViewById(R.id.buttonSave).performClick();
		// The save button is enabled again once the server has answered; the filter is stored
		// under the lowercase nick "anna".
		await(() -> screen.findViewById(R.id.buttonSave).isEnabled());
		OptionsPart.ContactFilter saved = TestApp.server.options.contactFilters.get("anna");
		assertEquals(50, saved.maxAge);
		assertEquals(GenderFilter.FEMALE, saved.gender);
		assertTrue(saved.ric);
		assertEquals(screen.getString(R.string.filter_saved_successfully), ShadowToast.getTextOfLatestToast());
		((RadioButton) screen.findViewById(R.id.buttonAll)).setChecked(true);
		((CheckBox) screen.findViewById(R.id.soundsInChatCB)).setChecked(false);
		// Only after pause and stop are the local choices written: the "all" button is stored as
		// filter setting 3 and the sound choice under "SoundsInChat" in the "Options" prefs.
		controller.pause().stop();
		assertEquals(3, ContactFilterSettings.getFilterSetting(app));
		assertFalse(app.getSharedPreferences("Options", Context.MODE_PRIVATE).getBoolean("SoundsInChat", true));
		// A fresh screen reads the stored choices back, proving they outlast the first screen.
		ActivityOptions again = open(new Intent(app, ActivityOptions.class));
		assertTrue(((RadioButton) again.findViewById(R.id.buttonAll)).isChecked());
		assertFalse(((CheckBox) again.findViewById(R.id.soundsInChatCB)).isChecked());
	}

	@Test
	public void changePasswordNeedsTheCurrentOne() throws Exception {
		ActivityOptions screen = open(new Intent(app, ActivityOptions.class));
		screen.findViewById(R.id.buttonChangePassword).performClick();
		// Idling lets the dialog fragment be added before it is looked up by its tag.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The root view of the dialog's content is taken so every field and the OK button can be
		// found from one view.
		View dialog = ((ChangePasswordDialog) screen.getSupportFragmentManager().findFragmentByTag("ChangePassDialog")).getDialog()
				.findViewById(R.id.oldPassword).getRootView();
		((EditText) dialog.findViewById(R.id.oldPassword)).setText("wrong");
		((EditText) dialog.findViewById(R.id.newPassword)).setText("segeln99");
		((EditText) dialog.findViewById(R.id.newPasswordRepeat)).setText("segeln99");
		dialog.findViewById(R.id.buttonChangePasswordOk).performClick();
		await(() -> "Your current password is not right.".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) dialog.findViewById(R.id.oldPassword)).setText("anna123");
		dialog.findViewById(R.id.buttonChangePasswordOk).performClick();
		await(() -> TestApp.server.accounts.get("anna").password.equals("segeln99"));
		assertEquals("segeln99", TestApp.server.accounts.get("anna").password);
	}
}
