/*
 * Stand-in for the Mapbox Android SDK (a map renderer not served by any registry reachable here):
 * told when the map of a SupportMapFragment is ready.
 */
package com.mapbox.mapboxsdk.maps;

public interface OnMapReadyCallback {
    void onMapReady(MapboxMap mapboxMap);
}
