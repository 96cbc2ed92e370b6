package com.fenlara.lib.map;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.fenlara.lib.R;
import com.fenlara.lib.fragments.M2AMapFragment;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.maps.LMMapControllerFragment;
import com.fenlara.m2acore.maps.models.LMItineraryItem;
import com.fenlara.m2acore.maps.models.LMPoiItem;

import it.lastminute.onlinemaps.fragments.OnlineGMapsFragment;

import java.util.ArrayList;

/**
 * Helper class for M2A map activity. It retrieves the map controller fragment (online or offline)
 * and puts it in the map container of the activity layout.
 */
public class M2AMapControllerBusiness {
    private static final String TAG = M2AMapControllerBusiness.class.getName();

    /**
     * Reuses the map controller fragment already in the container (it is retained), otherwise builds
     * the offline one when asked and available, else the online one, and adds it to the container.
     *
     * @param fragmentManager the activity fragment manager
     * @param poiList         pois to show
     * @param itineraryList   itineraries to show
     * @param mapStyleJson    json of the map style
     * @param isMapOffline    true when the offline map addon is enabled
     * @return the map controller fragment shown in the container
     */
    public LMMapControllerFragment retrieveAndBuildMapControllerFragment(FragmentManager fragmentManager, ArrayList<LMPoiItem> poiList,
                                                                         ArrayList<LMItineraryItem> itineraryList, @Nullable String mapStyleJson, boolean isMapOffline) {
        // A retained fragment is returned as it is, keeping its own pois, itineraries and style.
        // The lists passed now are then ignored.
        Fragment retainedFragment = fragmentManager.findFragmentById(R.id.fl_map_container);
        if (retainedFragment instanceof LMMapControllerFragment) {
            M2ALog.d(TAG, "retrieveAndBuildMapControllerFragment: reusing the retained map fragment");
            return (LMMapControllerFragment) retainedFragment;
        }

        LMMapControllerFragment mapControllerFragment = null;
        if (isMapOffline) {
            // Any failure building the offline map is logged, and the online map is used instead.
            try {
                mapControllerFragment = M2AMapFragment.retrieveOfflineMapWithReflection(poiList, itineraryList, mapStyleJson);
            } catch (Exception e) {
                M2ALog.e(TAG, Log.getStackTraceString(e));
            }
        }
        if (mapControllerFragment == null) {
            M2ALog.d(TAG, "retrieveAndBuildMapControllerFragment: online map");
            mapControllerFragment = OnlineGMapsFragment.newInstance(poiList, itineraryList, mapStyleJson);
        }

        // commit is asynchronous: the returned fragment is not attached yet, so its views do not
        // exist on return.
        fragmentManager.beginTransaction().replace(R.id.fl_map_container, mapControllerFragment).commit();
        return mapControllerFragment;
    }
}
