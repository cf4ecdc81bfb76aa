/*
 * The game's main cocos2d-x activity, which also wires up the platform services. onCreate stores
 * itself in the static instance that InApps, FacebookWrapper and AdsAppLovinMax use as their
 * context. It then creates the billing and ads helpers, but only when the activity is its task's
 * root. Lifecycle calls are forwarded to the ads helper. On each resume the activity records a
 * foreground flag in preferences and asks Tenjin for deep-link data to report the install source.
 * Completed purchases arrive through onPurchased and are sent to Tenjin.
 */
package org.cocos2dx.cpp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.WindowManager;

import com.android.billingclient.api.Purchase;
import com.facebook.FacebookSdk;
import com.dradara.lastdaydefense.R;
import com.tenjin.android.Callback;
import com.tenjin.android.TenjinSDK;

import java.util.Map;

import org.cocos2dx.cpp.ads.AdsAppLovinMax;
import org.cocos2dx.lib.Cocos2dxActivity;

public class LastDayDefenseActivity extends Cocos2dxActivity {

    public static LastDayDefenseActivity instance;
    /**
     * Stays null if onCreate returns early or the InApps constructor throws; InApps.getSelf
     * returns this field.
     */
    public static InApps inapp;

    public static final String inappsLicenseKey = "YOUR_BASE64_LICENSE_KEY";
    public static final String tenjinApiKey = "YOUR_TENJIN_API_KEY";

    public static final String PREFS_NAME = "com.dradara.lastdaydefense";

    AdsAppLovinMax ads;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before any early return, so the static helpers see this activity even on the
        // skipped-setup path.
        LastDayDefenseActivity.instance = this;
        super.setEnableVirtualButton(false);
        super.onCreate(savedInstanceState);
        // When the activity is not the root of its task, inapp and ads stay null and the
        // keep-screen-on window flag is never added.
        if (!isTaskRoot()) {
            return;
        }

        try {
            inapp = new InApps(this, inappsLicenseKey);
            ads = new AdsAppLovinMax();

            FacebookSdk.setAutoLogAppEventsEnabled(false);

        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onDestroy() {
        // The null check covers the early-return path in onCreate, where ads is never created.
        if (ads != null) ads.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        saveAppInForegroundState(false);
        if (ads != null) ads.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {

        super.onResume();
        if (ads != null) ads.onResume();
        // The flag is written after the superclass and ads have resumed; onPause writes false
        // before either of them pauses.
        saveAppInForegroundState(true);

        // deeplink
        TenjinSDK tenjin = TenjinSDK.getInstance(this, LastDayDefenseActivity.tenjinApiKey);
        tenjin.connect();

        // This runs on every resume. Only the ad_network parameter is read; the install source is
        // set only when it is present, and it is marked organic when the value is exactly
        // "organic".
        tenjin.getDeeplink(new Callback() {
            @Override
            public void onSuccess(boolean isDeferred, boolean firstOpen, Map<String, String> params) {
                String ad_network_name = null;
                if (params.containsKey("ad_network")) {
                    ad_network_name = params.get("ad_network");
                }
                if (ad_network_name != null)
                    Utils.setInstallSource(ad_network_name, ad_network_name.equals("organic"), firstOpen);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        super.setKeepScreenOn(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * clear() removes every other key in the PREFS_NAME file, so after this call the file holds
     * only the foreground flag; apply() saves asynchronously.
     */
    protected void saveAppInForegroundState(boolean app_in_foreground_state) {
        SharedPreferences preferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.putBoolean(getString(R.string.app_in_foreground), app_in_foreground_state);
        editor.apply();
    }

    public static TenjinSDK getTenjinInstance() {
        return TenjinSDK.getInstance(LastDayDefenseActivity.instance, tenjinApiKey);
    }

    /**
     * Reports the purchase to Tenjin as a quantity of 1, together with the purchase's original
     * JSON and its signature.
     */
    public void onPurchased(Purchase purchase, String sku, Double price, String currency) {
        String purchaseData = purchase.getOriginalJson();
        String signature = purchase.getSignature();
        getTenjinInstance().transaction(sku, currency, 1, price, purchaseData, signature);
    }
}
