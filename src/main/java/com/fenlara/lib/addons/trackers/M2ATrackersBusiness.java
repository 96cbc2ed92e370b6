/*
 * Sends analytics events and screen views to tracker implementations looked up by tracker name
 * through M2ATrackerFactory. trackEvent handles a single tracker, and the list and all-tracker
 * variants loop over names and delegate to it, while trackScreen runs its own loop. Each lookup
 * builds a new factory, and a null result skips that tracker without any message. trackAppVersion
 * and the offline-map helpers build fixed events and send them to every constant of TRACKER_NAMES
 * in declaration order.
 */
package com.fenlara.lib.addons.trackers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.fenlara.lib.M2aApp;
import com.fenlara.lib.R;
import com.fenlara.m2acore.addons.M2AddonsConstants;
import com.fenlara.m2acore.addons.trackers.M2ATracker;
import com.fenlara.m2acore.helpers.M2ALog;

import java.util.Map;

public class M2ATrackersBusiness {

    private static final String TAG = M2ATrackersBusiness.class.getName();

    public void trackEvent(@NonNull final String event, @Nullable final String action, @Nullable final String label, @Nullable final String value, @Nullable final Map<String, String> attributes, @NonNull final M2AddonsConstants.TRACKER_NAMES tracker) {
        M2ALog.d(TAG, String.format("trackEvent: %s", event));
        // A new factory is created for every lookup; when it returns null for this name, the event
        // is dropped and only the debug line above is logged.
        M2ATracker m2ATracker = new M2ATrackerFactory<>().get(tracker);
        if (null != m2ATracker) {
            m2ATracker.trackEvent(event, action, label, value, attributes);
        }
    }


    public void trackEventWithTrackerList(@NonNull final String event, @Nullable final String action, @Nullable final String label, @Nullable final String value, @Nullable final Map<String, String> attributes, @NonNull final M2AddonsConstants.TRACKER_NAMES... trackerNameList) {
        M2ALog.d(TAG, String.format("trackEventForTrackerList: %s", event));

        // With no names passed, nothing is sent; a name repeated in the array sends the event once
        // per occurrence.
        if (trackerNameList.length > 0) {
            for (M2AddonsConstants.TRACKER_NAMES tracker : trackerNameList) {
                trackEvent(event, action, label, value, attributes, tracker);
            }
        }
    }

    public void trackEventWithAllTrackers(@NonNull final String event, @Nullable final String action, @Nullable final String label, @Nullable final String value, @Nullable final Map<String, String> attributes) {
        M2ALog.d(TAG, String.format("trackEventWithAllTrackers: %s", event));
        // values() returns every enum constant in declaration order, so trackers receive the event
        // in that order.
        M2AddonsConstants.TRACKER_NAMES[] trackerNames = M2AddonsConstants.TRACKER_NAMES.values();
        trackEventWithTrackerList(event, action, label, value, attributes, trackerNames);
    }

    public void trackScreen(@NonNull final String screen, @NonNull final M2AddonsConstants.TRACKER_NAMES... trackerNameList) {
        M2ALog.d(TAG, String.format("trackScreen: %s", screen));

        if (trackerNameList.length > 0) {
            for (M2AddonsConstants.TRACKER_NAMES tracker : trackerNameList) {
                // Same lookup rule as trackEvent: a null tracker is skipped, and only resolved
                // trackers produce the per-tracker log line.
                M2ATracker m2ATracker = new M2ATrackerFactory<>().get(tracker);
                if (null != m2ATracker) {
                    M2ALog.d(TAG, String.format("trackScreen: %s for tracker: %s", screen, tracker.name()));
                    m2ATracker.trackScreen(screen);
                }
            }
        }
    }

    public void trackScreenWithAllTrackers(final String screen) {
        trackScreen(screen, M2AddonsConstants.TRACKER_NAMES.values());
    }

    public void initializeReferrerReceiverWithAllTrackers(@NonNull Context context, @NonNull final Intent intent) {

        M2AddonsConstants.TRACKER_NAMES[] trackersNameList = M2AddonsConstants.TRACKER_NAMES.values();
        for (M2AddonsConstants.TRACKER_NAMES trackerNameItem : trackersNameList) {
            M2ATracker m2aTracker = new M2ATrackerFactory<>().get(trackerNameItem);

            if (null != m2aTracker) {
                // Every resolved tracker receives the same context and intent, in enum order.
                m2aTracker.initializeReferrerReceiver(context, intent);
            }
        }
    }

    public void trackAppVersion() {
        PackageInfo pInfo;
        M2aApp m2aApp = M2aApp.getInstance();

        try {
            // Flags 0 requests no extra package details; an unknown package throws
            // NameNotFoundException, which is caught below so that no event is sent.
            pInfo = m2aApp.getPackageManager().getPackageInfo(m2aApp.getPackageName(), 0);

            final String appName = m2aApp.getBaseContext().getString(R.string.app_name);
            final String version = pInfo.versionName;

            // For app name "A", package "p.q" and versionName "1.0", the action is "A with package
            // p.q", the label is "A" and the value is "app version 1.0", with no attributes.
            trackEventWithAllTrackers("APP tracking",
                    String.format("%s with package %s", appName, m2aApp.getPackageName()),
                    appName,
                    String.format("app version %s", version),
                    null
            );

        } catch (PackageManager.NameNotFoundException e) {
            M2ALog.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * The three offline-map events share the category "[offline_map]" and differ only by action,
     * label and value: start sends 1, no_download sends 0 and stop_download sends 2.
     */
    public void trackOfflineMapStartDownloadAction() {
        trackEventWithAllTrackers(
                "[offline_map]",
                "download",
                "start",
                String.valueOf(1),
                null
        );
    }

    public void trackOfflineMapNoDownloadAction() {
        trackEventWithAllTrackers(
                "[offline_map]",
                "no_download",
                "no",
                String.valueOf(0),
                null
        );
    }

    public void trackOfflineMapStopDownloadAction() {
        trackEventWithAllTrackers(
                "[offline_map]",
                "stop_download",
                "stop",
                String.valueOf(2),
                null
        );
    }
}
