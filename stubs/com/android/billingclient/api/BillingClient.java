// Stand-in for Play Billing. Tests fill the catalogue and may set paid; owned is what the store says is bought.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    public @interface BillingResponseCode { int OK = 0; int USER_CANCELED = 1; }
    public @interface SkuType { String INAPP = "inapp"; }

    public static final Map<String, SkuDetails> catalogue = new HashMap<>();
    public static final List<Purchase> owned = new ArrayList<>();
    public static boolean paid;
    private static int orders;
    private static final BillingResult OK = new BillingResult(BillingResponseCode.OK);

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) { return new Builder(); }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) { this.listener = listener; return this; }
        public Builder enablePendingPurchases() { return this; }
        public BillingClient build() { return new BillingClient(listener); }
    }

    /**
     * Answers at once with OK on the calling thread; the real client connects asynchronously and
     * can report failure.
     */
    public void startConnection(BillingClientStateListener stateListener) { stateListener.onBillingSetupFinished(OK); }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        detailsListener.onSkuDetailsResponse(OK, params.skus.stream().filter(catalogue::containsKey).map(catalogue::get).toList());
    }

    /**
     * Completes the purchase, or cancels it when paid is false, before returning and without any
     * purchase screen; the real client shows the Play purchase UI.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!paid) {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
            return OK;
        }
        int order = ++orders;
        try {
            owned.add(new Purchase(new JSONObject().put("orderId", "GPA.0000-" + order).put("productId",
                    params.skuDetails.getSku()).put("purchaseToken", "token-" + order).toString(), "signature-" + order));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        listener.onPurchasesUpdated(OK, List.of(owned.get(owned.size() - 1)));
        return OK;
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener purchasesListener) {
        purchasesListener.onQueryPurchasesResponse(OK, new ArrayList<>(owned));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        owned.removeIf(purchase -> purchase.getPurchaseToken().equals(params.purchaseToken));
        consumeListener.onConsumeResponse(OK, params.purchaseToken);
    }
}
