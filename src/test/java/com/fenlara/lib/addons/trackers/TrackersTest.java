/*
 * Checks which analytics trackers the app turns on from addons.json and what each receives. Google
 * Analytics hits are caught by a shadow of Tracker into gaHits, Adjust's log lines by a proxy
 * logger into adjustLog, and Localytics and Facebook output is read back from ShadowLog by tag.
 * The first test drives the app through a category screen, the map's augmented-reality event and
 * an install-referrer broadcast; the second builds the tracker list from a custom JSON and checks
 * that dropped trackers receive none of the same traffic. Both static lists are cleared before
 * each test.
 */
package com.fenlara.lib.addons.trackers;

import android.Manifest;
import android.content.Intent;
import android.os.AsyncTask;

import com.adjust.sdk.AdjustFactory;
import com.adjust.sdk.ILogger;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.fenlara.lib.AppTestCase;
import com.fenlara.lib.MainActivity;
import com.fenlara.lib.addons.adapters.M2AddonsAdapter;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.notifications.GcmUtilities;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.m2acore.addons.adapters.AddonsJsonAdapter;
import com.fenlara.m2acore.addons.models.M2Addon;
import com.google.android.gms.analytics.Tracker;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Which trackers addons.json enables, and what reaches each: Localytics' stand-in logs it, Google Analytics' hits are
 * kept here instead of being sent, Adjust reports through its logger.
 */
@Config(shadows = TrackersTest.ShadowGaTracker.class)
public class TrackersTest extends AppTestCase {
    /**
     * Static so the shadow, which Robolectric creates itself, can reach it; synchronized so
     * additions from any thread and reads from idleUntil conditions do not interleave.
     */
    static final List<Map<String, String>> gaHits = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    static final List<String> adjustLog = Collections.synchronizedList(new ArrayList<String>());
    /**
     * A dynamic proxy stands in for Adjust's ILogger: only calls whose arguments are a format
     * string followed by an Object[] are kept, formatted with String.format, so a call ("a %s",
     * {"b"}) is stored as "a b". Every call returns null.
     */
    static final ILogger ADJUST_LOGGER = (ILogger) Proxy.newProxyInstance(ILogger.class.getClassLoader(), new Class[]{ILogger.class},
            (proxy, method, args) -> {
                if (args != null && args.length == 2 && args[1] instanceof Object[]) {
                    adjustLog.add(String.format((String) args[0], (Object[]) args[1]));
                }
                return null;
            });

    /** Keeps each hit, with the screen name the tracker holds, where Google Analytics would send it. */
    @Implements(Tracker.class)
    public static class ShadowGaTracker {
        /**
         * Robolectric injects the Tracker this shadow replaces, so send can read the screen name
         * set on it.
         */
        @RealObject
        Tracker tracker;

        @Implementation
        public void send(Map<String, String> hit) {
            // The hit is copied so the kept entry does not change with the map the caller passed,
            // and "&cd" is taken from the tracker because a hit may not carry the screen name
            // itself.
            Map<String, String> kept = new HashMap<>(hit);
            kept.put("&cd", tracker.get("&cd"));
            gaHits.add(kept);
        }
    }

    @Before
    public void recordTrackers() {
        // normal permissions: a device grants them at install
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // The lists are static and outlive a test, so entries from an earlier test would otherwise
        // satisfy this test's checks.
        gaHits.clear();
        adjustLog.clear();
        AdjustFactory.setLogger(ADJUST_LOGGER);
    }

