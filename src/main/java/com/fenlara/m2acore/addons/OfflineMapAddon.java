/*
 * Keeps one shared offline map configuration: a bounding box from top-left and bottom-right
 * coordinates, a zoom range, and two style parts. initialize passes the description to the parent,
 * then copies each named property into its field, parsing numbers from their string values.
 * getStyleUrl joins the style parts onto the mapbox style prefix. Because getInstance hands out
 * one shared object, a later initialize overwrites only the fields its properties name and keeps
 * the rest.
 */
package com.fenlara.m2acore.addons;

import android.app.Application;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.fenlara.m2acore.addons.models.M2Addon;
import com.fenlara.m2acore.addons.models.json.AddonJson;
import com.fenlara.m2acore.helpers.M2ALog;

public class OfflineMapAddon extends M2Addon {
    private static final String TAG = OfflineMapAddon.class.getName();
    public static final String STYLE_URL_PREFIX = "mapbox://styles/";
    public double topLeftLat;
    public double topLeftLng;
    public double bottomRightLat;
    public double bottomRightLng;
    public int zoomLevelMin;
    public int zoomLevelMax;
    private String styleUrl1;
    private String styleUrl2;

    private static OfflineMapAddon instance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    protected static OfflineMapAddon getInstance() {
        M2ALog.d(TAG, "getInstance()");
        if (instance == null) {

            instance = new OfflineMapAddon();
        }
        return instance;
    }

    @Override
    public void initialize(@NonNull Application context, @NonNull AddonJson addonJson) {
        M2ALog.d(TAG, "initialize()");
        super.initialize(context, addonJson);
        // A null or empty property list leaves every field at its current value, which is zero or
        // null on a fresh instance.
        if (addonJson.properties != null && !addonJson.properties.isEmpty()) {
            bindPropertyList(addonJson);
        }
    }

    private void bindPropertyList(@NonNull AddonJson addonJson) {
        M2ALog.d(TAG, "bindPropertyList()");
        for (int i = 0; i != addonJson.properties.size(); i++) {
            try {
                AddonJson.PropertyJson property = addonJson.properties.get(i);
                bindProperty(property);
            } catch (IllegalArgumentException e) {
                M2ALog.e(TAG, Log.getStackTraceString(e));
            }
        }
    }

    public enum OFFLINE_PROPERTIES {styleUrl1, styleUrl2, zoomLevelMax, zoomLevelMin, topLeftLat, topLeftLng, bottomRightLat, bottomRightLng}

    private void bindProperty(@NonNull AddonJson.PropertyJson property) throws IllegalArgumentException {
        M2ALog.d(TAG, String.format("bindProperty() with name: %s and value: %s", property.name, property.value));
        // This call sits outside the try, so an unknown name propagates to bindPropertyList
        // instead of being logged here. A null name throws NullPointerException, which that loop
        // does not catch.
        OFFLINE_PROPERTIES offline_property = OFFLINE_PROPERTIES.valueOf(property.name);
        try {
            switch (offline_property) {
                case styleUrl1:
                    this.styleUrl1 = property.value;
                    break;
                case styleUrl2:
                    this.styleUrl2 = property.value;
                    break;
                case topLeftLat:
                    this.topLeftLat = Double.parseDouble(property.value);
                    break;
                case topLeftLng:
                    this.topLeftLng = Double.parseDouble(property.value);
                    break;
                case bottomRightLat:
                    this.bottomRightLat = Double.parseDouble(property.value);
                    break;
                case bottomRightLng:
                    this.bottomRightLng = Double.parseDouble(property.value);
                    break;
                case zoomLevelMax:
                    this.zoomLevelMax = Integer.parseInt(property.value);
                    break;
                case zoomLevelMin:
                    this.zoomLevelMin = Integer.parseInt(property.value);
                    break;
            }
        } catch (Exception e) {
            M2ALog.e(TAG, Log.getStackTraceString(e));
        }
    }

    private String buildStyleUrlParameterValue(@NonNull String styleUrl, @Nullable String styleUrl2) {
        M2ALog.d(TAG, String.format("buildStyleUrlParameterValue() called with: styleUrl = [%s], styleUrl2 = [%s]", styleUrl, styleUrl2));
        StringBuilder resBuilder = new StringBuilder(STYLE_URL_PREFIX).append(styleUrl);
        if (styleUrl2 != null && !styleUrl2.trim().isEmpty()) {
            resBuilder = resBuilder.append("/").append(styleUrl2);
        }
        return resBuilder.toString();
    }

    /**
     * Rebuilt from the current fields on each call, so it reflects the most recent initialize.
     */
    public String getStyleUrl() {
        return buildStyleUrlParameterValue(this.styleUrl1, this.styleUrl2);
    }
}
