/*
 * Shows a warning toast with the no-GPS string resource for the given activity, and does nothing
 * when the activity is null.
 */
package com.fenlara.m2acore.maps.business;

import android.app.Activity;

import com.fenlara.m2acore.R;
import com.fenlara.m2acore.helpers.M2AToastHelper;

public class MapAlertBusiness {
    public static void buildAlertMessageNoGpsToast(final Activity activity){

        if (activity != null) {
            M2AToastHelper.showWarningToast(activity,activity.getResources().getString(R.string.no_gps_warning));
        }

    }
}
