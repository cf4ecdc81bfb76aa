/*
 * Bridges native game code and BillingWrapper for in-app purchases. Native code calls the static
 * request methods, which go through the shared billingWrapper. BillingWrapper answers through the
 * Listener methods here, which pass results back to native code; purchases are also reported to
 * the activity for Tenjin. The static fields are set only by the constructor, so an InApps must be
 * built (the activity does this in onCreate) before any request method is called; otherwise
 * billingWrapper is null.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;

public class InApps implements BillingWrapper.Listener {

    /**
     * Shared by every static entry point, and replaced each time an InApps is constructed.
     */
    private static BillingWrapper billingWrapper;

    /**
     * Registers this object as BillingWrapper's listener, so every billing callback below lands on
     * this object; it also resets the static products list to empty.
     */
    InApps(Activity activity, String licenseKey) {
        products = new ArrayList<String>();
        billingWrapper = new BillingWrapper();
        billingWrapper.initialize(activity, this);
    }

    private static List<String> subscribes = new ArrayList<String>();

    public static native void nativeResultDetails(boolean success, float price, String priceFormatted,
                                           String sku, String description, String title, String currencyCode);
    public static native void nativeResultDetailsFinished(boolean success);
    public static native void nativeResultPurchase(boolean success, String sku, int price, String orderId, String purchaseData, String signature, String purchaseToken);
    public static native void nativeResultPurchaseFailed(String mesage, int errorCode, String sku);
    public static native void nativeResultRestored(String orderId, String purchaseData);
    public static native void nativeResultRestoreFinished();

    private boolean waitPurchaseResult = false;

    /**
     * Filled by addProduct and read by requestDetails; static so that it can be reached without an
     * instance.
     */
    private static ArrayList<String> products;
    private String productId;
    /**
     * Returns an empty string when billingWrapper has no details for productId.
     */
    private String getCurrensy(String productId) {
        String productCurrency = "";
        SkuDetails product = billingWrapper.getSkuDetails(productId);
        if (product != null) {
            productCurrency = product.getPriceCurrencyCode();
        }
        return productCurrency;
    }

    /**
     * Truncates to whole units: 4,990,000 micros gives 4.99, cast to 4. Returns 0 when no details
     * are loaded.
     */
    private int getPrice(String productId) {
        int productPrice = 0;
        SkuDetails product = billingWrapper.getSkuDetails(productId);
        if (product != null) {
            productPrice = (int) (product.getPriceAmountMicros() / 1e6);
        }
        return productPrice;
    }
    /**
     * Starts the same owned-products load as requestRestoreProducts. The results come back through
     * onRestoreProduct and onRestoreProductsFinished, not through the return value, which is
     * always false.
     */
    public boolean requestRestoreProduct(String productId) {
        billingWrapper.loadOwnedProducts();
        return false;
    }

    @Override
    public void onGotDetails(SkuDetails product) {
        // Keeps the fractional price (4,990,000 micros gives 4.99f) next to the store's formatted
        // price string.
        nativeResultDetails(true, product.getPriceAmountMicros() / 1000000.0f, product.getPrice(),
                product.getSku(), product.getDescription(),product.getTitle(),product.getPriceCurrencyCode());
    }

    @Override
    public void onPurchaseError() {
        nativeResultPurchaseFailed("", 0, "");
    }
    @Override
    public void onPurchased(String productSku, Purchase purchase) {
        SkuDetails details = billingWrapper.getSkuDetails(productSku);

        nativeResultPurchase(true,
                details.getPriceCurrencyCode(),
                (int)(details.getPriceAmountMicros() / 1000000.0f),
                productSku,
                "",
                purchase.getSignature(),
                purchase.getPurchaseToken());

        String currensy = getCurrensy(productSku);
        int price = getPrice(productSku);

        // The price is widened to double after truncation, so a 4.99 product is reported as 4.0.
        LastDayDefenseActivity.instance.onPurchased(purchase, productSku, (double)price, currensy);
    }

    @Override
    public void onRestoreProduct(String orderId, String purchaseData) {
        nativeResultRestored(orderId, purchaseData);
    }

    @Override
    public void onRestoreProductsFinished() {
        nativeResultRestoreFinished();
    }

    public static void requestConsume(String productId) {
        billingWrapper.consume(productId);
    }
    public static void addProduct(String productId) {
        // Nothing checks for duplicates, so adding the same id twice stores it twice and requests
        // it twice.
        getSelf().products.add(productId);
    }
    static InApps getSelf() {
        return LastDayDefenseActivity.inapp;
    }

    private static void _requestDetails(ArrayList<String> products) {
        billingWrapper.loadProductDetails(products);
    }
    /**
     * On any exception from the load, the error is logged and the list is emptied, so the ids have
     * to be added again before the next request.
     */
    public static void requestDetails() {
        try {
            _requestDetails(products);
        }
       catch (Exception e) {
            Log.d("InApps", e.toString());
            products.clear();
        }
    }

    /**
     * The product id and the wait flag are stored on the activity's InApps even when
     * billingWrapper is null; in that case no purchase is started.
     */
    public static void requestPurchase(String productId) {
        getSelf().waitPurchaseResult = true;
        getSelf().productId = productId;
        if (billingWrapper != null) {
            billingWrapper.purchase(productId);
        }
    }

    public static void requestRestoreProducts() {
        billingWrapper.loadOwnedProducts();
    }
}
