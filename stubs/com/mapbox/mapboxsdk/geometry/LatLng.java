/*
 * Stand-in for the Mapbox Android SDK (a map renderer not served by any registry reachable here):
 * a point in degrees.
 */
package com.mapbox.mapboxsdk.geometry;

public final class LatLng {

    private final double latitude;
    private final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
