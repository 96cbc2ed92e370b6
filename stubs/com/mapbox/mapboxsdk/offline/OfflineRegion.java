/*
 * Stand-in for the Mapbox Android SDK (a map renderer not served by any registry reachable here):
 * its download counts the tiles of the region's bounds at each zoom level of its range (the slippy-map tile
 * numbers of the bounds' corners) and then completes them one tile per main-looper message, telling the observer
 * after each. The tiles themselves are the renderer's and are not fetched. STATE_INACTIVE stops it where it is.
 */
package com.mapbox.mapboxsdk.offline;

import android.os.Handler;
import android.os.Looper;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;

public final class OfflineRegion {

    public static final int STATE_INACTIVE = 0;
    public static final int STATE_ACTIVE = 1;

    public interface OfflineRegionObserver {
        void onStatusChanged(OfflineRegionStatus status);
    }

    private final OfflineTilePyramidRegionDefinition definition;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long requiredTiles;
    private long completedTiles;
    private OfflineRegionObserver observer;

    private final Runnable downloadNextTile = new Runnable() {
        @Override
        public void run() {
            if (completedTiles < requiredTiles) {
                completedTiles++;
            }
            if (observer != null) {
                observer.onStatusChanged(new OfflineRegionStatus(completedTiles, requiredTiles));
            }
            if (completedTiles < requiredTiles) {
                handler.post(this);
            }
        }
    };

    OfflineRegion(OfflineTilePyramidRegionDefinition definition) {
        this.definition = definition;
        LatLngBounds bounds = definition.getBounds();
        long tiles = 0;
        for (int zoom = (int) definition.getMinZoom(); zoom <= definition.getMaxZoom(); zoom++) {
            long columns = tileX(bounds.getLonEast(), zoom) - tileX(bounds.getLonWest(), zoom) + 1;
            long rows = tileY(bounds.getLatSouth(), zoom) - tileY(bounds.getLatNorth(), zoom) + 1;
            tiles += columns * rows;
        }
        this.requiredTiles = tiles;
    }

    private static int tileX(double longitude, int zoom) {
        int n = 1 << zoom;
        return Math.min(n - 1, (int) Math.floor((longitude + 180) / 360 * n));
    }

    private static int tileY(double latitude, int zoom) {
        int n = 1 << zoom;
        double lat = Math.toRadians(latitude);
        int y = (int) Math.floor((1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * n);
        return Math.max(0, Math.min(n - 1, y));
    }

    public OfflineTilePyramidRegionDefinition getDefinition() {
        return definition;
    }

    public void setObserver(OfflineRegionObserver observer) {
        this.observer = observer;
    }

    public void setDownloadState(int state) {
        handler.removeCallbacks(downloadNextTile);
        if (state == STATE_ACTIVE) {
            handler.post(downloadNextTile);
        }
    }
}
