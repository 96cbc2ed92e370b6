/*
 * Stand-in for the Mapbox Android SDK (a map renderer not served by any registry reachable here):
 * creates an offline region from its definition and hands it to the callback on the main thread.
 */
package com.mapbox.mapboxsdk.offline;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class OfflineManager {

    public interface CreateOfflineRegionCallback {
        void onCreate(OfflineRegion offlineRegion);
    }

    public static OfflineManager getInstance(Context context) {
        // A new manager each call, unlike Mapbox's single instance.
        return new OfflineManager();
    }

    public void createOfflineRegion(final OfflineTilePyramidRegionDefinition definition, final CreateOfflineRegionCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCreate(new OfflineRegion(definition));
            }
        });
    }
}
