/*
 * Sends app events to the Facebook SDK logger, using LastDayDefenseActivity.instance as the
 * context, so both methods work only after the activity has stored its static instance.
 */
package org.cocos2dx.cpp;

import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

public class FacebookWrapper {

    public static void logEvent(String eventName) {
        Bundle parameters = new Bundle();
        AppEventsLogger logger = AppEventsLogger.newLogger(LastDayDefenseActivity.instance);
        logger.logEvent(eventName, parameters);
    }

    public static void logEventPurchase(String currency, float price) {
        Bundle parameters = new Bundle();
        parameters.putString("fb_currency", currency);
        parameters.putString("fb_content_type", "product");
        AppEventsLogger logger = AppEventsLogger.newLogger(LastDayDefenseActivity.instance);
        // The price goes in as the event's value to sum, while the currency code and a fixed
        // content type ride along as parameters.
        logger.logEvent("fb_mobile_purchase", price, parameters);
    }

}
