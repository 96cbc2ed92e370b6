/*
 * Stand-in for the Google Maps Android API (a map renderer not served by any registry reachable here):
 * called with the GoogleMap once SupportMapFragment.getMapAsync has one ready.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
