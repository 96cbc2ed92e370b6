/*
 * Forwards tracking to the Localytics SDK through one lazily created instance. initialize
 * auto-integrates Localytics with the application and the key. Screens, events, referral
 * broadcasts and push registration IDs are passed on only while the tracker is enabled. Events
 * carry action, label and value as attributes, together with any extra attributes.
 */
package com.fenlara.lib.addons.trackers;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.localytics.android.Localytics;
import com.localytics.android.ReferralReceiver;
import com.fenlara.m2acore.addons.models.json.AddonJson;
import com.fenlara.m2acore.addons.trackers.M2ATracker;
import com.fenlara.m2acore.helpers.M2ALog;

import java.util.HashMap;
import java.util.Map;

public class LocalyticsTracker extends M2ATracker {
    /* Constants */
    private static final String TAG = LocalyticsTracker.class.getName();
    /**
     * Created on the first getInstance call and reused after that; because the constructor is
     * private, getInstance is the way to obtain it.
     */
    public static LocalyticsTracker instance = null;

    /**
     * Default empty constructor.
     */
    private LocalyticsTracker() {
    }

    /**
     * Getter of LocalyticsTracker Instance.
     */
    protected static LocalyticsTracker getInstance() {
        M2ALog.d(TAG, String.format("getInstance() called with instance!=null: %s", (instance != null)));
        if (instance == null) {
            instance = new LocalyticsTracker();
        }
        return instance;
    }

    /**
     * Completes the initialization and, when enabled, integrates Localytics with the configured key.
     */
    @Override
    public void initialize(@NonNull Application context, @NonNull AddonJson addonJson) {
        M2ALog.d(TAG, "build()");
        super.initialize(context, addonJson);
        if (isEnabled()) {
            // Integrates using the Application object itself and the configured key; nothing is
            // started when the tracker is disabled.
            Localytics.autoIntegrate(context, key);
        }
    }

    @Override
    public void initializeReferrerReceiver(Context context, Intent intent) {
        M2ALog.d(TAG, String.format("initializeReferrerReceiver(), isEnabled=%s", (isEnabled())));
        if (isEnabled()) {
            // Gives the referral broadcast to Localytics' own receiver, so it only sees referral
            // data while this tracker is enabled.
            new ReferralReceiver().onReceive(context, intent);
        }
    }

    @Override
    public void trackScreen(@NonNull String screen) {
        M2ALog.d(TAG, String.format("trackScreen(), isEnabled=%s", (isEnabled())));
        if (isEnabled()) {
            // The screen name is tagged as given, with no blank check, unlike the event fields.
            Localytics.tagScreen(screen);
        }
    }

    @Override
    public void trackEvent(@NonNull String eventName, @Nullable String action, @Nullable String label, @Nullable String value, @Nullable Map<String, String> extraAttributes) {
        M2ALog.d(TAG, String.format("trackEvent(), isEnabled=%s", (isEnabled())));
        if (isEnabled()) {
            // A null or blank action, label or value is left out of the map. Example: action
            // "open", label " " and value "5" give {action=open, value=5}.
            Map<String, String> localyticsExtraAttributesMap = new HashMap<>();
            if (action != null && !action.trim().isEmpty()) {
                localyticsExtraAttributesMap.put("action", action);
            }
            if (label != null && !label.trim().isEmpty()) {
                localyticsExtraAttributesMap.put("label", label);
            }
            if (value != null && !value.trim().isEmpty()) {
                localyticsExtraAttributesMap.put("value", value);
            }

            // Extras are added last, so an extra named action, label or value replaces the one set
            // above. Example: action "open" with extras {action=tap} sends action=tap.
            if (extraAttributes != null && !extraAttributes.isEmpty())
                localyticsExtraAttributesMap.putAll(extraAttributes);

            Localytics.tagEvent(eventName, localyticsExtraAttributesMap);
        }
    }

    /**
     * Registers the push registration ID with Localytics, when enabled.
     *
     * @param registrationId the push registration ID to register
     */
    public void registerPushRegistrationId(String registrationId) {
        M2ALog.d(TAG, String.format("registerPushRegistrationId() with id: %s, for Localytics isEnabled: %s", registrationId, isEnabled()));
        if (isEnabled()) {
            Localytics.setPushRegistrationId(registrationId);
        }
    }

}
