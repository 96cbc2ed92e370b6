/*
 * Stand-in for the Mapbox Android SDK (a map renderer not served by any registry reachable here):
 * a marker on the map, made from its MarkerOptions.
 */
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

public final class Marker {

    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    public Icon getIcon() {
        return options.icon;
    }
}
