/*
 * Wraps Play Billing for one-time products. initialize builds a client that reports purchase
 * results back to this object, and it starts the connection. loadProductDetails caches each
 * product's details by SKU and passes them to the listener, and purchase launches the store flow
 * only for a SKU whose details are cached. Results from a purchase flow arrive in
 * onPurchasesUpdated. Both that method and loadOwnedProducts record each purchase under its SKUs,
 * and consume later looks a SKU up there to get the purchase token. initialize must run before any
 * other call, because every call uses the client and listener it sets.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingWrapper implements PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * Callbacks to the caller. onPurchaseError carries no detail, so a SKU without cached details
     * and a failed or cancelled flow look the same to it.
     */
    public interface Listener {
        void onGotDetails(SkuDetails product);
        void onPurchaseError();
        void onPurchased(String productSku, Purchase purchase);
        void onRestoreProduct(String orderId, String purchaseData);
        void onRestoreProductsFinished();
    }

    private BillingClient billingClient;
    private Activity activity;
    private Listener listener;
    /**
     * Filled only by loadProductDetails, and purchase refuses any SKU that is missing here.
     */
    private final Map<String, SkuDetails> details = new HashMap<>();
    /**
     * Holds the latest purchase per SKU. A later purchase or restore for the same SKU replaces the
     * earlier entry, and consume removes it.
     */
    private final Map<String, Purchase> purchases = new HashMap<>();

    public void initialize(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
        // setListener(this) routes purchase-flow results to onPurchasesUpdated, and
        // startConnection reports its outcome to onBillingSetupFinished.
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(this);
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        Log.d("BillingWrapper", "Billing setup finished: " + result.getResponseCode());
    }

    @Override
    public void onBillingServiceDisconnected() {
    }

    public SkuDetails getSkuDetails(String sku) {
        return details.get(sku);
    }

    public void loadProductDetails(ArrayList<String> products) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(products).setType(BillingClient.SkuType.INAPP).build();
        billingClient.querySkuDetailsAsync(params, (result, list) -> {
            // A null list stores nothing, and the listener is not called at all.
            if (list == null) {
                return;
            }
            for (SkuDetails product : list) {
                // SKUs the store does not return get no entry and no callback, so a later purchase
                // of one of them reports an error.
                details.put(product.getSku(), product);
                listener.onGotDetails(product);
            }
        });
    }

    public void purchase(String sku) {
        SkuDetails product = details.get(sku);
        // Without cached details there is nothing to build the flow from, so the error is reported
        // at once and no store UI is launched.
        if (product == null) {
            listener.onPurchaseError();
            return;
        }
        billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(product).build());
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> list) {
        // Any response code other than OK, including a user cancel, counts as an error, and so
        // does a null list; the code itself never reaches the listener.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || list == null) {
            listener.onPurchaseError();
            return;
        }
        for (Purchase purchase : list) {
            // A purchase that covers several SKUs is stored and reported once per SKU, each time
            // with the same Purchase object.
            for (String sku : purchase.getSkus()) {
                purchases.put(sku, purchase);
                listener.onPurchased(sku, purchase);
            }
        }
    }

    public void loadOwnedProducts() {
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (result, list) -> {
            // Unlike onPurchased, a restore is reported once per purchase rather than once per
            // SKU, and it passes the order id and the raw JSON.
            for (Purchase purchase : list) {
                for (String sku : purchase.getSkus()) {
                    purchases.put(sku, purchase);
                }
                listener.onRestoreProduct(purchase.getOrderId(), purchase.getOriginalJson());
            }
            // Sent after every owned purchase has been reported, and also when there are none.
            listener.onRestoreProductsFinished();
        });
    }

    public void consume(String sku) {
        // The entry is removed before the consume request is sent, so a second consume of the same
        // SKU does nothing. A SKU never seen in a purchase or a restore is ignored.
        Purchase purchase = purchases.remove(sku);
        if (purchase != null) {
            // The consume result and token are ignored.
            billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                    (result, token) -> { });
        }
    }
}
