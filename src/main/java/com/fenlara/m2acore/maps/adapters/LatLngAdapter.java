package com.fenlara.m2acore.maps.adapters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fenlara.m2acore.maps.models.LMMapStyle;
import com.fenlara.m2acore.maps.models.LMPoiCoord;

import java.util.ArrayList;

/**
 * This class describe the adapter for the lat lng element depending of the location library
 */
public abstract class LatLngAdapter <LATLNG, BOUNDS>{

    /**
     * Converts one coordinate into the map library's own lat/lng type; implementations must not
     * return null.
     */
    @NonNull
    public abstract LATLNG getLatLngFromPoiCoord(@NonNull LMPoiCoord coord);


    @Nullable
    public abstract BOUNDS buildLatLngBoundsFromPoiCoordsList(ArrayList<LMPoiCoord> poiCoordsList);

    /**
     * Implementations may return null, so callers must check the result before moving the camera.
     */
    @Nullable
    public abstract BOUNDS getLatLngBoundsFromMapStyle(@NonNull LMMapStyle mapStyle);
}
