package com.fenlara.m2acore.maps.business;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.util.Log;
import android.widget.ProgressBar;

import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.maps.LMPoisLoadable;
import com.fenlara.m2acore.maps.models.LMPoiItem;
import com.fenlara.m2acore.widgets.ProgressAsyncTask;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class describe the POIs & itineraries load
 * <p/>
 */
public abstract class MapPOIsAndItinerariesLoadBusiness<MARKER_OPTION> {

    /**
     * Opaque red as an ARGB int: alpha 0xff, red 0xff, green and blue 0.
     */
    protected static final int ITINERARY_DEFAULT_COLOR = 0xffff0000;

    /**
     * Width and height that getMarkerBitmap scales every marker image to, giving a square icon.
     */
    public static final int MARKER_DIMENSION = 215;
    private static final String TAG = MapPOIsAndItinerariesLoadBusiness.class.getName();

    /**
     * This method is called for each POI  of the list
     *
     * @param context
     * @param poi
     * @return
     */
    @WorkerThread
    @Nullable
    protected abstract MARKER_OPTION buildMarkerOptions(Context context, LMPoiItem poi);


        /**
     * This method build THE MARKER_OPTION (GOOGLE OR MAPBOX, DEPEND ON THE LIBRARY MODULE )
     * for each POI in the list
     *
     * @param context
     * @param lmPoiItemsList
     * @return
     */
    @WorkerThread
    @Nullable
    protected ArrayList<MARKER_OPTION> buildMarkerOptionsList(final Context context, List<LMPoiItem> lmPoiItemsList) {
        // Never returns null. A null or empty input list yields an empty list.
        ArrayList<MARKER_OPTION> allMarkerOptionsItemList = new ArrayList<>();
        if (lmPoiItemsList != null && !lmPoiItemsList.isEmpty()) {
            for (LMPoiItem item : lmPoiItemsList) {

                // Each POI gets its own try, so one failing POI is logged and skipped instead of
                // losing the whole list. Null results are skipped too, so the output may be
                // shorter than the input but keeps its order.
                try {
                    MARKER_OPTION markerOptions = buildMarkerOptions(context, item);
                    if (markerOptions != null) {
                        allMarkerOptionsItemList.add(markerOptions);
                    }
                } catch (Exception e) {
                    M2ALog.e(TAG,
                            Log.getStackTraceString(e));
                }
            }
        }
        return allMarkerOptionsItemList;
    }

    /**
     * ASYNCTASK FOR BUILd ALL THE POIs
     */
    protected class LoadPOIsTask extends ProgressAsyncTask {
        /**
         * Builds the markers on a background thread and hands them to the callback on the UI
         * thread.
         */
        private final Context context;
        private final ArrayList<LMPoiItem> poiItemArrayList;
        private ArrayList<MARKER_OPTION> markerOptionsLMPoiItemList;
        private final LMPoisLoadable lmPoisLoadedCallback;

        public LoadPOIsTask(@Nullable ProgressBar progressBar, @NonNull Context context, ArrayList<LMPoiItem> poiItemArrayList, @Nullable LMPoisLoadable<MARKER_OPTION> lmPoisLoadedCallback) {
            // progressBar is inherited from ProgressAsyncTask and may be null.
            this.progressBar = progressBar;
            this.context = context;
            this.poiItemArrayList = poiItemArrayList;
            this.lmPoisLoadedCallback = lmPoisLoadedCallback;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs on the background thread. The list is read only in onPostExecute, which runs
            // after this returns.
            markerOptionsLMPoiItemList = buildMarkerOptionsList(context, poiItemArrayList);
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // With no callback, the built markers are discarded.
            if (lmPoisLoadedCallback != null) {
                lmPoisLoadedCallback.poisLoadedCallback(markerOptionsLMPoiItemList);
            }
        }
    }


    /**
     * Load all the POI with in the callback
     * @param context
     * @param poiItemArrayList
     * @param lmPoisLoadedCallback
     * @param progressBar
     */
    public void loadPOIs(final Context context, final ArrayList<LMPoiItem> poiItemArrayList, LMPoisLoadable lmPoisLoadedCallback, @Nullable ProgressBar progressBar) {
        // Returns at once. The results arrive later through the callback on the UI thread.
        new LoadPOIsTask(progressBar, context, poiItemArrayList, lmPoisLoadedCallback).execute();
    }


    /**
     * retrieve the bitmap for a POI ICON
     *
     * @param context
     * @param poiItem
     * @return
     * @throws IOException
     */
    public static Bitmap getMarkerBitmap(final Context context, LMPoiItem poiItem) throws IOException {
        // Picasso's synchronous get() blocks, so call this off the main thread. The image is
        // scaled to MARKER_DIMENSION on both sides.
        String imagePath = poiItem.getImage();
        RequestCreator requestCreator = Picasso.with(context)
                .load(imagePath)
                .transform(new MapMarkerImageTransformations(MARKER_DIMENSION, MARKER_DIMENSION));
        return requestCreator.get();
    }

}
