// Stand-in for Play Billing.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.json = new JSONObject(originalJson);
    }

    public String getOriginalJson() { return originalJson; }
    public String getSignature() { return signature; }
    public String getOrderId() { return json.optString("orderId"); }
    public String getPurchaseToken() { return json.optString("purchaseToken"); }
    /**
     * Always returns one SKU, read from productId; the real Purchase also reads a productIds
     * array.
     */
    public ArrayList<String> getSkus() { return new ArrayList<>(List.of(json.optString("productId"))); }
}
