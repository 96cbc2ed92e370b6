/*
 * Stand-in for Crashlytics (Fabric), an analytics and crash-report service that no registry reachable here serves.
 * It only writes what the app reports to the device log under the tag "Crashlytics".
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void log(int priority, String tag, String message) {
        Log.println(priority, "Crashlytics", tag + ": " + message);
    }
}
