// Stand-in for Tenjin's SDK: logs transactions; getDeeplink answers with the attribution held here.
package com.tenjin.android;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class TenjinSDK {
    public static final Map<String, String> attribution = new HashMap<>(Map.of("ad_network", "organic"));
    public static TenjinSDK instance;
    private boolean firstSession = true;

    public static TenjinSDK getInstance(Context context, String apiKey) {
        return instance != null ? instance : (instance = new TenjinSDK());
    }

    /**
     * Does nothing here, unlike Tenjin, whose connect reports the session.
     */
    public void connect() {
    }

    public void transaction(String productId, String currencyCode, int quantity, double unitPrice, String purchaseData,
                            String dataSignature) {
        Log.i("TenjinSDK", "transaction " + productId + " " + currencyCode + " " + quantity + " " + unitPrice + " "
                + purchaseData + " " + dataSignature);
    }

    public void getDeeplink(Callback callback) {
        callback.onSuccess(false, firstSession, new HashMap<>(attribution));
        firstSession = false;
    }
}
