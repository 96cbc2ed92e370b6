/*
 * Reads and writes small app flags in one private SharedPreferences file: the selected map item
 * key, whether the offline map popup was shown, whether the map was downloaded, whether the map
 * info dialog was shown, the initialization skip and alert state, and the weather unit. Each flag
 * has a save method and a read method that share one key constant. Most methods treat a null
 * context as a no-op or a default read. The generic string pair and saveWeatherDegreesPreferences
 * call the context directly.
 */
package com.fenlara.m2acore.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import com.fenlara.m2acore.M2aGlobalConstants;

public class M2APreferenceHelper {

    private static final String TAG = M2APreferenceHelper.class.getSimpleName();

    /**
     * File name shared by every method here. Changing it makes all previously saved values
     * unreachable.
     */
    public final static String M2A_SHARED_PREFERENCES_PARAM = "Map2appSharedPref";
    /**
     * Keys inside the file. Each is written and read by exactly one pair of methods, and changing
     * a string loses whatever was saved under it.
     */
    private final static String MAP_INFOS_DIALOG_PARAM = "map_infos_dialog_param";
    private final static String INITIALIZZATION_SKIPPED_PARAM = "initializzation_skipped";
    private final static String INITIALIZZATION_ALERT_STATE_PARAM = "initializzation_state";
    private static final String SELECTED_ITEM = "selectedItem";
    private static final String OFFLINE_MAP_POPUP_IS_SHOWED = "offline_map_popup_is_showed";
    private static final String OFFLINE_MAP_POPUP_IS_DOWNLOADED = "offline_map_popup_is_downloaded";
    private static final String WEATHER_DEGREES_IS_CELSIUS_PARAM = "weather_degrees_is_celsius";

