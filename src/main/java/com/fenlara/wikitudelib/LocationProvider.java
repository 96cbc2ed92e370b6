/*
 * Registers the given listener for updates from each enabled provider in onResume and removes it
 * in onPause. Both use the same listener, so onPause undoes every registration onResume made.
 * Before returning, onResume picks the newest cached fix among those providers and passes it to
 * the listener once, so the listener can get a position without waiting for a live update. Both
 * methods do nothing when the system returned no location manager.
 */
package com.fenlara.wikitudelib;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.fenlara.m2acore.helpers.M2ALog;

/**
 * Gets the device location from the GPS and network providers (those enabled) while the activity is resumed and
 * hands it to the listener.
 */
public class LocationProvider implements ArchitectViewHolderInterface.ILocationProvider {

    private static final String TAG = LocationProvider.class.getSimpleName();

    /* minimum time and distance between two updates */
    private static final long LOCATION_UPDATE_MIN_TIME_MS = 1000;
    /**
     * Zero distance means updates are limited only by the one-second minimum interval.
     */
    private static final float LOCATION_UPDATE_MIN_DISTANCE_M = 0;

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final LocationManager locationManager;
    private final LocationListener locationListener;

    public LocationProvider(Context context, LocationListener locationListener) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.locationListener = locationListener;
    }

    @Override
    public void onResume() {
        if (locationManager == null) {
            return;
        }
        Location lastKnownLocation = null;
        for (String provider : PROVIDERS) {
            // Exceptions are caught per provider, so a missing permission or an unknown provider
            // skips only that provider and the loop goes on to the next.
            try {
                if (locationManager.isProviderEnabled(provider)) {
                    Location location = locationManager.getLastKnownLocation(provider);
                    // Keeps the fix with the larger getTime, and only a strictly newer time
                    // replaces it, so on equal times the earlier provider in PROVIDERS wins.
                    // Example: a GPS fix at 5000 ms and a network fix at 7000 ms gives the network
                    // fix.
                    if (location != null && (lastKnownLocation == null || location.getTime() > lastKnownLocation.getTime())) {
                        lastKnownLocation = location;
                    }
                    locationManager.requestLocationUpdates(provider, LOCATION_UPDATE_MIN_TIME_MS, LOCATION_UPDATE_MIN_DISTANCE_M, locationListener);
                } else {
                    M2ALog.d(TAG, "location provider disabled: " + provider);
                }
            } catch (SecurityException e) {
                M2ALog.w(TAG, "no permission for the location provider " + provider + ": " + e.getMessage());
            } catch (IllegalArgumentException e) {
                M2ALog.w(TAG, "no location provider " + provider + ": " + e.getMessage());
            }
        }
        if (lastKnownLocation != null) {
            locationListener.onLocationChanged(lastKnownLocation);
        }
    }

    @Override
    public void onPause() {
        if (locationManager == null) {
            return;
        }
        try {
            locationManager.removeUpdates(locationListener);
        } catch (SecurityException e) {
            M2ALog.w(TAG, "removing location updates: " + e.getMessage());
        }
    }
}
