/*
 * Exercises the smiley shop, buying with a free slot or a trade smiley, slot and currency
 * purchases, and registration codes, all as Anna against TestApp.server.shop. The tests both seed
 * and check that ShopPart's offers, owned smileys and balances. The @Before logs in through
 * LoginSession and waits until SmileyShopInformationManager has loaded smiley 101, the 1500
 * balance and the codes, so every test starts from loaded data. The @After resets
 * BillingService.paid, which two tests set so that purchases succeed. Activities are built by hand
 * and the main looper is idled or advanced explicitly. Buy steps follow the dialog's screens by
 * waiting for a view id to appear.
 */
package com.lanvenor.android.activities.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.vending.billing.BillingService;
import com.lanvenor.android.KApplication;
import com.lanvenor.android.R;
import com.lanvenor.android.TestApp;
import com.lanvenor.android.activities.buyknuddel.ActivityBuyKnuddel;
import com.lanvenor.android.activities.login.LoginSession;
import com.lanvenor.android.activities.shop.data.SmileyShopInformationManager;
import com.lanvenor.android.activities.shop.regcodes.ActivityRegCodeActivationInformationDialog;
import com.lanvenor.android.connection.ServerEnvironment.ServerConfig;
import com.lanvenor.android.connection.ServerEnvironment.ServerId;
import com.lanvenor.android.util.FragmentUtils;
import com.lanvenor.android.util.PriceFormatter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.ShopPart;