    public static void saveToSharedPreferences(Context context, String key, String value) {
        SharedPreferences mPrefs = context.getSharedPreferences(M2A_SHARED_PREFERENCES_PARAM, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = mPrefs.edit();
        prefsEditor.putString(key, value);
        // commit writes synchronously and its success result is ignored. A null context throws
        // here, unlike the null-checked methods below.
        prefsEditor.commit();
    }

    public static String getValueFromSavedPreferences(Context context, String key) {
        SharedPreferences mPrefs = context.getSharedPreferences(M2A_SHARED_PREFERENCES_PARAM, Context.MODE_PRIVATE);
        // A missing key reads as an empty string, so a stored empty value and no value look the
        // same.
        return mPrefs.getString(key, "");
    }


    public static void saveMapClickedItem(Context context, String key) {
        M2ALog.d(TAG, String.format("saveMapClickedItem() of key: %s",key));
        if (context != null) {
            SharedPreferences mPrefs = context.getSharedPreferences(M2A_SHARED_PREFERENCES_PARAM, Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = mPrefs.edit();
            // Always the same SELECTED_ITEM slot, so only the most recent key is kept.
            prefsEditor.putString(SELECTED_ITEM, key);
            prefsEditor.commit();
        }
    }

    public static String getMapClickedItemKey(Context context) {
        String res = "";
        if (context != null) {
             // A null context and a key that was never saved both give an empty string.
             res = context.getSharedPreferences(M2A_SHARED_PREFERENCES_PARAM, Context.MODE_PRIVATE).getString(SELECTED_ITEM, "");
        }

        M2ALog.d(TAG, String.format("getMapClickedItemKey() of key: %s",res));
        return res;
    }

    public static void saveOfflineMapDownloadPopupIsShowed(Context context, boolean isShowed) {
        if (context != null) {
            SharedPreferences mPrefs = context.getSharedPreferences(M2A_SHARED_PREFERENCES_PARAM, Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = mPrefs.edit();
            prefsEditor.putBoolean(OFFLINE_MAP_POPUP_IS_SHOWED, isShowed);
            // apply queues the write to disk asynchronously, unlike the commit used for the
            // downloaded flag.
            prefsEditor.apply();
        }
    }

    public static boolean isOfflineMapDownloadPopupShowed(Context context) {
        // Defaults to false. With IS_IN_DEBUG set, the stored value is never read, so the popup
        // counts as not shown even after true was saved.
        boolean res = false;

        // if is in debug always show the alert
        if(context!=null&& !M2aGlobalConstants.IS_IN_DEBUG){
            res = context.getSharedPreferences(M2A_SHARED_PREFERENCES_PARAM, Context.MODE_PRIVATE).getBoolean(OFFLINE_MAP_POPUP_IS_SHOWED,false);
        }
        return res;
    }


    public static void saveOfflineMapIsDownloaded(Context context, boolean isDownloaded) {
        if (context != null) {
            SharedPreferences mPrefs = context.getSharedPreferences(M2A_SHARED_PREFERENCES_PARAM, Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = mPrefs.edit();
            prefsEditor.putBoolean(OFFLINE_MAP_POPUP_IS_DOWNLOADED, isDownloaded);
            prefsEditor.commit();
        }
    }

    public static boolean isOfflineMapDownloaded(Context context) {
        boolean res = false;
        if (context != null) {
            // Reads false both for a null context and for a flag that was never saved.
            res = context.getSharedPreferences(M2A_SHARED_PREFERENCES_PARAM, Context.MODE_PRIVATE).getBoolean(OFFLINE_MAP_POPUP_IS_DOWNLOADED, false);
        }
        return res;
    }


    public static void saveMapInfosDialogAlreadyShown(Context context){
        if (context != null) {
            SharedPreferences mPrefs = context.getSharedPreferences(M2A_SHARED_PREFERENCES_PARAM, Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = mPrefs.edit();
            // Only ever stores true, and nothing here resets the flag.
            prefsEditor.putBoolean(MAP_INFOS_DIALOG_PARAM, true);
            prefsEditor.apply();
        }
    }

    public static boolean isMapInfosDialogAlreadyShown(Context context){
        boolean res = false;
        if(context!=null){
            res = context.getSharedPreferences(M2A_SHARED_PREFERENCES_PARAM, Context.MODE_PRIVATE).getBoolean(MAP_INFOS_DIALOG_PARAM,false);

        }
        return res;
    }

    public static void saveInitializationAsSkipped(Context context, boolean isSkipped) {
        if (context != null) {
            SharedPreferences mPrefs = context.getSharedPreferences(M2A_SHARED_PREFERENCES_PARAM, Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = mPrefs.edit();
            prefsEditor.putBoolean(INITIALIZZATION_SKIPPED_PARAM, isSkipped);
            prefsEditor.apply();
            M2ALog.d(TAG,"2-----saveInitializationAsSkipped: " + isSkipped);
        }
    }

    public static boolean isInitializationSkipped(Context context) {
        boolean res = false;
        if (context != null){
            // False for a null context or a flag never saved. apply in the saver updates memory at
            // once, so a read right after saving sees the new value.
            res= context.getSharedPreferences(M2A_SHARED_PREFERENCES_PARAM, Context.MODE_PRIVATE).getBoolean(INITIALIZZATION_SKIPPED_PARAM, false);
        }
        M2ALog.d(TAG, "isInitializationSkipped(): " + res);
        return res;
    }



    /**
     * The stored flag is true when the alert was closed. isInitializationAlertClosed reads it back
     * and defaults to false.
     */
    public static void setInitializzationAlertState(Context context, boolean isClosed) {
        if (context != null) {
            SharedPreferences mPrefs = context.getSharedPreferences(M2A_SHARED_PREFERENCES_PARAM, Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = mPrefs.edit();
            prefsEditor.putBoolean(INITIALIZZATION_ALERT_STATE_PARAM, isClosed);
            prefsEditor.commit();
            M2ALog.d(TAG, "3-----initializzationAlertState isClosed: " + isClosed);
        }
    }

    public static boolean isInitializationAlertClosed(Context context) {
        boolean res =false;

        if (context != null) {
          res =  context.getSharedPreferences(M2A_SHARED_PREFERENCES_PARAM, Context.MODE_PRIVATE).getBoolean(INITIALIZZATION_ALERT_STATE_PARAM, false);
        }
        M2ALog.d(TAG,"-----isInitializationAlertClosed(): " + res);
        return res;
    }

    public static void saveWeatherDegreesPreferences(Context context, boolean isCelsiusDegrees) {
        M2ALog.d(TAG, "saveWeatherDegreesPreferences()");
        SharedPreferences mPrefs = context.getSharedPreferences(M2A_SHARED_PREFERENCES_PARAM, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = mPrefs.edit();
        // Stored as the string "true" or "false" rather than a boolean, so the reader can tell an
        // unset preference (null default) from a saved false.
        prefsEditor.putString(WEATHER_DEGREES_IS_CELSIUS_PARAM, isCelsiusDegrees ? "true" : "false");
        prefsEditor.apply();
    }

    @Nullable
    public static Boolean isWeatherDegreesInCelsius(Context context) {
        M2ALog.d(TAG, "isWeatherDegreesInCelsius()");
        // Three outcomes: null when the context is null or nothing was saved, true for a stored
        // "true", and false for any other stored string.
        Boolean res = null;
        if (context != null) {
            String isCelsius = context.getSharedPreferences(M2A_SHARED_PREFERENCES_PARAM, Context.MODE_PRIVATE).getString(WEATHER_DEGREES_IS_CELSIUS_PARAM, null);
            if (isCelsius != null) {
                res = isCelsius.equals("true");
            }
        }
        return res;
    }


}
