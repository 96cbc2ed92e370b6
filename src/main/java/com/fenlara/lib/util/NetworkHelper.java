/*
 * Answers whether the device currently has a connection, using the ConnectivityManager of the
 * application singleton. isNetworkOnline asks about one network type and falls back to Wi-Fi,
 * while isOnline asks only about the active network. isOnline is the check both background tasks
 * in this package make before any request.
 */
package com.fenlara.lib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenlara.lib.M2aApp;
import com.fenlara.m2acore.helpers.M2ALog;

public class NetworkHelper {
    private static final String TAG = "NetworkHelper";

    /**
     * Returns false when the app singleton is null or when any exception is thrown. For example,
     * with TYPE_MOBILE disconnected but Wi-Fi connected it returns true.
     */
    public static boolean isNetworkOnline(int typeNetwork)
    {
        boolean status = false;
        M2aApp jmApp = M2aApp.getInstance();
        try
        {
            if(jmApp != null)
            {
                ConnectivityManager cm = (ConnectivityManager)
                        M2aApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = cm.getNetworkInfo(typeNetwork);

                if(netInfo != null && netInfo.getState()==NetworkInfo.State.CONNECTED)
                    status = true;
                else
                {
                    NetworkInfo netInfo2= cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                    if(netInfo2!=null && netInfo2.getState() == NetworkInfo.State.CONNECTED)
                        status = true;
                }
            }

            return status;
        }catch(Exception e )
        {
            M2ALog.e(TAG, "Error determining the network condition: " + e.getMessage());
            return false;
        }
    }

    public static boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager)M2aApp.getInstance().getApplicationContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

        // A null result means there is no active network, which returns false just like a network
        // that is present but not connected.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null && ni.isConnected()) {
            return true;
        }
        return false;

    }
}
