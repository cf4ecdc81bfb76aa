/*
 * Robolectric tests that launch the game activity and drive its billing, ads, analytics, mail and
 * remote-config code against the stubbed SDKs. The nested shadow classes replace the game's
 * callback methods, and each one appends its name and arguments to the shared calls list through
 * record. Tests therefore assert on the exact order of callbacks, while SDK stubs that only log
 * are checked through ShadowLog. reset clears calls and every static piece of stub state before
 * each test, because those statics outlive a single test. launch must run before the InApps calls,
 * because it creates the activity and registers the products.
 */
package org.cocos2dx.cpp;

import static android.content.Intent.*;
import static android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.facebook.FacebookSdk;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.tenjin.android.TenjinSDK;

import org.cocos2dx.cpp.ads.AdsAppLovinMax;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    /**
     * Static so that the static shadow methods can append to it; reset empties it before every
     * test.
     */
    static final List<String> calls = new ArrayList<>();
    private LastDayDefenseActivity activity;

    @Before
    public void reset() throws Exception {
        calls.clear();
        // The billing, attribution, ad and config stubs keep their state in statics. Each is reset
        // here, otherwise purchases, attribution or failure flags from an earlier test would leak
        // in.
        BillingClient.owned.clear();
        BillingClient.paid = false;
        TenjinSDK.instance = null;
        TenjinSDK.attribution.clear();
        MaxInterstitialAd.noFill = false;
        FirebaseRemoteConfig.values.clear();
        FirebaseRemoteConfig.fetchFails = false;
        // The ad wrapper's cached ads are static too, and nulling them lets adsInitLoadsBoth start
        // with nothing loaded.
        ReflectionHelpers.setStaticField(AdsAppLovinMax.class, "interstitialAd", null);
        ReflectionHelpers.setStaticField(AdsAppLovinMax.class, "rewardedAd", null);
        // Every test starts with gems and coins in the store catalogue, each at 1990000 micros in
        // USD. org.json accepts the unquoted keys and values in these strings.
        for (String sku : List.of("gems", "coins")) {
            BillingClient.catalogue.put(sku, new SkuDetails("{productId: " + sku + ", price: '$1.99', title: T,"
                    + " description: D, price_amount_micros: 1990000, price_currency_code: USD}"));
        }
    }

    private ActivityController<LastDayDefenseActivity> launch() {
        // setup runs create, start and resume, so the activity is already resumed when launch
        // returns.
        var game = Robolectric.buildActivity(LastDayDefenseActivity.class).setup();
        activity = game.get();
        // unknown is registered but is absent from the catalogue, which is how the tests check
        // that products without store details are skipped.
        for (String sku : List.of("gems", "unknown", "coins")) {
            InApps.addProduct(sku);
        }
        return game;
    }

    /**
     * Messages captured by ShadowLog under the tag, in logging order.
     */
    private static List<String> logged(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).toList();
    }

    @Test
    public void launchThenPauseAndResume() {
        // Attribution is set before launch, so the first resume reports the organic source with
        // organic and firstOpen both true.
        TenjinSDK.attribution.put("ad_network", "organic");
        var game = launch();
        // The billing stub connects synchronously, so setup has already logged response code 0
        // (OK) by the time launch returns.
        assertEquals(List.of("Billing setup finished: 0"), logged("BillingWrapper"));
        assertTrue(LastDayDefenseActivity.inapp != null && !FacebookSdk.autoLogAppEventsEnabled);
        assertNotEquals(0, activity.getWindow().getAttributes().flags & FLAG_KEEP_SCREEN_ON);

        var prefs = activity.getSharedPreferences("com.dradara.lastdaydefense", 0);
        // The test expects this preference to be true after launch and false after pause.
        assertTrue(prefs.getBoolean("app_in_foreground", false));
        game.pause();
        assertFalse(prefs.getBoolean("app_in_foreground", true));
        // Changing attribution between resumes shows that the source is read again on each resume.
        // The second entry reports unityads with organic and firstOpen both false.
        TenjinSDK.attribution.put("ad_network", "unityads");
        game.resume();
        // With no attribution left, the final pause and resume must add no call, so calls holds
        // exactly two entries.
        TenjinSDK.attribution.clear();
        game.pause().resume();
        assertEquals(List.of("setInstallSource[organic, true, true]", "setInstallSource[unityads, false, false]"), calls);
        // A second instance that is not the task root must get through setup, pause and destroy
        // without throwing; nothing else is asserted.
        var duplicate = Robolectric.buildActivity(LastDayDefenseActivity.class);
        shadowOf(duplicate.get()).setIsTaskRoot(false);
        duplicate.setup().pause().destroy();
    }

    @Test
    public void detailsForKnownProductsOnly() {
        launch();
        // Details come back synchronously, so calls is complete here. unknown yields nothing, and
        // 1990000 micros arrives as the float 1.99.
        InApps.requestDetails();
        assertEquals(List.of("details[true, 1.99, $1.99, gems, D, T, USD]", "details[true, 1.99, $1.99, coins, D, T, USD]"),
                calls);
    }

    @Test
    public void purchaseFailsWithoutDetailsOrPaymentAndPaidReachesTenjin() {
        launch();
        // No details are loaded yet, so the wrapper reports an error, which reaches the native
        // side with an empty message, code 0 and an empty SKU.
        InApps.requestPurchase("gems");
        assertEquals(List.of("purchaseFailed[, 0, ]"), calls);
        InApps.requestDetails();
        calls.clear();
        // Details now exist but paid is still false, so the stub answers USER_CANCELED and a
        // second purchaseFailed is recorded before buy succeeds.
        InApps.requestPurchase("gems");
        Purchase gems = buy("gems").get(0);
        assertEquals(List.of("purchaseFailed[, 0, ]",
                "purchase[true, USD, 1, gems, , " + gems.getSignature() + ", " + gems.getPurchaseToken() + "]"), calls);
        // The completed purchase must also show up in the Tenjin stub's transaction log, with its
        // original JSON and signature.
        assertTrue(logged("TenjinSDK").contains("transaction gems USD 1 1.0 " + gems.getOriginalJson() + " " + gems.getSignature()));
    }

    @Test
    public void consumedPurchaseIsNoLongerRestored() {
        launch();
        InApps.requestDetails();
        // Buys both SKUs, so owned holds gems and then coins, and index 1 is the coins purchase.
        Purchase coins = buy("gems", "coins").get(1);
        // Consuming gems removes its token from the stub's owned list, so only coins comes back on
        // restore.
        InApps.requestConsume("gems");
        calls.clear();
        InApps.requestRestoreProducts();
        assertEquals(List.of(restored(coins), "restoreFinished[]"), calls);
    }

    @Test
    public void restoreListsOwnedPurchasesThenFinishes() {
        launch();
        InApps.requestRestoreProducts();
        // With nothing owned, a restore still reports that it has finished.
        assertEquals(List.of("restoreFinished[]"), calls);
        InApps.requestDetails();
        Purchase gems = buy("gems").get(0);
        calls.clear();
        // The per-SKU restore entry point must produce the same restored-then-finished sequence,
        // here for the one owned purchase.
        LastDayDefenseActivity.inapp.requestRestoreProduct("gems");
        assertEquals(List.of(restored(gems), "restoreFinished[]"), calls);
    }

    /**
     * Sets paid so that the stub completes each flow, then returns a copy of every purchase owned
     * so far, in purchase order. Details must already be loaded, otherwise the wrapper reports an
     * error and nothing is bought.
     */
    private static List<Purchase> buy(String... skus) {
        BillingClient.paid = true;
        for (String sku : skus) {
            InApps.requestPurchase(sku);
        }
        return List.copyOf(BillingClient.owned);
    }

    private static String restored(Purchase purchase) {
        return "restored[" + purchase.getOrderId() + ", " + purchase.getOriginalJson() + "]";
    }

    @Test
    public void adsInitLoadsBoth() {
        // Before init neither ad is loaded, which relies on reset having nulled the static ads.
        assertFalse(AdsAppLovinMax.isRewardedLoaded() || AdsAppLovinMax.isInterstitialLoaded());
        initAds();
        assertTrue(AdsAppLovinMax.isRewardedLoaded() && AdsAppLovinMax.isInterstitialLoaded());
        // Both loads succeed, yet only the rewarded load records a callback.
        assertEquals(List.of("rewardedLoaded[]"), calls);
    }

    @Test
    public void rewardedRewardsThenReloads() {
        initAds();
        // The stub shows the ad synchronously, recording opened, reward and closed. The reload
        // after closing adds the second rewardedLoaded, and the explicit loadRewarded adds the
        // third.
        AdsAppLovinMax.showRewarded();
        AdsAppLovinMax.loadRewarded();
        assertEquals(List.of("rewardedLoaded[]", "rewardedOpened[]", "rewardedReward[]", "rewardedClosed[]",
                "rewardedLoaded[]", "rewardedLoaded[]"), calls);
    }

    @Test
    public void interstitialStartsThenReloads() {
        initAds();
        AdsAppLovinMax.showInterstitial();
        // Showing records the start, and the interstitial must be loaded again once it has hidden.
        assertEquals(List.of("rewardedLoaded[]", "interstitialStarted[]"), calls);
        assertTrue(AdsAppLovinMax.isInterstitialLoaded());
    }

    @Test
    public void failedAdLoadsRetryAfterTwoSeconds() {
        // With noFill set, both loads fail during init.
        MaxInterstitialAd.noFill = true;
        initAds();
        assertEquals(List.of("interstitialLoadedFailed[]", "rewardedLoadedFailed[]"), calls);
        MaxInterstitialAd.noFill = false;
        // Retries are posted on the main looper. After 1999 ms neither ad has loaded; one more
        // millisecond reaches 2000 ms and runs both retries, which now fill because noFill was
        // cleared.
        ShadowLooper.idleMainLooper(1999, MILLISECONDS);
        assertFalse(AdsAppLovinMax.isInterstitialLoaded() || AdsAppLovinMax.isRewardedLoaded());
        ShadowLooper.idleMainLooper(1, MILLISECONDS);
        assertTrue(AdsAppLovinMax.isInterstitialLoaded() && AdsAppLovinMax.isRewardedLoaded());
    }

    @Test
    public void debugViewShowsMediationDebugger() {
        initAds();
        AdsAppLovinMax.debugView();
        assertTrue(logged("AppLovinSdk").contains("showing the mediation debugger"));
    }

    private void initAds() {
        launch();
        AdsAppLovinMax.init();
    }

    @Test
    public void appEventsReachLogger() {
        launch();
        FacebookWrapper.logEvent("level_start");
        FacebookWrapper.logEventPurchase("USD", 1.99f);
        // The float 1.99 widened to double does not print as 1.99, so the expected text converts
        // it the same way the logger receives it.
        assertEquals(List.of("level_start 0.0 Bundle[{}]", "fb_mobile_purchase " + (double) 1.99f
                + " Bundle[{fb_content_type=product, fb_currency=USD}]"), logged("AppEventsLogger"));
    }

    @Test
    public void mailChooserCarriesAttachmentFromProvider() {
        launch();
        // The file does not need to exist, because FileProvider only matches its canonical path
        // against the configured roots.
        File file = new File(activity.getFilesDir(), "logs/save.txt");
        Intent send = mail(file);
        // The expected stream URI is the provider authority, then the root name, then the path
        // below the files directory.
        assertEquals(List.of(ACTION_SEND, "a@b.c", "Subject", "Text", "content://com.dradara.lastdaydefense.provider/files/logs/save.txt"),
                List.of(send.getAction(), send.getStringArrayExtra(EXTRA_EMAIL)[0], send.getStringExtra(EXTRA_SUBJECT),
                        send.getStringExtra(EXTRA_TEXT), send.getParcelableExtra(EXTRA_STREAM, Uri.class).toString()));
        // With Gmail not installed, the inner intent targets no package, so any app can handle it.
        assertNull(send.getPackage());

        PackageInfo gmail = new PackageInfo();
        gmail.packageName = "com.google.android.gm";
        // Once the Gmail package is installed, the send intent is pinned to it.
        shadowOf(activity.getPackageManager()).installPackage(gmail);
        assertEquals(gmail.packageName, mail(file).getPackage());
        // The cache directory lies under no files-path root, so FileProvider throws, and the
        // exception reaches the caller.
        assertThrows(IllegalArgumentException.class, () -> mail(new File(activity.getCacheDir(), "save.txt")));
    }

    private Intent mail(File file) {
        SendMail.openGmailWithAttachment(activity, "a@b.c", "Subject", "Text", file);
        // The helper must start a chooser, and this returns the send intent wrapped inside it.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(EXTRA_INTENT, Intent.class);
    }

    @Test
    public void remoteConfigPassesEveryValueOrFails() {
        launch();
        // The stub task completes at once, so each value and then the finish are recorded during
        // the first request. With fetchFails set, the second request records only the failure.
        FirebaseRemoteConfig.values.put("difficulty", "hard");
        FirebaseRemoteConfig.values.put("gems", "5");
        FirebaseImpl.requestRemoteConfig();
        FirebaseRemoteConfig.fetchFails = true;
        FirebaseImpl.requestRemoteConfig();
        assertEquals(List.of("config[difficulty, hard]", "config[gems, 5]", "configFinished[]", "configFailed[]"), calls);
    }

    @Test
    public void crashKeyReachesCrashlytics() {
        launch();
        FirebaseImpl.add_crashlytics_key("level", "3");
        // Crashlytics keys are logged as key=value.
        assertEquals(List.of("level=3"), logged("FirebaseCrashlytics"));
    }

    /**
     * Formats the entry as the name plus Arrays.toString of the arguments. For example,
     * record("config", "gems", "5") adds config[gems, 5], and a call with no arguments adds
     * name[].
     */
    static void record(String name, Object... args) {
        calls.add(name + Arrays.toString(args));
    }

    @Implements(Utils.class)
    public static class ShadowUtils {
        @Implementation protected static void setInstallSource(String network, boolean organic, boolean firstOpen) {
            record("setInstallSource", network, organic, firstOpen);
        }
    }

    @Implements(InApps.class)
    public static class ShadowInApps {
        @Implementation
        protected static void nativeResultDetails(boolean success, float price, String priceFormatted, String sku,
                String description, String title, String currencyCode) {
            // The argument order here fixes the order inside the expected details strings.
            record("details", success, price, priceFormatted, sku, description, title, currencyCode);
        }

        @Implementation
        protected static void nativeResultPurchase(boolean success, String sku, int price, String orderId,
                String purchaseData, String signature, String purchaseToken) {
            record("purchase", success, sku, price, orderId, purchaseData, signature, purchaseToken);
        }

        @Implementation protected static void nativeResultPurchaseFailed(String message, int errorCode, String sku) {
            record("purchaseFailed", message, errorCode, sku);
        }

        @Implementation protected static void nativeResultRestored(String orderId, String purchaseData) {
            record("restored", orderId, purchaseData);
        }

        @Implementation protected static void nativeResultRestoreFinished() { record("restoreFinished"); }
    }

    @Implements(AdsAppLovinMax.class)
    public static class ShadowAds {
        @Implementation protected static void onInterstitialStarted() { record("interstitialStarted"); }
        @Implementation protected static void onInterstitialLoadedFailed() { record("interstitialLoadedFailed"); }
        @Implementation protected static void onRewardedOpened() { record("rewardedOpened"); }
        @Implementation protected static void onRewardedReward() { record("rewardedReward"); }
        @Implementation protected static void onRewardedClosed() { record("rewardedClosed"); }
        @Implementation protected static void onRewardedLoaded() { record("rewardedLoaded"); }
        @Implementation protected static void onRewardedLoadedFailed() { record("rewardedLoadedFailed"); }
    }

    @Implements(FirebaseImpl.class)
    public static class ShadowFirebaseImpl {
        @Implementation protected static void gotRemoteConfig(String key, String value) { record("config", key, value); }
        @Implementation protected static void gotRemoteConfigFinished() { record("configFinished"); }
        @Implementation protected static void gotRemoteConfigFailed() { record("configFailed"); }
    }
}
