/*
 * Fetches Firebase Remote Config and hands the result to native code, and also sets custom
 * Crashlytics keys. The fetch runs asynchronously, so requestRemoteConfig returns before any
 * result arrives. On success the native side receives one gotRemoteConfig call per key and then a
 * single gotRemoteConfigFinished. On failure it receives only gotRemoteConfigFailed.
 */
package org.cocos2dx.cpp;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class FirebaseImpl {

    public static native void gotRemoteConfigFailed();

    public static native void gotRemoteConfig(String key, String value);
    public static native void gotRemoteConfigFinished();

    public static void requestRemoteConfig() {
        FirebaseRemoteConfig.getInstance().fetchAndActivate().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                onGotRemoteConfig();
            } else {
                gotRemoteConfigFailed();
            }
        });
    }

    /**
     * Reads the values that fetchAndActivate has just made active, sending every value as a string
     * whatever its stored type.
     */
    private static void onGotRemoteConfig() {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        for (String key : config.getKeysByPrefix("")) {
            gotRemoteConfig(key, config.getString(key));
        }
        gotRemoteConfigFinished();
    }

    public static void add_crashlytics_key(String key, String value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }
}
