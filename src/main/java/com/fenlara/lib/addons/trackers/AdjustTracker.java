/*
 * Sends tracking to the Adjust SDK through one lazily created instance. initialize starts the SDK
 * in the production environment, events are tracked by name only, screen views are not sent, and
 * referrer broadcasts are passed on to Adjust's receiver. Each of these steps happens only while
 * the tracker is enabled.
 */
package com.fenlara.lib.addons.trackers;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustReferrerReceiver;
import com.fenlara.m2acore.addons.models.json.AddonJson;
import com.fenlara.m2acore.addons.trackers.M2ATracker;
import com.fenlara.m2acore.helpers.M2ALog;

import java.util.Map;

public class AdjustTracker extends M2ATracker {
    /* Constants */
    private static final String TAG = AdjustTracker.class.getName();
    /**
     * Created on the first getInstance call and reused after that, so every request for this
     * tracker gets the same object.
     */
    public static AdjustTracker instance = null;

    /**
     * Getter of AdjustTracker Instance.
     */
    protected static AdjustTracker getInstance() {
        M2ALog.d(TAG, String.format("getInstance() called with instance!=null: %s", (instance != null)));
        if (instance == null) {
            instance = new AdjustTracker();
        }
        return instance;
    }

    /**
     * Completes the initialization and, when a key is set and the tracker is enabled, starts the
     * Adjust SDK in the production environment.
     */
    @Override
    public void initialize(@NonNull Application context, @NonNull AddonJson addonJson) {
        M2ALog.d(TAG, "initialize()");
        super.initialize(context, addonJson);
        // An empty key skips starting the SDK, even when the tracker is enabled.
        if (!key.isEmpty() && isEnabled()) {
            String environment = "production";
            AdjustConfig adjustConfig = new AdjustConfig(context.getBaseContext(), key, environment);
            Adjust.onCreate(adjustConfig);
        }
    }

    @Override
    public void trackScreen(@NonNull String screen) {
    }

    @Override
    public void trackEvent(@NonNull String eventName, @Nullable String action, @Nullable String label, @Nullable String value, @Nullable Map<String, String> extraAttributes) {
        M2ALog.d(TAG, String.format("trackEvent(), isEnabled=%s", (isEnabled())));
        if (isEnabled()) {
            // Only eventName reaches Adjust; action, label, value and extraAttributes are ignored.
            AdjustEvent event = new AdjustEvent(eventName);
            Adjust.trackEvent(event);
        }
    }

    @Override
    public void initializeReferrerReceiver(Context context, Intent intent) {
        M2ALog.d(TAG, String.format("initializeReferrerReceiver(), isEnabled=%s", (isEnabled())));
        if (isEnabled()) {
            // Gives the referrer broadcast to Adjust's own receiver, but only while this tracker
            // is enabled.
            new AdjustReferrerReceiver().onReceive(context, intent);
        }
    }
}
