package com.fenlara.lib.evvivo;

import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.fenlara.lib.data.BaseItemList;
import com.fenlara.wikitudelib.EvvivoActivity;

import java.lang.ref.WeakReference;

public class BuildPoisJsonFromBaseItemsTask extends AsyncTask<Void, Void, Void> {
    private final WeakReference<EvvivoActivity> evvivoActivityRef;
    private final BaseItemList baseItemList;
    String jsonList = null;

    public BuildPoisJsonFromBaseItemsTask(@NonNull EvvivoActivity evvivoActivity, @NonNull BaseItemList baseItemList) {
        this.evvivoActivityRef = new WeakReference<>(evvivoActivity);
        this.baseItemList = baseItemList;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (evvivoActivityRef.get() != null) {
            jsonList = EvvivoBeansAdapter.buildJsonStringFromBaseItem(baseItemList);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (evvivoActivityRef.get() != null) {
            evvivoActivityRef.get().fillWithPois(jsonList);
        }
    }
}
