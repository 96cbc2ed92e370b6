package com.fenlara.lib.addons.trackers;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.fenlara.m2acore.addons.models.json.AddonJson;
import com.fenlara.m2acore.addons.trackers.M2ATracker;
import com.fenlara.m2acore.helpers.M2ALog;

import java.util.Map;

/**
 * Wrapper around a Google Analytics Tracker. Only one instance is used, obtained through
 * getInstance.
 */
public class AnalyticsTracker extends M2ATracker {
    /* Constants */
    private static final String TAG = AnalyticsTracker.class.getName();
    /**
     * Created lazily by getInstance. The private constructor leaves that as the only way to obtain
     * it.
     */
    private static AnalyticsTracker instance = null;

    /**
     * It is a wrapper of an instance of Google Analytics Tracker.
     * The Google Analytics library uses 2 different objects to be able to work properly: a Tracker
     * which is able to send events and a Builder of this to be able to create it properly.
     */
    protected Tracker mGaTracker = null;

    /**
     * Default empty constructor.
     */
    private AnalyticsTracker() {
    }

    /**
     * Getter of AnalyticsTracker Instance.
     */
    protected static AnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    /**
     * Completes the initialization and, when enabled, creates the Google Analytics Tracker for the
     * configured key with automatic activity tracking.
     */
    @Override
    public void initialize(@NonNull Application context, @NonNull AddonJson addonJson) {
        super.initialize(context, addonJson);
        if (isEnabled()) {
            // The key is used as the tracking ID. mGaTracker stays null when disabled, so every
            // use of it below sits behind the same isEnabled check.
            mGaTracker = GoogleAnalytics.getInstance(context.getBaseContext()).newTracker(this.key);
            mGaTracker.enableAutoActivityTracking(true);
        }
    }

    /**
     * Sets the screen name on the tracker and sends a screen view hit, when enabled.
     *
     * @param screen, the screen name to report.
     */
    @Override
    public void trackScreen(@NonNull String screen) {
        M2ALog.d(TAG, String.format("trackScreen() called with: screenName = [%s], is enabled: %s", screen, isEnabled()));
        if (isEnabled()) {
            // Set screen name.
            mGaTracker.setScreenName(screen);
            // Send a screen view.
            mGaTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    /**
     * Builds an event with the given data and sends it through the tracker, when enabled.
     */
    @Override
    public void trackEvent(@NonNull String eventName, @Nullable String action, @Nullable String label, @Nullable String value, @Nullable Map<String, String> extraAttributes) {
        M2ALog.d(TAG, String.format("trackEvent() for event: %s, is enabled: %s", eventName, isEnabled()));
        if (isEnabled()) {
            Map<String, String> eventMap = buildEventMap(eventName, action, label, value, extraAttributes);
            mGaTracker.send(eventMap);
        }
    }

    /**
     * It returns a map wich represents the data of an event properly given using a EventBuilder type
     * object to be able to convert it into a a valid GA event.
     *
     * @param eventName is the name of the new event to be created, setting the category data.
     * @param action, the action label field.
     * @param label, the label label field.
     * @param value, the value of the event. It has to be a long, totally numeric value
     * @return a map with all the data of new event formatted with EventBuilder from Google Analytics.
     */
    protected Map<String, String> buildEventMap(@NonNull String eventName, @Nullable String action, @Nullable String label, @Nullable String value, @Nullable Map<String, String> extraAttributes) {
        //noinspection deprecation
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
        // The event name becomes the category, not the action.
        eventBuilder.setCategory(eventName);

        // Blank action and label values are left unset rather than sent empty.
        if (action != null && !action.trim().isEmpty())
            eventBuilder.setAction(action);
        if (label != null && !label.trim().isEmpty())
            eventBuilder.setLabel(label);
        if (value != null && !value.trim().isEmpty()) {
            try {
                // Only a whole number parses. For example, "42" sets 42, while "4.5" or "abc" is
                // logged and the event is sent without a value.
                eventBuilder.setValue(Long.valueOf(value));
            } catch (NumberFormatException e) {
                M2ALog.e(TAG, Log.getStackTraceString(e));
            }
        }
        if (extraAttributes != null && !extraAttributes.isEmpty()) {
            // Applied after the named fields. An entry with the same key as one of them replaces
            // it.
            eventBuilder.setAll(extraAttributes);
        }
        return eventBuilder.build();
    }

    @Override
    public void initializeReferrerReceiver(Context context, Intent intent) {
        if (isEnabled()) {
            // Forwards the referrer broadcast to the Google Analytics campaign receiver, only when
            // enabled.
            new CampaignTrackingReceiver().onReceive(context, intent);
        }
    }
}
