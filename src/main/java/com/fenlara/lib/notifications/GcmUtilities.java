package com.fenlara.lib.notifications;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.fenlara.lib.addons.trackers.LocalyticsTracker;
import com.fenlara.lib.addons.trackers.M2ATrackerFactory;
import com.fenlara.m2acore.addons.M2AddonsConstants;
import com.fenlara.m2acore.helpers.M2ALog;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

/**
 * Registers the app for push messages: gets a GCM registration token and hands it to Localytics, which sends the pushes.
 */
public class GcmUtilities {

    private static final String TAG = GcmUtilities.class.getSimpleName();

    /* the GCM sender (project number) allowed to push to the app: the sources hold none */
    private static final String GCM_SENDER_ID = "";

    /**
     * Gets the registration token off the main thread and registers it with the Localytics tracker.
     */
    public static void register(Context context) {
        // Only the application context is kept, so the task holds no activity while it runs.
        new RegisterTask(context.getApplicationContext()).execute();
    }

    /**
     * execute uses the serial executor, so registration waits behind other AsyncTasks started the
     * same way.
     */
    private static class RegisterTask extends AsyncTask<Void, Void, String> {
        private final Context context;

        RegisterTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(Void... params) {
            // Stays null when getToken fails, and onPostExecute then skips registration.
            String token = null;
            try {
                // getToken blocks on the network, so it must stay in doInBackground.
                token = InstanceID.getInstance(context).getToken(GCM_SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE);
                M2ALog.d(TAG, "GCM registration token: " + token);
            } catch (IOException e) {
                M2ALog.e(TAG, "GCM registration failed: " + Log.getStackTraceString(e));
            }
            return token;
        }

        @Override
        protected void onPostExecute(String token) {
            if (!TextUtils.isEmpty(token)) {
                // When the factory gives no Localytics tracker, the token is dropped.
                LocalyticsTracker localyticsTracker = new M2ATrackerFactory<LocalyticsTracker>().get(M2AddonsConstants.TRACKER_NAMES.localytics);
                if (localyticsTracker != null) {
                    localyticsTracker.registerPushRegistrationId(token);
                }
            }
        }
    }
}