/**
 * The smiley shop and the currency (jobs M1-M4) as Anna (1500 cents, one free slot, two cats, a
 * heart, the untradable founder, two registration codes) against the stand-in's shop.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ShopTest {

	/**
	 * The assertions read counts and balances straight from the server's ShopPart, while the
	 * manager holds what the app itself has loaded.
	 */
	private final KApplication app = KApplication.getInstance();
	private final ShopPart shop = TestApp.server.shop;
	private final SmileyShopInformationManager manager = SmileyShopInformationManager.getInstance();

	/** Waits on the main looper, whose clock it moves on (the shop delivers its changes a second late). */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		// The limit is ten seconds of wall-clock time. Each pass moves the looper's clock on by
		// 250 ms, so a one-second delivery delay needs four passes. The 20 ms sleep lets socket
		// threads answer.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			Thread.sleep(20);
		}
		// Unlike a plain loop, this fails with "timed out" instead of returning, so a stalled step
		// stops the test here.
		assertTrue("timed out", condition.getAsBoolean());
	}

	@Before
	public void annaLoggedIn() throws Exception {
		LoginSession session = LoginSession.getInstance();
		// Nickname, password and the login flag are set before the server is chosen. The wait
		// below then expects the app to log in and load shop data from the LOCALSERVER.
		session.setNickname("Anna");
		session.setPassword("anna123");
		session.setLoginActive(true);
		ServerConfig.setServer(ServerId.LOCALSERVER);
		// All three parts must hold: smiley 101's info, the 1500-cent balance and a non-empty code
		// list. Otherwise a later test could start on partial data.
		await(() -> manager.getSmileyInformation((short) 101) != null && manager.getOwnLanvenor() == 1500
				&& !manager.getOwnRegCodes().isEmpty());
	}

	@After
	public void unpaid() {
		// Resets the flag so a paid state set by one test does not carry over into the next.
		BillingService.paid = false;
	}

	/** The names shown in a list of smiley rows (item or own-smiley rows, nested in rows). */
	private static List<String> names(View view) {
		// Walks the view tree depth-first, so names come out in layout order. A smileyName view
		// that is not a TextView would throw ClassCastException.
		List<String> names = new ArrayList<>();
		if (view.getId() == R.id.smileyName) {
			names.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				names.addAll(names(((ViewGroup) view).getChildAt(i)));
			}
		}
		return names;
	}

	/** The row (parent of smileyName) that shows name. */
	private static View row(View list, String name) {
		// getTouchables yields the clickable views in order. The first one whose subtree has a
		// smileyName label containing name (a substring match) is returned.
		for (View v : list.getTouchables()) {
			TextView label = v.findViewById(R.id.smileyName);
			if (label != null && label.getText().toString().contains(name)) {
				return v;
			}
		}
		// The failure message lists every name found, so a missing row can be told apart from an
		// empty list.
		throw new AssertionError(name + " not in " + names(list));
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setClass changes and returns the given intent, binding it to type. setup() runs create,
		// start and resume, and idle() then runs the work they posted.
		T activity = Robolectric.buildActivity(type, intent.setClass(KApplication.getInstance(), type)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void shopTabsMySmileysFilterAndSales() throws Exception {
		// The TAB extra selects the sales page, which is pager index 2.
		ActivitySmileyShop screen = start(ActivitySmileyShop.class,
				new Intent().putExtra("ActivitySmileyShop.TAB", "SmileyshopSales"));
		ViewPager pager = screen.findViewById(R.id.pager);
		assertEquals(2, pager.getCurrentItem());
		View sales = FragmentUtils.findPagerFragment(screen.getSupportFragmentManager(), pager, 2).getView();
		// Sales arrive after the page is shown. Waiting for more than one name keeps the order
		// assertion from reading a half-filled list.
		await(() -> names(sales).size() > 1);
		assertEquals(List.of("Dog", "Ghost"), names(sales)); // cheapest offer first

		pager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		View mine = FragmentUtils.findPagerFragment(screen.getSupportFragmentManager(), pager, 1).getView();
		assertTrue(names(mine).containsAll(List.of("Cat", "Heart", "Founder")));
		mine.findViewById(R.id.filterButton).performClick();
		// Robolectric does not start the requested filter activity. The test takes its intent,
		// builds the dialog itself and then hands the dialog's result back with receiveResult.
		Intent filterIntent = shadowOf(screen).getNextStartedActivityForResult().intent;
		MySmileySmileyFilterDialog filter = start(MySmileySmileyFilterDialog.class, filterIntent);
		((CheckBox) filter.findViewById(R.id.checkboxTradable)).setChecked(false);
		((CheckBox) filter.findViewById(R.id.checkboxRegCodes)).setChecked(false);
		filter.findViewById(R.id.dialogDoneButton).performClick();
		shadowOf(screen).receiveResult(filterIntent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
		// With the tradable and registration-code boxes cleared, only the untradable Founder
		// remains.
		assertEquals(List.of("Founder"), names(mine)); // only the untradable one is left

		pager.setCurrentItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		View shopPage = FragmentUtils.findPagerFragment(screen.getSupportFragmentManager(), pager, 0).getView();
		assertTrue(names(shopPage).containsAll(List.of("Sunny", "Cat", "Dragon")));
		// Finishing and idling tears the screen and its fragments down within this test.
		screen.finish();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void categorySingleSmileyAndPopup() throws Exception {
		ActivitySmileyShopCategory category = start(ActivitySmileyShopCategory.class,
				new Intent().putExtra("CategoryName", "Animals"));
		assertEquals(List.of("Cat", "Dog"), names(category.findViewById(R.id.categoryList)));
		row(category.findViewById(R.id.categoryList), "Dog").performClick();
		// The row click only records an intent, so the single-smiley screen is built from that
		// intent.
		ActivitySingleSmiley single = start(ActivitySingleSmiley.class, shadowOf(category).getNextStartedActivity());
		assertEquals("Dog", text(single.getWindow().getDecorView(), R.id.detailName));
		// The description loads after the screen opens, so the test waits for its exact text.
		await(() -> text(single.getWindow().getDecorView(), R.id.detailDescription).equals("A dog that wags its tail."));
		// not in the shop's stock: bought from the cheapest offer (4.00)
		assertTrue(text(single.getWindow().getDecorView(), R.id.buyLanvenorButton).contains("4"));

		SmileySinglePopupDialogActivity popup = start(SmileySinglePopupDialogActivity.class,
				SmileySinglePopupDialogActivity.createIntent((short) 105, "Popular"));
		View detail = popup.getWindow().getDecorView();
		await(() -> text(detail, R.id.detailDescription).equals("Breathes fire at the chat."));
		assertEquals("Dragon", text(detail, R.id.detailName));
		detail.findViewById(R.id.buyLanvenorButton).performClick();
		// The buy button starts BuySmileyDialogActivity as a separate screen and finishes the
		// popup.
		assertEquals(BuySmileyDialogActivity.class.getName(), shadowOf(popup).getNextStartedActivity().getComponent().getClassName());
		assertTrue(popup.isFinishing()); // the popup gives way to the buy
	}

	private ActivityController<BuySmileyDialogActivity> buy(Intent intent) {
		// Returns the controller, not the activity, so callers can recreate or pause the dialog.
		ActivityController<BuySmileyDialogActivity> c = Robolectric.buildActivity(BuySmileyDialogActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	private static View shown(Activity dialog, int id) {
		return dialog.getWindow().getDecorView().findViewById(id);
	}

	/** Starts the buy of smiley and waits for the screen with view id; the dialog is then paused. */
	private BuySmileyDialogActivity buyUntil(int smiley, int id) throws Exception {
		// Waits for the given view and then pauses the dialog. The returned activity can still be
		// read, and the next buyUntil builds a fresh dialog.
		ActivityController<BuySmileyDialogActivity> c = buy(BuySmileyDialogActivity.createKnuddelBuyIntent((short) smiley, "Popular"));
		await(() -> shown(c.get(), id) != null);
		return c.pause().get();
	}

	@Test
	public void buyWithTheFreeSlotAndTheRefusals() throws Exception {
		BuySmileyDialogActivity dialog = buy(BuySmileyDialogActivity.createKnuddelBuyIntent((short) 101, "Seasons")).get();
		// abbrechen appears with the confirm screen, whose speichern button confirms the buy.
		await(() -> shown(dialog, R.id.abbrechen) != null);
		shown(dialog, R.id.speichern).performClick();
		await(() -> shown(dialog, R.id.smileyName) != null);
		assertEquals("Sunny", text(dialog.getWindow().getDecorView(), R.id.smileyName));
		// Smiley 101 costs 500 cents: 1500 - 500 = 1000. Anna's one free slot (4400) goes from 1
		// to 0.
		assertEquals(1, shop.count("Anna", (short) 101));
		assertEquals(0, shop.count("Anna", (short) 4400));
		assertEquals(1000, shop.balanceOf("Anna"));
		// The second speichern, on the result screen, closes the dialog.
		shown(dialog, R.id.speichern).performClick();
		assertTrue(dialog.isFinishing());

		// The missing amount shown is 5000 - 1000 = 4000.
		BuySmileyDialogActivity poor = buyUntil(105, R.id.userKnuddel); // 50.00 with 10.00 left
		assertEquals(PriceFormatter.formatLanvenor(4000).toString(), text(poor.getWindow().getDecorView(), R.id.totalNeededKnuddel));
		BuySmileyDialogActivity soldOut = buyUntil(110, R.id.title_label);
		assertEquals(app.getString(R.string.sold_out_title), text(soldOut.getWindow().getDecorView(), R.id.title_label));
		// The new offer at 650 is the cheapest for 109, so the dialog picks Anna's own offer and
		// refuses it.
		shop.offers.add(new ShopPart.Offer("Anna", (short) 109, 650)); // cheaper than Carla's
		BuySmileyDialogActivity own = buyUntil(109, R.id.title_label);
		assertEquals(app.getString(R.string.cannot_buy_own_offer_title), text(own.getWindow().getDecorView(), R.id.title_label));
	}

	/**
	 * A turned screen keeps the buy: while it waits, and at the price to confirm (an offer with its levy),
	 * also once the app's transaction has expired.
	 */
	@Test
	public void recreatedBuyDialogKeepsTheBuyAndItsPrice() throws Exception {
		ActivityController<BuySmileyDialogActivity> c = buy(BuySmileyDialogActivity.createKnuddelBuyIntent((short) 104, "Animals"));
		// Recreating before the server has answered must not lose the pending buy.
		c.recreate(); // before any answer
		await(() -> shown(c.get(), R.id.abbrechen) != null);
		// The price shown is the 400 offer plus a 40 levy.
		String price = PriceFormatter.formatLanvenor(440).toString(); // Carla's 4.00 and 0.40 levy
		assertEquals(price, text(c.get().getWindow().getDecorView(), R.id.smileyPrice));
		c.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(price, text(c.get().getWindow().getDecorView(), R.id.smileyPrice));
		// Moves the looper clock 11 minutes on. The inline comment above says this outlasts the
		// app's transaction, yet the confirm still succeeds: 1500 - 440 = 1060.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
		c.recreate();
		shown(c.get(), R.id.speichern).performClick();
		await(() -> shown(c.get(), R.id.smileyName) != null);
		assertEquals(1060, shop.balanceOf("Anna"));
	}

	@Test
	public void withoutASlotATradeSmileyIsPicked() throws Exception {
		// Removing 4400 leaves Anna with no free slot, so the dialog asks for a smiley to trade
		// in.
		shop.owned.get("anna").remove((short) 4400);
		BuySmileyDialogActivity dialog = buy(BuySmileyDialogActivity.createKnuddelBuyIntent((short) 102, "Seasons")).get();
		await(() -> shown(dialog, R.id.replacementLayout) != null);
		// offered: the cheapest priced one, not the free slot (unpriced) the app still lists
		assertEquals(manager.getSmileyInformation((short) 108).getImage(), shown(dialog, R.id.imageLabel).getTag());
		shown(dialog, R.id.replacementLayout).performClick();
		Intent pickIntent = shadowOf(dialog).getNextStartedActivityForResult().intent;
		ActivityPickTradeSmiley pick = start(ActivityPickTradeSmiley.class, pickIntent);
		View list = pick.findViewById(R.id.smileyList);
		assertEquals(List.of("Cat", "Heart"), names(list)); // tradable ones only
		row(list, "Heart").performClick();
		assertEquals(1, shadowOf(pick).getResultCode());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11)); // the app's transaction expires
		shadowOf(dialog).receiveResult(pickIntent, 1, shadowOf(pick).getResultIntent());
		shown(dialog, R.id.confirmReplacement).performClick();
		await(() -> shown(dialog, R.id.abbrechen) != null);
		shown(dialog, R.id.speichern).performClick();
		await(() -> shown(dialog, R.id.smileyName) != null);
		assertEquals(1, shop.count("Anna", (short) 102));
		assertEquals(0, shop.count("Anna", (short) 108)); // the heart was given up
		// Smiley 102 costs 1500 - 700 = 800, and giving up the heart took the place of a free
		// slot.
		assertEquals(700, shop.balanceOf("Anna"));
	}

	@Test
	public void slotPurchaseEndsUnpaidAndIsCreditedWhenPaid() throws Exception {
		BuySmileyDialogActivity unpaid = buy(BuySmileyDialogActivity.createSlotBuyIntent(BuySmileyDialogActivity.SlotCount.Four)).get();
		// Without BillingService.paid the slot dialog finishes at once and the slot count stays 1.
		assertTrue(unpaid.isFinishing());
		assertEquals(1, shop.count("Anna", (short) 4400));

		BillingService.paid = true;
		BuySmileyDialogActivity paid = buy(BuySmileyDialogActivity.createSlotBuyIntent(BuySmileyDialogActivity.SlotCount.Four)).get();
		await(() -> shown(paid, R.id.txtSlotCount) != null);
		// A paid SlotCount.Four adds four slots: 1 + 4 = 5.
		assertEquals(5, shop.count("Anna", (short) 4400));
	}

	@Test
	public void regCodeActivatedAndRefused() throws Exception {
		ActivitySmileyShop screen = start(ActivitySmileyShop.class,
				new Intent().putExtra("ActivitySmileyShop.TAB", "SmileyshopMySmileys"));
		ViewPager pager = screen.findViewById(R.id.pager);
		View mine = FragmentUtils.findPagerFragment(screen.getSupportFragmentManager(), pager, 1).getView();
		// Each pair holds a code's row name and whether activation is expected to succeed.
		for (String[] code : new String[][] {{"Summer collection", "yes"}, {"Old promotion", "no"}}) {
			row(mine, code[0]).performClick();
			Activity confirm = start(com.lanvenor.android.activities.shop.regcodes.ActivityRegCodeActivate.class,
					shadowOf(screen).getNextStartedActivity());
			assertEquals(code[0], text(confirm.getWindow().getDecorView(), R.id.series_name));
			confirm.findViewById(R.id.yes).performClick();
			// The result dialog is started from the application, not the screen, so its intent is
			// taken from the application's shadow.
			await(() -> shadowOf(app).peekNextStartedActivity() != null);
			Activity result = start(ActivityRegCodeActivationInformationDialog.class, shadowOf(app).getNextStartedActivity());
			assertEquals(code[1].equals("yes"), result.getIntent().getBooleanExtra("RegCodeActivationInformationDialog.SUCCESS", false));
			assertNotNull(result.findViewById(R.id.close));
		}
		// Only the successful summer code granted a smiley, and it gave one copy of 101.
		assertEquals(1, shop.count("Anna", (short) 101)); // the summer code's smiley
	}

	@Test
	public void buyCurrencyUnpaidThenPaid() throws Exception {
		ActivityBuyKnuddel screen = start(ActivityBuyKnuddel.class, new Intent());
		ViewGroup packs = screen.findViewById(R.id.packageList);
		// The two packages arrive from the server, so the test waits for both rows before
		// clicking.
		await(() -> packs.getChildCount() == 2);
		packs.getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Without payment the screen shows the not-paid text, and the balance stays 1500.
		assertEquals(app.getString(R.string.buy_lanvenor_not_paid), text(screen.getWindow().getDecorView(), R.id.buyInfo));

		BillingService.paid = true;
		packs.getChildAt(0).performClick();
		// The paid package credits 1000 cents: 1500 + 1000 = 2500, which the screen shows as "25".
		await(() -> manager.getOwnLanvenor() == 2500);
		await(() -> text(screen.getWindow().getDecorView(), R.id.ownLanvenor).contains("25"));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("10")); // BuyKnuddelHandler tells of the credit
	}
}
