package com.fenlara.lib.addons.trackers;

import android.app.Application;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.fenlara.m2acore.addons.M2AddonsConstants;
import com.fenlara.m2acore.addons.M2AddonsFactory;
import com.fenlara.m2acore.addons.models.json.AddonJson;
import com.fenlara.m2acore.addons.trackers.M2ATracker;
import com.fenlara.m2acore.helpers.M2ALog;

/**
 * Factory of all the M2ATracker. The instantiation of a tracker and its connection with the
 * Addons is done behind the sccenes.
 */
public class M2ATrackerFactory<A extends M2ATracker> extends M2AddonsFactory<M2ATracker> {
    private static final String TAG = M2ATrackerFactory.class.getName();

    /**
     * Gets the tracker involved in the right AddonJson following Factory pattern.
     *
     * @param application The application for some configuration purposes
     * @param addonJson   The Tracker's info for the adapter
     * @return The tracker ready to be used. Null if it couldn't be found
     */
    @Override
    @Nullable
    public A build(@NonNull Application application, @NonNull AddonJson addonJson) {
        M2ALog.d(TAG, "build");
        A res = null;
        try {
            // valueOf is case-sensitive. It throws for an unknown or null name, which the catch
            // below turns into a null result.
            M2AddonsConstants.TRACKER_NAMES tracker = M2AddonsConstants.TRACKER_NAMES.valueOf(addonJson.name);
            res = get(tracker);
            // getInstance returns a shared object, so building the same tracker again
            // re-initializes that same instance.
            if (res != null)
                res.initialize(application, addonJson);
        } catch (Exception e) {
            M2ALog.e(TAG, String.format("No tracker with this name: %s - %s", addonJson.name, Log.getStackTraceString(e)));
        }
        return res;
    }

    /**
     * It switch the trackerName given to be able to instantiate the proper M2ATracker type.
     *
     * @param tracker is an M2ATracker title to decide to return one or another AddonTracker
     * @return the matching tracker instance, or null if there is none.
     */
    @Nullable
    public A get(@NonNull M2AddonsConstants.TRACKER_NAMES tracker) {
        M2ALog.d(TAG, String.format("get: %s", tracker.name()));
        A res = null;
        // Each case returns the tracker's single shared instance. The cast to A is unchecked.
        switch (tracker) {
            case googleAnalytics:
                res = (A) AnalyticsTracker.getInstance();
                break;
            case localytics:
                res = (A) LocalyticsTracker.getInstance();
                break;
            case adjust:
                res = (A) AdjustTracker.getInstance();
                break;
            // Names with no tracker class give null.
            default:
                break;
        }
        return res;
    }
}
