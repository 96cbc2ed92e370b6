/*
 * Shows long-duration toasts on an activity; both methods display the message identically.
 */
package com.fenlara.m2acore.helpers;

import android.app.Activity;
import android.widget.Toast;

public class M2AToastHelper {

    public static void showToast(Activity caller, String msg) {
        // A null caller makes the call a silent no-op.
        if (caller != null) {
            Toast.makeText(caller, msg, Toast.LENGTH_LONG).show();
        }
    }

    public static void showWarningToast(Activity caller, String msg) {
        if (caller != null) {
            // TODO: attach semantic here
            Toast.makeText(caller, msg, Toast.LENGTH_LONG).show();
        }
    }
}
