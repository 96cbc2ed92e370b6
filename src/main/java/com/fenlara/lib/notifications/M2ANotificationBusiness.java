/*
 * Shows a push notification's text in an alert whose Ok button closes the hosting activity.
 * showNotificationAlert reads the message from the extras under EXTRA_MESSAGE and shows nothing
 * when it is null or only whitespace. On click, the listener opens the splash screen first if the
 * app is not running, then finishes the activity.
 */
package com.fenlara.lib.notifications;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import com.fenlara.lib.M2aApp;
import com.fenlara.lib.R;
import com.fenlara.lib.SplashScreen;
import com.fenlara.m2acore.helpers.M2AAlertDialogHelper;
import com.fenlara.m2acore.helpers.M2ALog;

import java.lang.ref.WeakReference;

public class M2ANotificationBusiness {

    private static final String TAG  = M2ANotificationBusiness.class.getName();

    // The tag that specifies notification text content.
    public static final String EXTRA_MESSAGE = "com.fenlara.extra.message";

    private static class NootificationAlertMsgClickListener implements DialogInterface.OnClickListener {

        /**
         * The dialog keeps this listener, and the weak reference stops it from holding the
         * activity alive. If the activity has already been collected, a click does nothing.
         */
        WeakReference<FragmentActivity> activityReference = null;

        public NootificationAlertMsgClickListener(FragmentActivity activity) {
            activityReference = new WeakReference<FragmentActivity>(activity);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            M2ALog.i(TAG , "onClick");

            FragmentActivity activity = activityReference.get();
            if (activity != null) {
                if (!M2aApp.getInstance().isAppRunning()) {
                    Intent intent = new Intent(M2aApp.getInstance().getBaseContext(), SplashScreen.class);
                    activity.startActivity(intent);
                }
                activity.finish();
            }
        }
    }


    public static void showNotificationAlert(FragmentActivity activity , Bundle extras) {

        M2ALog.i(TAG , "showNotificationAlert");
        if(activity != null){
            // extras must not be null when activity is non-null, since getString is called on it
            // directly.
            String message = extras.getString(EXTRA_MESSAGE);
            if (message != null && !message.trim().isEmpty()) {
                AlertDialog.Builder alert = M2AAlertDialogHelper.getBuilder(activity , R.style.M2ADialogTheme);
                NootificationAlertMsgClickListener nootificationAlertClicker = new NootificationAlertMsgClickListener(activity);
                alert.setMessage(message)
                        .setPositiveButton("Ok", nootificationAlertClicker)
                        .show();
            }
        }
    }
}
