/*
 * Holds one purchase parsed from the billing service's JSON purchase data, keeping the order id,
 * product id and the token that consuming needs.
 */
package com.lanvenor.android.util.payment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase, read from the purchase data (JSON) the billing service returns.
 */
public class Purchase {

    private final String orderId;
    private final String sku;
    private final String token;

    Purchase(String purchaseJson) throws JSONException {
        JSONObject json = new JSONObject(purchaseJson);
        // orderId may be absent, but productId and purchaseToken must exist, or a JSONException
        // reaches the caller.
        orderId = json.optString("orderId");
        sku = json.getString("productId");
        token = json.getString("purchaseToken");
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "Purchase " + sku + " (order " + orderId + ")";
    }
}
