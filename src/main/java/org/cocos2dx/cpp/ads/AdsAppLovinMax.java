/*
 * Wraps AppLovin MAX interstitial and rewarded ads for native code, keeping all state in static
 * fields. init reads the ad unit ids from resources and starts the SDK. Only when the SDK reports
 * that it is initialized are both ads created, and each starts loading at once. Listener callbacks
 * forward events to native methods and reload each ad after it is hidden, and again 2 seconds
 * after a failed load. The isLoaded methods return false until the ads exist, while loadRewarded,
 * showRewarded and showInterstitial assume they already exist.
 */
package org.cocos2dx.cpp.ads;

import android.app.Activity;
import android.os.Handler;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.facebook.ads.AdSettings;
import com.dradara.lastdaydefense.R;

import java.util.concurrent.TimeUnit;

import org.cocos2dx.cpp.LastDayDefenseActivity;

public class AdsAppLovinMax {
    private static MaxInterstitialAd interstitialAd;
    private static MaxRewardedAd rewardedAd;
    /**
     * Set in init; used as the SDK context and to reach the UI thread.
     */
    private static Activity app;
    private static String interstitialAdUnit;
    private static String rewardedAdUnit;

    /**
     * Must run after the activity's onCreate, because it reads LastDayDefenseActivity.instance.
     */
    public static void init() {
        app = LastDayDefenseActivity.instance;

        interstitialAdUnit = LastDayDefenseActivity.instance.getString(R.string.applovin_interstitial);
        rewardedAdUnit = LastDayDefenseActivity.instance.getString(R.string.applovin_rewarded);

        AdSettings.addTestDevice("c9773a58-e684-4510-b6fa-38b9935a35a2");

        AppLovinSdk.getInstance(app).setMediationProvider("max");
        // The ad objects stay null until this callback fires.
        AppLovinSdk.initializeSdk( app, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration){
                createInterstitialAd();
                createRewardedAd();
            }
        });
    }

    private static void createInterstitialAd() {
        interstitialAd = new MaxInterstitialAd(interstitialAdUnit, app);
        interstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                onInterstitialStarted();
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                // Reloading after each dismissal gets the next interstitial ready.
                interstitialAd.loadAd();

            }

            @Override
            public void onAdClicked(MaxAd ad) {

            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                // Native code is told about every failure, including failures of the retries, and
                // the loop goes on every 2000 ms until a load succeeds.
                onInterstitialLoadedFailed();

                // Ad failed to load, retry after delay.
                long retryDelay = TimeUnit.SECONDS.toMillis(2);

                // new Handler() binds to the looper of the thread delivering this callback, and
                // the retry runs there.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        interstitialAd.loadAd();
                    }
                }, retryDelay);

            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {

            }
        });
        interstitialAd.loadAd();
    }

    private static void createRewardedAd() {
        rewardedAd = MaxRewardedAd.getInstance(rewardedAdUnit, app);
        rewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                onRewardedLoaded();
            }

            @Override
            public void onRewardedVideoStarted(MaxAd ad) {
                onRewardedOpened();
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                // Native code is told about the close before the next ad starts loading.
                onRewardedClosed();

                rewardedAd.loadAd();
            }

            @Override
            public void onAdClicked(MaxAd ad) {
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                onRewardedLoadedFailed();

                // Ad failed to load, retry after delay.
                long retryDelay = TimeUnit.SECONDS.toMillis(2);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rewardedAd.loadAd();
                    }
                }, retryDelay);

            }

            @Override
            public void onUserRewarded(MaxAd ad, MaxReward reward) {
                // Native code receives the reward only when the SDK reports one, separately from
                // the close.
                onRewardedReward();
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                // A failed display triggers an immediate reload without notifying native code.
                rewardedAd.loadAd();
            }

            @Override
            public void onRewardedVideoCompleted(MaxAd ad) {
            }
        });
        rewardedAd.loadAd();
    }

    /**
     * Returns false until the SDK has initialized and the rewarded ad exists.
     */
    public static boolean isRewardedLoaded() {
        if (rewardedAd != null)
            return rewardedAd.isReady();
        else
            return false;
    }

    public static boolean isInterstitialLoaded()
    {
        if (interstitialAd != null)
            return interstitialAd.isReady();
        else
            return false;
    }

    /**
     * Not null-checked, so calling it before the ad exists throws NullPointerException.
     */
    public static void loadRewarded() {
        rewardedAd.loadAd();
    }

    /**
     * The show is posted to the UI thread, and readiness is checked there when the runnable runs.
     */
    public static void showRewarded() {
        app.runOnUiThread(new Runnable() {
            public void run() {
                if (rewardedAd.isReady())
                    rewardedAd.showAd();
            }
        });

    }

    /**
     * Unlike showRewarded, this runs on the calling thread.
     */
    public static void showInterstitial() {
        if (interstitialAd.isReady())
            interstitialAd.showAd();
    }

    public static void debugView() {
        AppLovinSdk.getInstance(app).showMediationDebugger();
    }

    /**
     * Callbacks into native code; the listeners above call them.
     */
    private static native void onInterstitialStarted();
    private static native void onInterstitialLoadedFailed();

    private static native void onRewardedOpened();
    private static native void onRewardedReward();
    private static native void onRewardedClosed();
    private static native void onRewardedLoaded();
    private static native void onRewardedLoadedFailed();

    /**
     * These are empty hooks that the activity calls from its own lifecycle methods.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
