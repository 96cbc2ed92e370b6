/*
 * Turns a BaseItemList into a JSON string for the Wikitude screen. Each item's icons are first
 * passed through AssetHelperNew, then the items become WGeoPoint objects that M2AJsonHelper
 * serialises. The conversion runs either directly or on a background AsyncTask that hands the
 * string to a callback on the main thread.
 */
package com.fenlara.lib.wikitude;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.Log;

import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.data.Media;
import com.fenlara.lib.util.AssetHelperNew;
import com.fenlara.m2acore.helpers.M2AJsonHelper;
import com.fenlara.m2acore.helpers.M2ALog;

import java.lang.ref.WeakReference;
import java.util.List;

public class WikitudeBeansAdapter {
    private static final String TAG = WikitudeBeansAdapter.class.getSimpleName();

    public static class ConvertFromBaseItemsToJsonTask extends AsyncTask<Void, Void, Void> {
        private final BaseItemList baseItemList;
        /**
         * Held weakly; the conversion is skipped when the activity is gone before the task runs.
         */
        private final WeakReference<Activity> activitiWeakRef;
        private final WikitudeDataConverterCallback wikitudeDataConverterCallback;
        private final String TAG = ConvertFromBaseItemsToJsonTask.class.getSimpleName();

        private ProgressDialog progressDialog;
        /**
         * Written on the background thread and read in onPostExecute; stays null when the
         * conversion was skipped or failed.
         */
        String jsonList = null;

        public ConvertFromBaseItemsToJsonTask(@NonNull Activity activity, @NonNull BaseItemList baseItemList, WikitudeDataConverterCallback wikitudeDataConverterCallback) {
            this.baseItemList = baseItemList;
            this.activitiWeakRef = new WeakReference<>(activity);
            this.wikitudeDataConverterCallback = wikitudeDataConverterCallback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (activitiWeakRef.get() != null) {
                jsonList = buildJsonStringFromBaseItem(baseItemList);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Always called, with null when there is no result, so the callback must accept null.
            wikitudeDataConverterCallback.convertFromBaseItemToJsonCallback(jsonList);
        }
    }

    public interface WikitudeDataConverterCallback {
        void convertFromBaseItemToJsonCallback(String jsonString);
    }

    public static String buildJsonStringFromBaseItem(BaseItemList baseItemList) {
        String jsonList = null;
        for (int i = 0; i < baseItemList.size(); i++) {
            BaseItem item = baseItemList.get(i);
            try {
                // Replaces the item's own iconMap in place; a failure for one item is logged and
                // the loop moves on, leaving that item's previous map.
                item.iconMap = AssetHelperNew.retrieveAndCacheIcons(item.iconMap, Media.TYPE_IMAGE);
            } catch (Exception e) {
                M2ALog.e(TAG, Log.getStackTraceString(e));
            }
        }
        try {
            List<WGeoPoint> wGeoPoints = WGeoPoint.Builder.buildFromListToList(baseItemList);
            jsonList = M2AJsonHelper.buildJsonStringFromItems(wGeoPoints);
        } catch (Exception e) {
            M2ALog.e(TAG, Log.getStackTraceString(e));
        }
        // Null when building the points or the JSON throws.
        return jsonList;
    }

    public static void executeConversionFromBaseItemToJson(
            @NonNull Activity activity,
            @NonNull BaseItemList baseItemList,
            WikitudeDataConverterCallback wikitudeDataConverterCallback) {
        // Uses the default execute, so this task queues behind other tasks started the same way.
        new ConvertFromBaseItemsToJsonTask(activity, baseItemList, wikitudeDataConverterCallback).execute();
    }
}
