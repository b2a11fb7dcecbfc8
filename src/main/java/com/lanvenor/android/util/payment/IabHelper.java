package com.lanvenor.android.util.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.BillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * In-app billing through the billing service: setup, the items the user owns, buying one item
 * and consuming a bought item. Listeners are called on the main thread.
 *
 * A purchase result comes back to the activity that started the purchase; the activity passes
 * every result to {@link #handleActivityResult}, which takes the one of the pending purchase.
 */
public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = BillingService.RESULT_OK;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = BillingService.RESULT_USER_CANCELED;
    /** Our own codes, for failures that happen before the service answers. */
    public static final int IABHELPER_ERROR = -1000;
    public static final int IABHELPER_BAD_RESPONSE = -1001;

    private static final String TAG = "IabHelper";

    public interface OnSetupFinishedListener {
        void onSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        /** purchase is null unless the result is a success. */
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BillingService service;
    private volatile boolean setupDone;
    private volatile boolean billingSupported;

    private int pendingRequestCode;
    private OnIabPurchaseFinishedListener pendingListener;

    /**
     * @param base64PublicKey the app's licence key, for checking the store's purchase signatures.
     *                        The stand-in billing service signs nothing, so nothing is checked
     *                        against it here.
     */
    public IabHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
    }

    /** Binds to the billing service and asks whether in-app billing is supported. */
    public void startSetup(final OnSetupFinishedListener listener) {
        if (setupDone) {
            throw new IllegalStateException("IabHelper is already set up");
        }
        service = BillingService.bind(context);
        int response = service.isBillingSupported();
        billingSupported = response == BILLING_RESPONSE_RESULT_OK;
        setupDone = true;
        final IabResult result = billingSupported
                ? new IabResult(response, "Setup successful")
                : new IabResult(response, "In-app billing is not supported");
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSetupFinished(result);
                }
            });
        }
    }

    public boolean isSetupDone() {
        return setupDone;
    }

    /** True once setup found in-app billing supported: items can be bought. */
    public boolean isBillingSupported() {
        return setupDone && billingSupported;
    }

    /**
     * Buys one item. The result comes back as the activity result for requestCode, which
     * {@link #handleActivityResult} turns into the listener's call.
     */
    public void launchPurchaseFlow(Activity activity, String sku, final int requestCode,
                                   final OnIabPurchaseFinishedListener listener) {
        if (!isBillingSupported()) {
            finishPurchase(listener, new IabResult(IABHELPER_ERROR, "Billing is not set up"), null);
            return;
        }
        synchronized (this) {
            if (pendingListener != null) {
                finishPurchase(listener, new IabResult(IABHELPER_ERROR, "Another purchase is in progress"), null);
                return;
            }
            pendingRequestCode = requestCode;
            pendingListener = listener;
        }
        // The stand-in service has no purchase screen: it answers at once with what the screen
        // would return, and that answer arrives like an activity result.
        final Intent data = service.buy(sku);
        final int resultCode = data.getIntExtra(BillingService.RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK)
                == BILLING_RESPONSE_RESULT_OK ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handleActivityResult(requestCode, resultCode, data);
            }
        });
    }

    /**
     * Takes the result of the pending purchase. Returns false for any other activity result,
     * which the caller then handles itself.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        OnIabPurchaseFinishedListener listener;
        synchronized (this) {
            if (pendingListener == null || requestCode != pendingRequestCode) {
                return false;
            }
            listener = pendingListener;
            pendingListener = null;
        }
        if (data == null) {
            finishPurchase(listener, new IabResult(IABHELPER_BAD_RESPONSE, "No purchase data"), null);
            return true;
        }
        int response = data.getIntExtra(BillingService.RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            Purchase purchase = readPurchase(data.getStringExtra(BillingService.INAPP_PURCHASE_DATA));
            if (purchase != null) {
                finishPurchase(listener, new IabResult(response, "Purchase successful"), purchase);
            } else {
                finishPurchase(listener, new IabResult(IABHELPER_BAD_RESPONSE, "Unreadable purchase data"), null);
            }
        } else if (resultCode == Activity.RESULT_CANCELED || response == BILLING_RESPONSE_RESULT_USER_CANCELED) {
            finishPurchase(listener, new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User cancelled"), null);
        } else {
            finishPurchase(listener, new IabResult(response, "Purchase failed"), null);
        }
        return true;
    }

    /** The items the user owns and has not consumed yet. */
    public List<Purchase> queryPurchases() throws IabException {
        if (!isBillingSupported()) {
            throw new IabException(IABHELPER_ERROR, "Billing is not set up");
        }
        List<Purchase> purchases = new ArrayList<>();
        for (String json : service.getPurchases()) {
            try {
                purchases.add(new Purchase(json));
            } catch (JSONException e) {
                throw new IabException(IABHELPER_BAD_RESPONSE, "Unreadable purchase data", e);
            }
        }
        return purchases;
    }

    /** Uses up a bought item, so it can be bought again. */
    public void consume(Purchase purchase) throws IabException {
        if (!isBillingSupported()) {
            throw new IabException(IABHELPER_ERROR, "Billing is not set up");
        }
        int response = service.consume(purchase.getToken());
        if (response != BILLING_RESPONSE_RESULT_OK) {
            throw new IabException(response, "Could not consume " + purchase.getSku());
        }
    }

    private static Purchase readPurchase(String json) {
        if (json == null) {
            return null;
        }
        try {
            return new Purchase(json);
        } catch (JSONException e) {
            Log.w(TAG, "unreadable purchase data", e);
            return null;
        }
    }

    private static void finishPurchase(OnIabPurchaseFinishedListener listener, IabResult result,
                                       Purchase purchase) {
        if (listener != null) {
            listener.onIabPurchaseFinished(result, purchase);
        }
    }
}
