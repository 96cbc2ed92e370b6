/*
 * Stand-in for the Google Maps Android API (a map renderer not served by any registry reachable here):
 * a polyline drawn on a GoogleMap.
 */
package com.google.android.gms.maps.model;

public final class Polyline {

    private final PolylineOptions options;

    public Polyline(PolylineOptions options) {
        this.options = options;
    }

    /** The options the polyline was added with. */
    public PolylineOptions getOptions() {
        return options;
    }
}
