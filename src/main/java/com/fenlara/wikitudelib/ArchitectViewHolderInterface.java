package com.fenlara.wikitudelib;

import android.location.LocationListener;

import com.wikitude.architect.ArchitectView;

/**
 * What an activity holding an ArchitectView provides to set it up.
 */
public interface ArchitectViewHolderInterface {

    /**
     * Starts and stops location updates with the activity.
     */
    interface ILocationProvider {
        void onResume();

        void onPause();
    }

    String getActivityTitle();

    /**
     * @return the world to load, a path under the assets
     */
    String getARchitectWorldPath();

    ArchitectView.ArchitectUrlListener getUrlListener();

    int getContentViewId();

    String getWikitudeSDKLicenseKey();

    int getArchitectViewId();

    /**
     * Returns the provider that hands location fixes to the given listener.
     */
    ILocationProvider getLocationProvider(LocationListener locationListener);

    /**
     * @return the listener told when the compass accuracy changes, or null
     */
    ArchitectView.SensorAccuracyChangeListener getSensorAccuracyListener();

    /**
     * Culling distance in meters when the world starts; points of interest farther away than this
     * are not drawn.
     */
    float getInitialCullingDistanceMeters();
}
