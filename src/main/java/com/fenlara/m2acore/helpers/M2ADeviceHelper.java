/*
 * Static checks of the device: whether every requested system feature is present, whether the
 * device reports OpenGL ES 2.0 or later, and two comparisons against the platform SDK level.
 */
package com.fenlara.m2acore.helpers;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class M2ADeviceHelper {

    private static String TAG = M2ADeviceHelper.class.getSimpleName();

    public final static boolean areDeviceFeaturesAvailable(Context context,String... neededFeatures) {
        boolean res = false;
        PackageManager packageManager = context.getPackageManager();
        FeatureInfo[] deviceFeaturesList = packageManager.getSystemAvailableFeatures();

        // Stops at the first missing feature and returns false. When no features are requested the
        // loop never runs and the result stays false.
        for (String feat : neededFeatures) {
            res = false;

            for (FeatureInfo devFeat : deviceFeaturesList) {

                if (devFeat.name != null && devFeat.name.equals(feat))
                    res = true;

                // A request for the plain camera also counts as met by a front camera alone, so a
                // device with only a front camera passes.
                if (feat.equalsIgnoreCase("android.hardware.camera") && "android.hardware.camera.front".equalsIgnoreCase(devFeat.name))
                    res = true;
            }

            if (!res) {
                M2ALog.w(TAG,"THIS DEVICE DO NOT SUPPORT " + feat);
                break;
            }
        }


        return res;
    }


    public final static boolean isDeviceSupportingGLV2(Context context){
        ActivityManager activityManager = (ActivityManager) context.getSystemService (Context.ACTIVITY_SERVICE);
        ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo ();
        // reqGlEsVersion holds the major version in its upper 16 bits and the minor version in the
        // lower 16 bits. So 0x20000 means 2.0, and any later version also passes.
        boolean isOk = (configurationInfo.reqGlEsVersion >= 0x20000);
        M2ALog.w(TAG, "THIS DEVICE SUPPORT GL2 = " + isOk);
        return isOk;
    }

    public static boolean hasJellyBean(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
    public static boolean isPostJB(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

}
