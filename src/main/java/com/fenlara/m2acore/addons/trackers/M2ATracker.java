/*
 * Addon base for trackers. Subclasses supply referrer handling, event tracking and screen
 * tracking. isATracker checks a name against the TRACKER_NAMES enum in the same way that isAnAddon
 * checks ADDONS_NAMES.
 */
package com.fenlara.m2acore.addons.trackers;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fenlara.m2acore.addons.M2AddonsConstants;
import com.fenlara.m2acore.addons.models.M2Addon;
import com.fenlara.m2acore.helpers.M2ALog;

import java.util.Map;

public abstract class M2ATracker extends M2Addon {

    private final static String TAG = M2ATracker.class.getName();

    public static boolean isATracker(String addonName) {
        boolean res;
        try {
            // An unknown or null name makes valueOf throw, and the catch turns that into false
            // with a warning. Any match yields true.
            M2AddonsConstants.TRACKER_NAMES n = M2AddonsConstants.TRACKER_NAMES.valueOf(addonName);
            res = (n != null);
        } catch (Exception e) {
            res = false;
            M2ALog.w(TAG, String.format("%s is not a tracker", addonName));
        }
        M2ALog.d(TAG, String.format("isATracker(), the name: %s, is a tracker: %s", addonName, res));
        return res;
    }

    public abstract void initializeReferrerReceiver(Context context, Intent intent);
    /**
     * Only category is marked non-null. action, label, value and the extra map may each be null.
     */
    public abstract void trackEvent(@NonNull String category, @Nullable String action,  @Nullable String label,
                           @Nullable String value, @Nullable Map<String, String> values);
    public abstract void trackScreen(@NonNull String screenName);
}