    /**
     * Collects, in log order, the messages logged under the "Localytics" tag.
     */
    private static List<String> localytics() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Localytics")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * The lock is held while iterating, as a synchronized list requires; a hit lacking the key
     * gives null and never matches, and value must not be null.
     */
    private static boolean gaReceived(String key, String value) {
        synchronized (gaHits) {
            for (Map<String, String> hit : gaHits) {
                if (value.equals(hit.get(key))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * An install-referrer broadcast aimed at the app's package; the referrer is URL-encoded, so
     * receivers that decode it log "utm_source=lake" and those that pass it on keep "%3D".
     */
    private static Intent installReferrer() {
        return new Intent("com.android.vending.INSTALL_REFERRER").setPackage("com.fenlara.lib").putExtra("referrer", "utm_source%3Dlake");
    }

    @Test
    public void theTrackersOfAddonsJsonReceiveScreensEventsAndTheInstallReferrer() throws Exception {
        // With debug and APP_EVENTS logging on, the Facebook SDK writes each app event to the log,
        // where the loop below finds it.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        importContent();
        assertTrue(localytics().contains("autoIntegrate sample"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.showGenericItem(DataAdapter.getInstance(app).getCategory("sights"));
        // Waits for the Google Analytics screen hit; the Localytics and Facebook checks after it
        // rely on the same screen having been shown.
        idleUntil(() -> gaReceived("&cd", "[Category] Sights (sights)"));
        assertTrue(localytics().contains("tagScreen [Category] Sights (sights)"));
        boolean facebook = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FacebookSDK.AppEvents")) {
            // Any one log line naming the open-category event together with "Sights" is enough.
            facebook |= item.msg.contains("\"_eventName\":\"FBAppEventOpenCategory\"") && item.msg.contains("Sights");
        }
        assertTrue(facebook);

        // the map's augmented-reality button
        ArrayList<BaseItem> pois = new ArrayList<>();
        pois.add(DataAdapter.getInstance(app).getItem("villamelzi"));
        main.showWikitudeMap(new BaseItemList(pois));
        // The event's category and action arrive as GA's "&ec" and "&ea" keys; Adjust receives it
        // too, which its rejection of "[map]" as an event token shows.
        idleUntil(() -> gaReceived("&ec", "[map]"));
        assertTrue(gaReceived("&ea", "AugmentedReality"));
        assertTrue(localytics().contains("tagEvent [map] {action=AugmentedReality, label=enable, value=1}"));
        assertTrue(adjustLog.contains("Malformed Event Token '[map]'"));

        app.sendBroadcast(installReferrer());
        // Adjust logs the decoded referrer, while Localytics and the campaign service below get it
        // still encoded.
        idleUntil(() -> adjustLog.contains("Referrer to parse (utm_source=lake)"));
        assertTrue(localytics().contains("referrer utm_source%3Dlake"));
        Intent campaign = shadowOf(app).getNextStartedService();
        assertEquals("com.google.android.gms.analytics.CampaignTrackingService", campaign.getComponent().getClassName());
        assertEquals("utm_source%3Dlake", campaign.getStringExtra("referrer"));
        // resolveService finds the campaign service only if the manifest declares it, so this
        // checks the declaration and not just the started intent.
        assertNotNull(app.getPackageManager().resolveService(campaign, 0));
    }

    @Test
    public void onlyTrackersNamedForAndroidOrAnyPlatformAreOnAndNothingReachesTheOthers() throws Exception {
        // Four trackers on four platform values: IOS, WINDOWS, ANDROID and any.
        String json = "[{\"name\": \"googleAnalytics\", \"platform\": \"IOS\", \"key\": \"UA-1\"},"
                + " {\"name\": \"localytics\", \"platform\": \"WINDOWS\", \"key\": \"k\"},"
                + " {\"name\": \"flurry\", \"platform\": \"ANDROID\", \"key\": \"f\"},"
                + " {\"name\": \"adjust\", \"platform\": \"any\", \"key\": \"abcdefabcdef\"}]";
        List<M2Addon> addons = new M2AddonsAdapter().adaptAddonsJsonObListToM2AddonList(app, new AddonsJsonAdapter().adaptListFromJson(json));
        // Of these four entries only adjust, with platform "any", comes out of the adapters.
        assertEquals(1, addons.size());
        assertEquals("adjust", addons.get(0).name);

        // The trackers are driven directly rather than through screens, so the checks below depend
        // only on which trackers are on.
        M2ATrackersBusiness trackers = new M2ATrackersBusiness();
        trackers.trackScreenWithAllTrackers("[Category] Sights (sights)");
        trackers.trackEventWithAllTrackers("[map]", "AugmentedReality", "enable", "1", null);
        app.sendBroadcast(installReferrer());
        GcmUtilities.register(app);
        // a task run after the registration on the same serial executor: its result comes after the registration's
        final boolean[] registered = {false};
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                registered[0] = true;
            }
        }.execute();
        // Waiting for both the marker task and Adjust's referrer line ensures the registration and
        // the broadcast have been handled before the negative checks.
        idleUntil(() -> registered[0] && adjustLog.contains("Referrer to parse (utm_source=lake)"));

        assertTrue(adjustLog.contains("Malformed Event Token '[map]'"));
        // GA and Localytics were dropped, so nothing may reach them; an empty result here is only
        // meaningful after the wait above.
        assertTrue(gaHits.isEmpty());
        assertNull(shadowOf(app).getNextStartedService());
        // no screen, event, referrer nor push token reached Localytics
        assertEquals(new ArrayList<String>(), localytics());
    }
}
