// Stand-in for AppLovin MAX: a load fills unless a test sets noFill; showing displays, then hides.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

public class MaxInterstitialAd {
    public static boolean noFill;
    final MaxAd ad = new MaxAd() {};
    final String adUnitId;
    MaxAdListener listener;
    private boolean ready;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) { this.listener = listener; }

    public boolean isReady() { return ready; }

    /**
     * Calls back at once; the real MAX ad loads asynchronously.
     */
    public void loadAd() {
        ready = !noFill;
        if (ready) listener.onAdLoaded(ad);
        else listener.onAdLoadFailed(adUnitId, new MaxError() {});
    }

    public void showAd() {
        if (!ready) return;
        ready = false;
        listener.onAdDisplayed(ad);
        shown();
        listener.onAdHidden(ad);
    }

    void shown() {
    }
}
