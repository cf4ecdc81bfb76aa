// Stand-in for AppLovin MAX.
package com.applovin.sdk;

public interface AppLovinSdkConfiguration {}
