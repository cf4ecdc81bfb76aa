// Stand-in for AppLovin MAX. Initialisation answers at once.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinSdk {
    public interface SdkInitializationListener { void onSdkInitialized(AppLovinSdkConfiguration configuration); }

    /**
     * Returns a new object on each call, unlike the real singleton.
     */
    public static AppLovinSdk getInstance(Context context) { return new AppLovinSdk(); }

    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        listener.onSdkInitialized(new AppLovinSdkConfiguration() {});
    }

    public void setMediationProvider(String provider) {
    }

    public void showMediationDebugger() { Log.i("AppLovinSdk", "showing the mediation debugger"); }
}
