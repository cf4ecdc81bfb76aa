// Stand-in for Facebook's SDK: keeps the auto-logging switch.
package com.facebook;

public class FacebookSdk {
    public static boolean autoLogAppEventsEnabled = true;

    public static void setAutoLogAppEventsEnabled(boolean enabled) { autoLogAppEventsEnabled = enabled; }
}
