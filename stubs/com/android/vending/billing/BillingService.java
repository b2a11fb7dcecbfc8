// Stand-in for the Google Play billing service that IabHelper binds to: no store is reached and
// no money moves. It answers unpaid: billing is supported, nothing is owned, and a purchase ends
// as cancelled by the user. Only test code may set `paid`; then a purchase succeeds and the item
// is owned until consumed. Purchases carry no store signature.
package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class BillingService {

    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    /** Extras of a purchase result, as the store's purchase screen returns them. */
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";

    /** Set only by tests: purchases then succeed. No setting or key turns it on. */
    public static volatile boolean paid;

    /** Owned purchases (their JSON) by purchase token; the one app here owns them. */
    private static final Map<String, String> owned = new LinkedHashMap<>();

    private final String packageName;

    private BillingService(String packageName) {
        this.packageName = packageName;
    }

    public static BillingService bind(Context context) {
        return new BillingService(context.getPackageName());
    }

    public int isBillingSupported() {
        return RESULT_OK;
    }

    /** The JSON of each purchase this app owns. */
    public List<String> getPurchases() {
        synchronized (owned) {
            return new ArrayList<>(owned.values());
        }
    }

    /**
     * Buys one item and returns what the purchase screen would hand back: RESPONSE_CODE, and the
     * purchase data when it was paid.
     */
    public Intent buy(String sku) {
        Intent result = new Intent();
        if (!paid) {
            result.putExtra(RESPONSE_CODE, RESULT_USER_CANCELED);
            return result;
        }
        String token = UUID.randomUUID().toString();
        String json;
        try {
            json = new JSONObject()
                    .put("orderId", "standin." + token)
                    .put("packageName", packageName)
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseToken", token)
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        synchronized (owned) {
            owned.put(token, json);
        }
        result.putExtra(RESPONSE_CODE, RESULT_OK);
        result.putExtra(INAPP_PURCHASE_DATA, json);
        return result;
    }

    public int consume(String purchaseToken) {
        synchronized (owned) {
            return owned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
        }
    }
}
