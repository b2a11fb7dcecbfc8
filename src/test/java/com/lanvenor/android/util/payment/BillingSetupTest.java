package com.lanvenor.android.util.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.os.Looper;

import com.android.vending.billing.BillingService;
import com.lanvenor.android.KApplication;
import com.lanvenor.android.TestApp;
import com.lanvenor.android.activities.login.LoginSession;
import com.lanvenor.android.connection.ServerEnvironment.ServerConfig;
import com.lanvenor.android.connection.ServerEnvironment.ServerId;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Billing at app start (job S12): KApplication sets up its IabHelper against the billing
 * stand-in and consumes what the user owns from an earlier paid purchase.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class BillingSetupTest {

	/** Before the app starts, the store holds a paid, not yet consumed item. */
	@BeforeClass
	public static void paidItemOwned() {
		BillingService.paid = true;
		BillingService.bind(new ContextWrapper(null) {
			@Override
			public String getPackageName() {
				return "com.lanvenor.android";
			}
		}).buy("lanvenor_10");
		BillingService.paid = false;
	}

	@Test
	public void setUpAtStartOwnedItemsConsumedAndAPurchaseEndsUnpaid() throws Exception {
		LoginSession.getInstance().setNickname("Anna");
		LoginSession.getInstance().setPassword("anna123");
		LoginSession.getInstance().setLoginActive(true);
		ServerConfig.setServer(ServerId.LOCALSERVER);
		IabHelper helper = KApplication.getInstance().getBillingHelper();
		long end = System.currentTimeMillis() + 10000;
		// as at a start with the server reachable: connected before the main thread hears that
		// setup finished, which is when the consume thread checks the connection
		while (!KApplication.getInstance().getConnectionManager().isConnected() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		while ((!helper.isSetupDone() || !helper.queryPurchases().isEmpty()) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(helper.isBillingSupported());
		assertEquals(0, helper.queryPurchases().size()); // consumed by the start's consume thread

		List<IabResult> results = new ArrayList<>();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		helper.launchPurchaseFlow(activity, "lanvenor_10", 1, (result, purchase) -> {
			results.add(result);
			assertNull(purchase);
		});
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED, results.get(0).getResponse());
		assertEquals(0, helper.queryPurchases().size());
	}
}
