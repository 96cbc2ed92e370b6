/*
 * Parses a map style JSON string off the main thread with an AsyncTask, then hands the resulting
 * LMMapStyle to the LMMapCustomizable callback in onPostExecute on the main thread.
 */
package com.fenlara.m2acore.maps.business;

import android.os.AsyncTask;

import com.fenlara.m2acore.maps.LMMapCustomizable;
import com.fenlara.m2acore.maps.models.LMMapStyle;

/**
 * Class to retrieve map information / style ( center, itineraries,...)
 */
public class MapTypeBusiness {


    /**
     * Retrieve map type from Json
     * @param json
     * @param mapCustomizable
     */
    public static void retrieveTypeFromJsonAsync(final String json, final LMMapCustomizable mapCustomizable) {
        new AsyncTask<Void, Void, Void>() {
            // Written in doInBackground and read in onPostExecute, which AsyncTask runs in that
            // order.
            LMMapStyle mapStyle;

            @Override
            protected Void doInBackground(Void... params) {
                mapStyle = LMMapStyle.Builder.build(json);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // When parsing yields no style, for example from empty JSON, the callback is
                // skipped and the caller is not notified.
                if (mapStyle != null) {
                    mapCustomizable.retrieveMapTypeCallback(mapStyle);
                }
            }
        }.execute();
    }
}
