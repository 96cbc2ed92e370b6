/*
 * Base activity that ties a Wikitude ArchitectView to the Android life cycle. onCreate builds the
 * view from the subclass's layout, licence key, feature flags and camera, and registers the
 * listeners. onPostCreate loads the world. onResume and onPause start and stop the view, the
 * sensor-accuracy listener and the location provider in matching pairs. Every step after onCreate
 * skips the view when the reference is null.
 */
package com.fenlara.wikitudelib;

import android.app.Activity;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.wikitude.architect.ArchitectView;
import com.wikitude.architect.StartupConfiguration;
import com.fenlara.m2acore.helpers.M2ALog;

/**
 * Activity holding an ArchitectView: it sets the view up with what the subclass provides (layout, licence key,
 * features, camera, world, listeners, location provider) and passes the activity's life cycle on to it.
 */
public abstract class AbstractArchitectCamActivity extends Activity implements ArchitectViewHolderInterface {

    private static final String TAG = AbstractArchitectCamActivity.class.getSimpleName();

    private ArchitectView architectView;
    private ArchitectView.SensorAccuracyChangeListener sensorAccuracyListener;
    private ArchitectViewHolderInterface.ILocationProvider locationProvider;

    /**
     * setContentView must run before findViewById, and architectView.onCreate before any
     * registration or load. The world-loaded listener is registered only when the subclass itself
     * implements that interface, and a null URL listener is skipped.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewId());
        setTitle(getActivityTitle());

        architectView = (ArchitectView) findViewById(getArchitectViewId());
        architectView.onCreate(new StartupConfiguration(getWikitudeSDKLicenseKey(), getFeatures(), getCameraPosition()));

        ArchitectView.ArchitectUrlListener urlListener = getUrlListener();
        if (urlListener != null) {
            architectView.registerUrlListener(urlListener);
        }
        if (this instanceof ArchitectView.ArchitectWorldLoadedListener) {
            architectView.registerWorldLoadedListener((ArchitectView.ArchitectWorldLoadedListener) this);
        }
        // Only stored here. It is registered in onResume and removed in onPause, so it is active
        // only while the activity is in front.
        sensorAccuracyListener = getSensorAccuracyListener();

        // Location updates exist only for geo worlds. Each non-null fix is forwarded with altitude
        // when the fix has one and without it otherwise; provider status changes are ignored.
        if (hasGeo()) {
            locationProvider = getLocationProvider(new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (location != null && architectView != null) {
                        if (location.hasAltitude()) {
                            architectView.setLocation(location.getLatitude(), location.getLongitude(), location.getAltitude(), location.getAccuracy());
                        } else {
                            architectView.setLocation(location.getLatitude(), location.getLongitude(), location.getAccuracy());
                        }
                    }
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            });
        }
    }

    /**
     * @return the camera the world starts with
     */
    protected abstract StartupConfiguration.CameraPosition getCameraPosition();

    /**
     * @return whether the world places its objects by location
     */
    protected abstract boolean hasGeo();

    /**
     * @return whether the world recognizes images
     */
    protected abstract boolean hasIR();

    /**
     * Combines bit flags: geo without image recognition gives GEO alone, both give GEO |
     * IMAGE_RECOGNITION, and neither gives 0. hasGeo is also checked in onCreate, so it must
     * answer the same both times.
     */
    private int getFeatures() {
        return (hasGeo() ? StartupConfiguration.Features.GEO : 0)
                | (hasIR() ? StartupConfiguration.Features.IMAGE_RECOGNITION : 0);
    }

    /**
     * The view's onPostCreate must come before loading the world, and the culling distance is set
     * right after the load.
     */
    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (architectView != null) {
            architectView.onPostCreate();
            M2ALog.d(TAG, "loading the world " + getARchitectWorldPath());
            architectView.load(getARchitectWorldPath());
            architectView.setCullingDistance(getInitialCullingDistanceMeters());
        }
    }

    /**
     * Resumes the view before registering the sensor listener, and resumes location updates last;
     * onPause undoes these in the same order.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (architectView != null) {
            architectView.onResume();
            if (sensorAccuracyListener != null) {
                architectView.registerSensorAccuracyChangeListener(sensorAccuracyListener);
            }
        }
        if (locationProvider != null) {
            locationProvider.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (architectView != null) {
            architectView.onPause();
            if (sensorAccuracyListener != null) {
                architectView.unregisterSensorAccuracyChangeListener(sensorAccuracyListener);
            }
        }
        if (locationProvider != null) {
            locationProvider.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (architectView != null) {
            architectView.onDestroy();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (architectView != null) {
            architectView.onLowMemory();
        }
    }
}
