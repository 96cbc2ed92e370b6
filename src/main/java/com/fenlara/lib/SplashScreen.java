/*
 * Runs the launch screen. Unless the launching intent carries a notification message, it shows a
 * progress layout, loads add-ons from addons.json and checks the initial permissions. Once they
 * are granted, launchApp sets the static appInitializing guard, checks the build expiry, requests
 * a location fix and starts ConfigurationProcess, which reports progress through the shared
 * ConfigurationProgressUpdateDelegate. The completion callback applies the stored content language
 * and calls GcmUtilities.register. closeSplash then holds the screen until three seconds have
 * passed, opens MainActivity and clears the guard. The lifecycle methods pair the Google Analytics
 * start/stop calls and the Facebook activate/deactivate calls.
 */
package com.fenlara.lib;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.fenlara.lib.addons.adapters.M2AddonsAdapter;
import com.fenlara.lib.addons.trackers.M2AddonsBusiness;
import com.fenlara.lib.notifications.GcmUtilities;
import com.fenlara.lib.notifications.M2ANotificationBusiness;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.tasks.ConfigurationProcess;
import com.fenlara.lib.util.Log;
import com.fenlara.lib.widget.ConfigurationProgressUpdateDelegate;
import com.fenlara.m2acore.addons.adapters.AddonsJsonAdapter;
import com.fenlara.m2acore.helpers.LocationHelper;
import com.fenlara.m2acore.helpers.M2AAlertDialogHelper;
import com.fenlara.m2acore.helpers.PermissionHelper;

import java.util.Date;

public class SplashScreen extends AppCompatActivity implements PermissionHelper.ActionAfterCheckingPermissionCallback, ConfigurationProcess.ConfigurationProcessCompleteCallback {
    /**
     * Minimum time, in milliseconds, that the splash stays visible, counted from startTime;
     * closeSplash sleeps for whatever is left.
     */
    private static final long SPLASH_MIN_DELAY = 3000;
    private static final String TAG = SplashScreen.class.getName();

    private ConfigurationProgressUpdateDelegate configurationProgressUpdateDelegate;

