/*
 * Two connectivity checks. isNetworkOnline tests one given network type and falls back to Wi-Fi.
 * isOnline tests whichever network the system reports as active.
 */
package com.fenlara.m2acore.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class M2ANetworkHelper {


    private static final String TAG = "NetworkHelper";


    public static boolean isNetworkOnline(Context context, int networkType) {
        boolean status = false;
        try {
            if(context==null) return false;

            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Example: asked for TYPE_MOBILE while mobile is down but Wi-Fi is connected, this
            // still returns true. A null context gives false, and any exception, such as a null
            // ConnectivityManager, is logged and also gives false.
            NetworkInfo netInfo = cm.getNetworkInfo(networkType);
            if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) {
                status = true;
            } else {
                netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED)
                    status = true;
            }

            return status;

        } catch (Exception e) {
            M2ALog.e(TAG,"Error determining the network condition: " + e.getMessage());
            return false;
        }
    }

    public static boolean isOnline(Context context) {

        // Looks the service up through the application context. When there is no active network
        // the result is false.
        ConnectivityManager conMgr = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo i = conMgr.getActiveNetworkInfo();
        return i != null && i.isConnected();
    }

}
