/*
 * Persists the map's augmented-reality flag and style id as strings in the app's shared
 * preferences file, and rebuilds a MapStyleBean from them. This class writes the flag only as
 * AUGUMENTED_REALITY_IS_PRESENT, so a bean comes back only after both that flag and a non-empty
 * style id have been stored.
 */
package com.fenlara.lib.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fenlara.lib.M2aApp;
import com.fenlara.lib.util.M2AConstants;
import com.fenlara.m2acore.helpers.M2ALog;

/**
 * Manager of map items presentation preferences (augmented reality, style).
 */
public class MapStylePreferences {
    public static String AUGMENTED_REALITY_PREF  = "augmented_reality_pref";
    public static final String AUGUMENTED_REALITY_IS_PRESENT = "1";
    private static final String STYLEID_PREF = "styleid_pref";
    private static final String TAG = MapStylePreferences.class.getName();

    /**
     * Stores only the style id; the bean's augmented-reality value is not written, and nothing
     * happens when there is no app instance.
     */
    public static void storeMapGeneralStyle(MapStyleBean mapStyleBean) {
        String styleId = mapStyleBean.getStyleId();

        if (M2aApp.getInstance() != null) {
            storeStyleIdPresence(M2aApp.getInstance(), styleId);
        }
    }

    public static void storeAugumentedRealityPresence(Context context) {
        SharedPreferences settings = context.getSharedPreferences(M2AConstants.SHARED_PREF, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(AUGMENTED_REALITY_PREF, AUGUMENTED_REALITY_IS_PRESENT);
        // commit writes synchronously and returns a result that is ignored here; the style id
        // below is written with asynchronous apply instead.
        editor.commit();
    }

    public static void storeStyleIdPresence(Context context,  String styleId) {
        SharedPreferences settings = context.getSharedPreferences(M2AConstants.SHARED_PREF, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(STYLEID_PREF, styleId);
        editor.apply();
    }

    public static MapStyleBean retrieveMapGeneralStyle() {
        MapStyleBean mapStyleBean = null;
        if (M2aApp.getInstance() != null) {
            SharedPreferences sharedPreferences = M2aApp.getInstance().getSharedPreferences(M2AConstants.SHARED_PREF, 0);
            // Both keys default to null, so a bean is built only when both were stored as
            // non-empty strings; otherwise the method returns null.
            String augumentedReality = sharedPreferences.getString(AUGMENTED_REALITY_PREF, null);
            String styleId = sharedPreferences.getString(STYLEID_PREF, null);

            if (!TextUtils.isEmpty(augumentedReality) && !TextUtils.isEmpty(styleId)) {
                mapStyleBean = new MapStyleBean();
                mapStyleBean.setAugmentedReality(augumentedReality);
                mapStyleBean.setStyleId(styleId);
            }

        }
        return mapStyleBean;
    }

    public static boolean retrieveAugmentedRealityPresence() {
        M2ALog.d(TAG, "retrieveAugmentedRealityPresence()");
        SharedPreferences sharedPreferences = M2aApp.getInstance().getSharedPreferences(M2AConstants.SHARED_PREF, 0);
        String augumentedReality = sharedPreferences.getString(AUGMENTED_REALITY_PREF, null);
        // A missing key, or any stored value other than the present marker, gives false.
        return augumentedReality != null && augumentedReality.equals(AUGUMENTED_REALITY_IS_PRESENT);

    }
}
