/*
 * Describes how a map should be shown: a style id, a center latitude and longitude kept as
 * strings, marker shape and style, a zoom entity, optional region bounds and a few other values.
 * The Builder decodes it from JSON with Gson by field name, and the zoom's nested keys are mapped
 * through SerializedName. getZoomLevel and retrievePoiCoord turn the string fields into numbers,
 * and hasRegionBounds reports whether a bounds box was supplied.
 */
package com.fenlara.m2acore.maps.models;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Model for the map style
 * <p/>
 */
public class LMMapStyle implements Serializable {

    private static final String TAG = LMMapStyle.class.getName();

    private String styleId;
    /**
     * Latitude and longitude stay text and are parsed only in retrievePoiCoord, so bad numeric
     * text fails there rather than during JSON decoding.
     */
    private String longitude;
    private String latitude;
    private String markerShape;
    private String markerStyle;
    private String augmentedReality;
    private Bounds regionBounds;

    private ZoomEntity zoom;

    private String tour;

    private String type;

    private int view;

    public String getAugmentedReality() {
        return augmentedReality;
    }

    public void setAugmentedReality(String augmentedReality) {
        this.augmentedReality = augmentedReality;
    }

    public void setStyleId(String styleId) {
        this.styleId = styleId;
    }


    public void setMarkerShape(String markerShape) {
        this.markerShape = markerShape;
    }

    public void setZoom(ZoomEntity zoom) {
        this.zoom = zoom;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setTour(String tour) {
        this.tour = tour;
    }

    public String getStyleId() {
        return styleId;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setMarkerStyle(String markerStyle) {
        this.markerStyle = markerStyle;
    }

    public void setView(int view) {
        this.view = view;
    }

    public String getMarkerShape() {
        return markerShape;
    }

    public ZoomEntity getZoom() {
        return zoom;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getTour() {
        return tour;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getType() {
        return type;
    }

    public String getMarkerStyle() {
        return markerStyle;
    }

    public int getView() {
        return view;
    }

    /**
     * Retrieve zoom level for style defintion
     *
     * @return zoom level
     */
    public int getZoomLevel() throws NumberFormatException {
        // This default of 3 applies when there is no zoom entity or its text is empty.
        int zoomLevel = 3;
        ZoomEntity zoom = getZoom();
        if (zoom != null && !TextUtils.isEmpty(zoom.getText())) {
            // Non-numeric text throws NumberFormatException to the caller; parsed values are
            // clamped to 2..21, so "25" gives 21 and "0" gives 2.
            zoomLevel = Integer.parseInt(zoom.getText());
            if (zoomLevel < 2) {
                zoomLevel = 2;
            } else if (zoomLevel > 21) {
                zoomLevel = 21;
            }
        }
        return zoomLevel;
    }

    /**
     * Create Map lat long for a coordinate
     * @return LMPoiCoord from LMMapStyle
     * @throws NumberFormatException exception for lat / long parsing
     */
    @Nullable
    public LMPoiCoord retrievePoiCoord() throws NumberFormatException {
        LMPoiCoord latLng = null;
        // Both strings must be non-empty, otherwise null is returned, so callers must handle a
        // style without a center.
        if (!TextUtils.isEmpty(getLatitude()) && !TextUtils.isEmpty(getLongitude())) {
            // Double.parseDouble trims surrounding whitespace and throws NumberFormatException for
            // text such as "abc".
            double lat = Double.parseDouble(getLatitude());
            double lon = Double.parseDouble(getLongitude());
            latLng = new LMPoiCoord(lat, lon);
        }
        return latLng;
    }

    public Bounds getRegionBounds() {
        return regionBounds;
    }

    public void setRegionBounds(Bounds bounds) {
        regionBounds = bounds;
    }


    /**
     * Only checks presence, so bounds whose four values are all zero still count as present.
     */
    public boolean hasRegionBounds() {
	    return regionBounds != null;
    }

    public static class ZoomEntity implements Serializable {
        @SerializedName("@text")
        private String text;
        @SerializedName("@degrees")
        private String degrees;

        public void setText(String text) {
            this.text = text;
        }

        public void setDegrees(String degrees) {
            this.degrees = degrees;
        }

        public String getText() {
            return text;
        }

        public String getDegrees() {
            return degrees;
        }
    }

    public static class Builder {
        /**
         * This method create a map style from json string
         *
         * @param json
         * @return
         * @throws JsonSyntaxException
         */
        public static LMMapStyle build(@NonNull String json) throws JsonSyntaxException {
            // Gson fills fields by reflection without calling setters; empty input or a JSON null
            // returns null, missing keys leave fields at their defaults, and malformed JSON throws
            // JsonSyntaxException.
            Gson gson = new GsonBuilder().create();
            LMMapStyle l_style = gson.fromJson(json, LMMapStyle.class);
            return l_style;
        }
    }


    /**
     * A region box given as north and south latitudes and east and west longitudes; the
     * no-argument constructor, also usable by Gson, leaves all four at 0.0.
     */
    public static class Bounds implements Serializable {
        private double latNorth;
        private double latSouth;
        private double lonEast;
        private double lonWest;

        public Bounds() {
        }

        /**
         * Arguments go north, south, east, west, so new Bounds(48.9, 48.8, 2.4, 2.2) spans
         * latitudes 48.8 to 48.9 and longitudes 2.2 to 2.4.
         */
        public Bounds(double latNorth, double latSouth, double lonEast, double lonWest) {
            this.latNorth = latNorth;
            this.latSouth = latSouth;
            this.lonEast = lonEast;
            this.lonWest = lonWest;
        }



        public double getLatNorth() {
            return latNorth;
        }

        public void setLatNorth(double latNorth) {
            this.latNorth = latNorth;
        }

        public double getLatSouth() {
            return latSouth;
        }

        public void setLatSouth(double latSouth) {
            this.latSouth = latSouth;
        }

        public double getLonEast() {
            return lonEast;
        }

        public void setLonEast(double lonEast) {
            this.lonEast = lonEast;
        }

        public double getLonWest() {
            return lonWest;
        }

        public void setLonWest(double lonWest) {
            this.lonWest = lonWest;
        }
    }
}
