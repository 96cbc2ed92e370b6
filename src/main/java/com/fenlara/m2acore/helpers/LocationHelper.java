/*
 * Keeps one shared last-good location in a static field. It is fed by a one-shot request to the
 * network provider and by the provider's last known fix. setLocation overwrites the fix's time
 * with the current clock, so getLocation compares a new fix against when the stored one was saved,
 * not when it was measured.
 */
package com.fenlara.m2acore.helpers;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class LocationHelper {

    private final static String TAG = "Location";

    /**
     * Shared by all callers, and null until some location has been set.
     */
    protected static Location lastGood = null;


    public static void requestLocationOnce(Context context) {
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The listener removes itself on its first fix, so one request delivers at most one
        // update.
        LocationListener mainLocationListener = new LocationListener() {

            @Override
            public void onLocationChanged(Location loc) {
                M2ALog.d(TAG, "Got location: " + loc.getLatitude() + "," + loc.getLongitude());
                manager.removeUpdates(this);
                setLocation(loc);
            }

            @Override
            public void onProviderDisabled(String provider) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }
        };
        try {
            // A minimum time and distance of zero ask for an update as soon as the provider has
            // one. An exception here, for example a SecurityException when permission is missing,
            // is logged and the request is dropped.
            manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0.0f, mainLocationListener);
        } catch (Exception e) {
            M2ALog.e(TAG, "Unable to query network location provider: " + e.getMessage());
        }
    }

    /**
     * Changes the passed Location itself, because its time becomes now. A null argument throws.
     */
    public static void setLocation(Location loc) {
        lastGood = loc;
        lastGood.setTime(System.currentTimeMillis());
    }

    public static boolean isGPSEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static Location getLocation(Context context) {
        Location current = null;

        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            current = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            M2ALog.e(TAG, "Unable to get location: " + e.getMessage());
        }
        // Example: a stored fix saved at time 1000 is replaced by a last known fix timed 1500. A
        // fix timed 900 is ignored, and the stored fix is returned.
        if (current != null && (lastGood == null || current.getTime() > lastGood.getTime())) setLocation(current);
        return lastGood;
    }

    public static Float getDistance(Context context,Location itemLocation) {
        Location loc= getLocation(context);
        // Returns null when either location is missing, otherwise the distance in metres.
        return loc!=null&&itemLocation != null ? loc.distanceTo(itemLocation) : null;
    }


    public static int getBearing(Context context, Location dest) {
        return 0;
    }

}
