/*
 * Stand-in for Localytics, an analytics and push service that no registry reachable here serves.
 * It only writes what the app hands it to the device log under the tag "Localytics".
 */
package com.localytics.android;

import android.app.Application;
import android.util.Log;

import java.util.Map;

public class Localytics {
    static final String TAG = "Localytics";

    public static void autoIntegrate(Application application, String key) {
        Log.i(TAG, "autoIntegrate " + key);
    }

    public static void tagScreen(String screen) {
        Log.i(TAG, "tagScreen " + screen);
    }

    public static void tagEvent(String eventName, Map<String, String> attributes) {
        Log.i(TAG, "tagEvent " + eventName + " " + attributes);
    }

    public static void setPushRegistrationId(String registrationId) {
        Log.i(TAG, "setPushRegistrationId " + registrationId);
    }
}
