/*
 * Stand-in for the Mapbox Android SDK (a map renderer not served by any registry reachable here):
 * a line added to a MapboxMap.
 */
package com.mapbox.mapboxsdk.annotations;

public final class Polyline {

    private final PolylineOptions options;

    public Polyline(PolylineOptions options) {
        this.options = options;
    }

    /** The options the line was added with. */
    public PolylineOptions getOptions() {
        return options;
    }
}
