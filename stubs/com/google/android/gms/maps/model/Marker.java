/*
 * Stand-in for the Google Maps Android API (a map renderer not served by any registry reachable here):
 * a marker put on a GoogleMap. Showing its info window asks the map's InfoWindowAdapter for the window
 * (getInfoWindow, then getInfoContents when that gives none); one info window is shown at a time.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

    private final GoogleMap map;
    private final MarkerOptions options;
    private boolean infoWindowShown;

    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        this.options = options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void showInfoWindow() {
        for (Marker other : map.getMarkers()) {
            if (other != this) {
                other.infoWindowShown = false;
            }
        }
        GoogleMap.InfoWindowAdapter adapter = map.getInfoWindowAdapter();
        // The adapter's views are asked for and dropped; the Maps API shows them.
        if (adapter != null && adapter.getInfoWindow(this) == null) {
            adapter.getInfoContents(this);
        }
        infoWindowShown = true;
    }

    public void remove() {
        map.remove(this);
    }

    /** The options the marker was added with. */
    public MarkerOptions getOptions() {
        return options;
    }
}
