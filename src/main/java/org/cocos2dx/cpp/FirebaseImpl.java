package org.cocos2dx.cpp;

public class FirebaseImpl {

    public static native void gotRemoteConfigFailed();

    /**
     * Native callbacks for remote config: key/value pairs, then a finished or failed signal.
     */
    public static native void gotRemoteConfig(String key, String value);
    public static native void gotRemoteConfigFinished();

    public static void requestRemoteConfig() {
    }

    private static void onGotRemoteConfig() {
    }

    public static void add_crashlytics_key(String key, String value) {
    }
}