    /**
     * Static, so it outlives a recreated activity. While it is true, a new onCreate skips add-on
     * setup and the permission check, so the startup sequence cannot begin twice. launchApp sets
     * it and closeSplash clears it.
     */
    public static Boolean appInitializing = false;
    public ProgressBar progress;
    /**
     * Used by both the permission-denied dialog and the expiry dialog; pressing Ok closes the
     * splash without ever opening MainActivity.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Log.d(TAG, "Exiting...");
            finish();
        }
    };
    /**
     * Set when the instance is constructed, so the minimum delay counts from activity creation
     * rather than from the permission grant.
     */
    private long startTime = System.currentTimeMillis();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // When a notification message is present, only its alert is shown: no layout is set,
        // configurationProgressUpdateDelegate stays null and startup does not begin.
        if (!isThereNotificationMessage(extras)) {
            setContentView(R.layout.splash);

            progress = (ProgressBar) findViewById(R.id.progress);
            Button skipButton = (Button) findViewById(R.id.bt_splash_progress_acconline);
            TextView progressDescTextView = (TextView) findViewById(R.id.tv_splash_progress_description);
            configurationProgressUpdateDelegate = new ConfigurationProgressUpdateDelegate(progressDescTextView, progress, skipButton);

            if (!appInitializing) {
                setupAddons();
                manageAppStart();
            }
        }
    }

    private void setupAddons() {
        new M2AddonsBusiness()
                .setupAddonsFromJsonFile(M2aApp.getInstance(), "addons.json", new AddonsJsonAdapter(), new M2AddonsAdapter());
    }

    /**
     * True only when extras hold the message key with a non-null, non-blank value, so "  " gives
     * false; in the true case the notification alert is also shown.
     */
    private boolean isThereNotificationMessage(Bundle extras) {
        boolean hasMessage = false;
        if (extras != null && extras.containsKey("com.fenlara.extra.message") && extras.getString("com.fenlara.extra.message") != null
                && !extras.getString("com.fenlara.extra.message").trim().isEmpty()) {
            hasMessage = true;
            M2ANotificationBusiness.showNotificationAlert(this, extras);
        }
        return hasMessage;
    }

    @Override
    public void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this, getString(R.string.facebook_app_id));
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this, getString(R.string.facebook_app_id));
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Checks the initial permissions; operations start once they are granted.
     */
    private void manageAppStart() {
        PermissionHelper.checkAndStartOperations(this, PermissionHelper.GENERAL_PERMISSION_REQUEST_CODE, PermissionHelper.MANIFEST_INITIAL_PERMISSIONS);
    }


    /**
     * Only GENERAL_PERMISSION_REQUEST_CODE is handled. If any permission is denied, the dialog's
     * Ok button finishes the activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Check the result of each permission granted
        if (requestCode == PermissionHelper.GENERAL_PERMISSION_REQUEST_CODE) {
            // If request is cancelled, the result arrays are empty.
            if (PermissionHelper.verifyPermissions(grantResults)) {
                // Permission is granted. Initialize the app operations.
                doActionPostPermissionCallback(requestCode);
            } else {
                M2AAlertDialogHelper.getBuilder(this, R.style.M2ADialogTheme)
                        .setMessage(getString(R.string.warning_msg_permission_needed))
                        .setPositiveButton("Ok", dialogClickListener)
                        .show();
            }
        }
    }

    private void launchApp() {
        synchronized (appInitializing) {
            if (!appInitializing) {
                appInitializing = true;
                initApp();
            }
        }
    }

    /**
     * Checks the app expiry and starts the background configuration process.
     */
    private void initApp() {
        // Confirm it has not expired
        int expireDays = getResources().getInteger(R.integer.app_expire);
        if (expireDays >= 0) {
            Resources res = getResources();
            long tstampConfig = res.getInteger(R.integer.tsamp_build);
            Date currDate = new Date();

            // tsamp_build is in seconds and is converted to milliseconds before whole days are
            // added; the 3600L literal makes the day product a long. Example: 30 days adds 30 ×
            // 86,400,000 = 2,592,000,000 ms, more than an int can hold. A negative app_expire
            // skips this check entirely.
            Date expireDate = new Date(tstampConfig * 1000 + expireDays * 3600L * 24 * 1000);

            Log.d(TAG, "Expire date: " + expireDate.toString() + ", tStamp: " + tstampConfig);

            if (expireDate.before(currDate)) {
                Log.e("App expired");
                AlertDialog.Builder builder = M2AAlertDialogHelper.getBuilder(this, R.style.M2ADialogTheme);

                builder.setMessage(res.getString(R.string.expired)).
                        setTitle(res.getString(R.string.expired_title)).
                        setPositiveButton("Ok", dialogClickListener).
                        show();

                // An expired build stops here, before the location request and the configuration
                // process start.
                return;
            }
        }

        // Get location
        LocationHelper.requestLocationOnce(this);

        Log.d(TAG, "Starting BG tasks...");
        // This activity is passed both as the context and as the completion callback, so
        // configurationIsCompletedCallback runs when the process ends.
        new ConfigurationProcess(this, configurationProgressUpdateDelegate, this).execute();
    }

    private void closeSplash() {
        long endTime = System.currentTimeMillis();
        long timeElapsed = endTime - startTime;
        // Example: if 1,200 ms have elapsed, the bar shows 98, the thread sleeps 1,800 ms, and
        // then the bar jumps to 100.
        if (timeElapsed < SPLASH_MIN_DELAY) {
            // Progress completed, but to show correct time it waits to reach the time
            configurationProgressUpdateDelegate.updateGraphicProgress(100, 98);
            sleep(SPLASH_MIN_DELAY - timeElapsed);
        }

        configurationProgressUpdateDelegate.updateGraphicProgress(100, 100);
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        // finish removes the splash, so Back from MainActivity does not return here; the guard is
        // cleared afterwards so a later launch can initialize again.
        finish();

        synchronized (appInitializing) {
            appInitializing = false;
        }
    }

    @Override
    public void doActionPostPermissionCallback(Object... objects) {
        launchApp();
    }

    @Override
    public void configurationIsCompletedCallback() {
        // The content language from the database is applied to the application before MainActivity
        // opens.
        DataAdapter db = DataAdapter.getInstance(this, true);
        M2aApp app = (M2aApp) getApplication();
        app.setLanguage(db.getContentLanguage());

        configurationProgressUpdateDelegate.updateGraphicProgress(100, 90);
        GcmUtilities.register(getApplicationContext());
        closeSplash();
    }

}
