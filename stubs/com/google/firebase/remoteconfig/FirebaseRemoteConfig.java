// Stand-in for Firebase Remote Config: values and a fetch failure are set by tests.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.util.Set;
import java.util.TreeMap;

public class FirebaseRemoteConfig {
    public static final TreeMap<String, String> values = new TreeMap<>();
    public static boolean fetchFails;

    /**
     * Returns a new object on every call, unlike Firebase, which returns one shared instance.
     */
    public static FirebaseRemoteConfig getInstance() { return new FirebaseRemoteConfig(); }

    public Task<Boolean> fetchAndActivate() { return new Task<>(!fetchFails); }

    public Set<String> getKeysByPrefix(String prefix) { return values.subMap(prefix, prefix + Character.MAX_VALUE).keySet(); }

    public String getString(String key) { return values.getOrDefault(key, ""); }
}
