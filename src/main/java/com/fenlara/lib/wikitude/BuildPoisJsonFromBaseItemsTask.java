/*
 * Builds a JSON string from a list of items on a background thread and hands it to the activity's
 * fillWithPois on the main thread. The activity is held through a weak reference so the task does
 * not keep it alive, and both steps skip their work once it has been collected.
 */
package com.fenlara.lib.wikitude;

import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.fenlara.lib.data.BaseItemList;
import com.fenlara.wikitudelib.WikitudeActivity;

import java.lang.ref.WeakReference;

public class BuildPoisJsonFromBaseItemsTask extends AsyncTask<Void, Void, Void> {
    private final WeakReference<WikitudeActivity> wikitudeActivityRef;
    private final BaseItemList baseItemList;
    /**
     * Written in doInBackground and read in onPostExecute; stays null when the build step is
     * skipped.
     */
    String jsonList = null;

    public BuildPoisJsonFromBaseItemsTask(@NonNull WikitudeActivity wikitudeActivity, @NonNull BaseItemList baseItemList) {
        this.wikitudeActivityRef = new WeakReference<>(wikitudeActivity);
        this.baseItemList = baseItemList;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (wikitudeActivityRef.get() != null) {
            jsonList = WikitudeBeansAdapter.buildJsonStringFromBaseItem(baseItemList);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (wikitudeActivityRef.get() != null) {
            wikitudeActivityRef.get().fillWithPois(jsonList);
        }
    }
}
