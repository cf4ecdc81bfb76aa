// Stand-in for Facebook Audience Network's settings.
package com.facebook.ads;

public class AdSettings {
    /**
     * Ignored here; the real call registers a test device.
     */
    public static void addTestDevice(String deviceHash) {
    }
}
