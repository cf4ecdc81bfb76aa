// Stand-in for Firebase Crashlytics: logs the keys it is given.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    /**
     * A new instance per call, unlike Firebase.
     */
    public static FirebaseCrashlytics getInstance() { return new FirebaseCrashlytics(); }

    public void setCustomKey(String key, String value) { Log.i("FirebaseCrashlytics", key + "=" + value); }
}
