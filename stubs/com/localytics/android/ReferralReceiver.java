/*
 * Stand-in for Localytics' install-referrer receiver (Localytics is an analytics service that no registry reachable here serves).
 * It only writes the referrer it receives to the device log under the tag "Localytics".
 */
package com.localytics.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ReferralReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(Localytics.TAG, "referrer " + intent.getStringExtra("referrer"));
    }
}
