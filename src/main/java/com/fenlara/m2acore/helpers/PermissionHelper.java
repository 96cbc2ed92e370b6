package com.fenlara.m2acore.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.PermissionChecker;

import com.fenlara.m2acore.R;

public class PermissionHelper {

    public static int GENERAL_PERMISSION_REQUEST_CODE = 12;
    public static final int CAMERA_PERMISSION_REQUEST = 1;
    public static final int LOCATION_PERMISSION_REQUEST = 11;

    //Mini Lib Manifest permissions
    public static String[] MANIFEST_INITIAL_PERMISSIONS = new String[]{
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,

            //Maps and geolocation
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,

            //Files
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    // Prevent instanciation
    private PermissionHelper() { }

    /**
     *
     * Launches granted user permissions or demands them
     * @param activityWithPermissionCallback a context with an OnCallback implementation
     * @param code the number of the permission request you are performing
     * @param permissions the permissions to be queried
     * @param <T> a type that implements both OnRequestPermissionsResultCallback and Activity classes
     */
    public static <T extends Activity & ActionAfterCheckingPermissionCallback> void checkAndStartOperations(T activityWithPermissionCallback, int code, String... permissions) {
        // With a null activity nothing happens: no request is made and no callback runs.
        if (activityWithPermissionCallback != null) {

            // When every permission is already granted, the callback runs at once with the same
            // code and no system request is made.
            if (hasSelfPermissions(activityWithPermissionCallback, permissions)) {
                activityWithPermissionCallback.doActionPostPermissionCallback(code);
            } else {
                // The toast only adds an explanation; the request below is sent whether or not it
                // appears.
                if (shouldShowRequestPermissionRationale(activityWithPermissionCallback, permissions)) {

                    M2AToastHelper.showToast(activityWithPermissionCallback, activityWithPermissionCallback.getString(R.string.warning_msg_permission_needed));
                }

                // The answer arrives later through onRequestPermissionsResult on this same
                // activity, tagged with code.
                ActivityCompat.requestPermissions(activityWithPermissionCallback, permissions, code);
            }
        }

    }

    //=========================================================================================
    //      Permission Helper methods
    //=========================================================================================

    /**
     * Check permissions granted
     */
    public static boolean verifyPermissions(int... grantResults) {
        // An empty grantResults array returns true, because no entry can fail the check.
        for (int result : grantResults) {
            // Verify that each required permission has been granted, otherwise return false.
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks if a given list of permissions are granted
     *
     * @param context     the context from which the check is run
     * @param permissions the single or list of permissions to check
     * @return a boolean to indicate if permissions are granted or not
     */
    public static boolean hasSelfPermissions(Context context, String... permissions) {
        // Stops at the first permission that is not granted; passing no permissions returns true.
        for (String permission : permissions) {
            if (PermissionChecker.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    /**
     * @param activity for which the check is run
     */
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String... permissions) {
        // True as soon as any one permission needs a rationale; an empty list returns false.
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }

        return false;
    }

    /**
     * @param fragment for which the check is run
     */
    public static boolean shouldShowRequestPermissionRationale(Fragment fragment, String... permissions) {
        // Same rule as the Activity overload, but asked through the fragment.
        for (String permission : permissions) {
            if (fragment.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }

        return false;
    }

    //=============================================================================================
    //      Interfaces
    //=============================================================================================

    public interface ActionAfterCheckingPermissionCallback extends ActivityCompat.OnRequestPermissionsResultCallback {

        /**
         * Callback after checking permissions that gives
         * a generic param
         */
        void doActionPostPermissionCallback(Object... request);
    }
}
