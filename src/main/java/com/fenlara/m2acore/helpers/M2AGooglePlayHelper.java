/*
 * Checks whether Google Play services are available to an activity and reacts to the result. A
 * recoverable problem gets the library's error dialog, and any other problem gets a toast and
 * finishes the activity. onActivityResult must be forwarded from the activity, so that cancelling
 * the recovery dialog also finishes it.
 */
package com.fenlara.m2acore.helpers;

import android.app.Activity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class M2AGooglePlayHelper {


    /**
     * Links the error dialog's result to onActivityResult, which ignores every other request code.
     */
    private final static int REQUEST_CODE_RECOVER_PLAY_SERVICES = 1001;

    public static boolean checkPlayServices(Activity act) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(act);
        boolean isOk = true;
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode))
                showErrorDialog(resultCode, act);
            else {
                M2AToastHelper.showToast(act, "This device is not supported.");
                act.finish();
            }
            // Returns false in both branches, including when the user can still fix services
            // through the dialog.
            isOk = false;
        }

        return isOk;
    }

    private static void showErrorDialog(int code, Activity act) {
        GooglePlayServicesUtil.getErrorDialog(code, act,REQUEST_CODE_RECOVER_PLAY_SERVICES).show();
    }

    public static void onActivityResult(int requestCode, int resultCode, Activity act) {
        switch (requestCode) {
            case REQUEST_CODE_RECOVER_PLAY_SERVICES:
                if (resultCode == Activity.RESULT_CANCELED) {
                    M2AToastHelper.showToast(act, "Google Play Services must be installed.");
                    act.finish();
                }
                return;
        }
    }


}
