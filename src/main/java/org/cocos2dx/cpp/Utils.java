/*
 * Declares the native hook through which Java code passes the install source to the game.
 */
package org.cocos2dx.cpp;

public class Utils {

    /**
     * Native callback: the network an install came from, whether it is organic, and whether this is the first open.
     */
    public static native void setInstallSource(String network, boolean organic, boolean firstOpen);
}
