/*
 * Stand-in for the Mapbox Android SDK (a map renderer not served by any registry reachable here):
 * the smallest latitude/longitude box around the points given to its Builder.
 */
package com.mapbox.mapboxsdk.geometry;

public final class LatLngBounds {

    private final double latNorth;
    private final double latSouth;
    private final double lonEast;
    private final double lonWest;

    private LatLngBounds(double latNorth, double latSouth, double lonEast, double lonWest) {
        this.latNorth = latNorth;
        this.latSouth = latSouth;
        this.lonEast = lonEast;
        this.lonWest = lonWest;
    }

    public double getLatNorth() {
        return latNorth;
    }

    public double getLatSouth() {
        return latSouth;
    }

    public double getLonEast() {
        return lonEast;
    }

    public double getLonWest() {
        return lonWest;
    }

    public static final class Builder {
        private double latNorth = -90;
        private double latSouth = 90;
        private double lonEast = -180;
        private double lonWest = 180;

        public Builder include(LatLng point) {
            latNorth = Math.max(latNorth, point.getLatitude());
            latSouth = Math.min(latSouth, point.getLatitude());
            lonEast = Math.max(lonEast, point.getLongitude());
            lonWest = Math.min(lonWest, point.getLongitude());
            return this;
        }

        /**
         * With no points, this stub returns north -90, south 90, east -180 and west 180, while
         * Mapbox throws when built from fewer than two points.
         */
        public LatLngBounds build() {
            return new LatLngBounds(latNorth, latSouth, lonEast, lonWest);
        }
    }
}
