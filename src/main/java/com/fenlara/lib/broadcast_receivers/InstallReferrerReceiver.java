/*
 * Handles a received broadcast by logging the call, then passing the broadcast's context and
 * intent to a new M2ATrackersBusiness through initializeReferrerReceiverWithAllTrackers, which
 * does all of the tracker work.
 */
package com.fenlara.lib.broadcast_receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenlara.lib.addons.trackers.M2ATrackersBusiness;
import com.fenlara.m2acore.helpers.M2ALog;

public class InstallReferrerReceiver extends BroadcastReceiver {

    private static final String TAG = InstallReferrerReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        M2ALog.d(TAG, "onReceive()");
        new M2ATrackersBusiness().initializeReferrerReceiverWithAllTrackers(context, intent);
    }

}
