package com.fenlara.m2acore.maps.business;

import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.fenlara.m2acore.maps.models.LMItineraryItem;
import com.fenlara.m2acore.maps.models.LMMapStyle;
import com.fenlara.m2acore.maps.models.LMPoiItem;

import java.util.ArrayList;

/**
 * This class describe all the camera managment for the library
 * Zoom in/ out & center map ( from style / from poiitem)
 */
public abstract class MapCameraBusiness<CAMERA_UPDATE, MAP, LATLNG_BOUNDS> {

    public static final int MOVE_ANIMATION_DURATION = 2000;

    protected static final int LATLNG_BOUNDS_PADDING = 100;

    /**
     * Three overloads: frame a bounds object, move to a point at a given zoom, or move to a point
     * with no zoom given.
     */
    public abstract CAMERA_UPDATE buildCameraMovement(LATLNG_BOUNDS latLngBounds);

    public abstract CAMERA_UPDATE buildCameraMovement(double latitude, double longitude, int zoom);

    public abstract CAMERA_UPDATE buildCameraMovement(double latitude, double longitude);


    protected abstract void centerOnMyLocation(FragmentActivity activity, MAP map);


    /**
     * Center the map from LMMapStyle
     *
     * @param i_LMMapStyle
     */
    public abstract void centerMapFromStyle(LMMapStyle i_LMMapStyle, MAP map);

    /**
     * Only center the map on the style center point
     */
    public abstract void centerMapInPoint(LMMapStyle i_LMMapStyle ,MAP map);

    /**
     * Center the map in bounds
     * @param i_LMMapStyle
     */
    protected abstract void centerMapInBounds(LMMapStyle i_LMMapStyle ,MAP map);


    /**
     * The map is nullable, so implementations must handle a null map. Both lists may hold POIs and
     * itineraries to keep in view.
     */
    public abstract void correctCameraBounds(@Nullable MAP map, ArrayList<LMPoiItem> p_POIsList, ArrayList<LMItineraryItem> p_itinerariesList, int p_markerDimension);
}
