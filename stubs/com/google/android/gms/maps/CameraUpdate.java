/*
 * Stand-in for the Google Maps Android API (a map renderer not served by any registry reachable here):
 * a camera move made by CameraUpdateFactory; it carries where it moves the camera to.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Unlike the real CameraUpdate, which exposes nothing, this one can be read back.
 */
public final class CameraUpdate {

    private final CameraPosition cameraPosition;
    private final LatLngBounds latLngBounds;
    private final int padding;
    private final LatLng latLng;

    CameraUpdate(CameraPosition cameraPosition, LatLngBounds latLngBounds, int padding, LatLng latLng) {
        this.cameraPosition = cameraPosition;
        this.latLngBounds = latLngBounds;
        this.padding = padding;
        this.latLng = latLng;
    }

    /** The point the camera moves to: the position's target, the bounds' centre or the given point. */
    public LatLng getTarget() {
        if (cameraPosition != null) {
            return cameraPosition.target;
        }
        if (latLngBounds != null) {
            return latLngBounds.getCenter();
        }
        return latLng;
    }

    /** The camera position, when the update was made with newCameraPosition. */
    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /** The bounds to fit, when the update was made with newLatLngBounds. */
    public LatLngBounds getLatLngBounds() {
        return latLngBounds;
    }

    /** The padding in pixels around the bounds, when the update was made with newLatLngBounds. */
    public int getPadding() {
        return padding;
    }

    @Override
    public String toString() {
        return "CameraUpdate{cameraPosition=" + cameraPosition + ", latLngBounds=" + latLngBounds + ", padding=" + padding + ", latLng=" + latLng + "}";
    }
}
