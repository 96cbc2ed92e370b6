/*
 * Runs the content import on a background thread: DbHelper decides whether it is needed, the fixed
 * XML is parsed, and DbGenerator writes the parsed objects into the database while the progress
 * delegate is advanced step by step. The completion callback runs on the main thread whether the
 * import ran, was not needed or failed.
 */
package com.fenlara.lib.tasks;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;

import com.fenlara.core.structures.M2aMultiMap;
import com.fenlara.lib.M2aApp;
import com.fenlara.lib.dialogs.AppModeAlertDialog;
import com.fenlara.lib.parsers.FixedXMLParse;
import com.fenlara.lib.storage.database.DbGenerator;
import com.fenlara.lib.storage.database.DbHelper;
import com.fenlara.lib.util.M2AConstants;
import com.fenlara.lib.widget.ConfigurationProgressUpdateDelegate;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.helpers.M2APreferenceHelper;

import java.lang.ref.WeakReference;

/**
 * Imports the guide's content (the fixed xml and its media) into the database when the stored stamp or language asks for it,
 * then calls back.
 */
public class ConfigurationProcess extends AsyncTask<Void, Void, Void> {
    private static final String TAG = ConfigurationProcess.class.getName();

    /**
     * Held weakly so the running task does not keep a closed activity alive; the skip button
     * checks it before showing the dialog.
     */
    private final WeakReference<FragmentActivity> activityReference;
    private final ConfigurationProgressUpdateDelegate progressDelegate;
    private final ConfigurationProcessCompleteCallback completeCallback;

    public interface ConfigurationProcessCompleteCallback {
        void configurationIsCompletedCallback();
    }

    public ConfigurationProcess(FragmentActivity activity, ConfigurationProgressUpdateDelegate progressDelegate,
                                ConfigurationProcessCompleteCallback completeCallback) {
        this.activityReference = new WeakReference<>(activity);
        this.progressDelegate = progressDelegate;
        this.completeCallback = completeCallback;
    }

    @Override
    protected Void doInBackground(Void... params) {
        M2aApp app = M2aApp.getInstance();
        try {
            DbHelper dbHelper = new DbHelper(app);
            // Nothing to import; the callback still runs from onPostExecute.
            if (!dbHelper.hasToRunInitializzation()) {
                return null;
            }
            progressDelegate.incrementFirstStepProgress();
            dbHelper.initialSetup();

            M2aMultiMap<Integer, Object> fixedObjects = FixedXMLParse.Builder.build(M2AConstants.FIXED_XML_FILE)
                    .parse(progressDelegate, dbHelper.getDbLang());
            // The maximum comes from the parsed objects, so it is set after parsing and before
            // generation advances the progress.
            progressDelegate.setMaxProgressFromFixedMap(fixedObjects);

            final DbGenerator dbGenerator = new DbGenerator();
            // Enabled only after parsing, because the dialog receives the generator that does the
            // writing.
            progressDelegate.enableSkipButtonFromThread(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentActivity activity = activityReference.get();
                    if (activity != null) {
                        AppModeAlertDialog.launch(activity.getSupportFragmentManager(), dbGenerator);
                    }
                }
            });
            boolean completed = dbGenerator.generate(fixedObjects, dbHelper.getWritableDatabase(), progressDelegate);
            // Marks the initialization as skipped when generate reports it did not finish.
            M2APreferenceHelper.saveInitializationAsSkipped(app, !completed);

            progressDelegate.incrementFinishStepProgress();
            dbHelper.finalizeSetup();
        } catch (Exception e) {
            // Any failure is only logged; finalizeSetup is then not reached, and onPostExecute
            // still calls back as it does on success.
            M2ALog.e(TAG, "Configuration failed: " + Log.getStackTraceString(e));
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        completeCallback.configurationIsCompletedCallback();
    }
}
