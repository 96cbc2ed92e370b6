package com.fenlara.lib;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Answers as a device with Google Play services does (Robolectric's package manager holds no Play services package).
 */
@Implements(GooglePlayServicesUtil.class)
public class ShadowGooglePlayServicesUtil {

    @Implementation
    public static int isGooglePlayServicesAvailable(Context context) {
        // Always SUCCESS, whatever the context, so code that checks for Play services takes the
        // path of a device that has them.
        return ConnectionResult.SUCCESS;
    }
}
