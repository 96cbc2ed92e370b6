/*
 * Stand-in for the Google Maps Android API (a map renderer not served by any registry reachable here):
 * a polyline drawn on a GoogleMap.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Polyline {

    private final GoogleMap map;
    private final PolylineOptions options;

    public Polyline(GoogleMap map, PolylineOptions options) {
        this.map = map;
        this.options = options;
    }

    public void remove() {
        map.remove(this);
    }

    /** The options the polyline was added with. */
    public PolylineOptions getOptions() {
        return options;
    }
}
