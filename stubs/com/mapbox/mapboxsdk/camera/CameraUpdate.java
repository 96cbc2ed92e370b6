/*
 * Stand-in for the Mapbox Android SDK (a map renderer not served by any registry reachable here):
 * a camera move made by CameraUpdateFactory; it carries where it moves the camera to.
 */
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;

public final class CameraUpdate {

    private final LatLngBounds bounds;
    private final LatLng target;
    private final double zoom;

    CameraUpdate(LatLngBounds bounds, LatLng target, double zoom) {
        this.bounds = bounds;
        this.target = target;
        this.zoom = zoom;
    }

    /** The bounds to fit, when the update was made with newLatLngBounds. */
    public LatLngBounds getBounds() {
        return bounds;
    }

    /** The point to move to, when the update was made with newLatLng or newLatLngZoom. */
    public LatLng getTarget() {
        return target;
    }

    /** The zoom, when the update was made with newLatLngZoom (-1 otherwise). */
    public double getZoom() {
        return zoom;
    }
}
