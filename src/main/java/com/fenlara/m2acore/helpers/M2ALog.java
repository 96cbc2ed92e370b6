/*
 * Logging front end with one method per level. Each writes to Android's Log and, when the
 * DeployGate SDK is available and initialized, the error, warning, info and debug levels also send
 * the message there. Only errors and warnings also go to the Crashlytics log, and verbose goes to
 * Log alone. A null tag becomes an empty string.
 */
package com.fenlara.m2acore.helpers;

import android.support.annotation.Nullable;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.deploygate.sdk.DeployGate;

public class M2ALog {
    public static void e(@Nullable String tag, String message) {

        if (tag == null) tag = "";

        if (DeployGate.isDeployGateAvaliable() && DeployGate.isInitialized()) {
            DeployGate.logError(message);
        }

        Crashlytics.log(Log.ERROR, tag, message);
        Log.e(tag, message);
    }

    public static void w(@Nullable String tag, String message) {

        if (tag == null) tag = "";

        if (DeployGate.isDeployGateAvaliable() && DeployGate.isInitialized()) {
            DeployGate.logWarn(message);
        }

        Crashlytics.log(Log.WARN, tag, message);
        Log.w(tag, message);
    }


    public static void v(@Nullable String tag, String message) {
        if (tag == null) tag = "";
        Log.v(tag, message);
    }

    public static void i(@Nullable String tag, String message) {
        if (tag == null) tag = "";

        if (DeployGate.isDeployGateAvaliable() && DeployGate.isInitialized()) {
            DeployGate.logInfo(message);
        }

        Log.i(tag, message);
    }

    public static void d(@Nullable String tag, String message) {

        // Debug forwards to DeployGate before it replaces a null tag. Only the message is sent
        // there, so this order does not change what is logged.
        if (DeployGate.isDeployGateAvaliable() && DeployGate.isInitialized()) {
            DeployGate.logDebug(message);
        }

        if (tag == null) tag = "";
        Log.d(tag, message);
    }
}
