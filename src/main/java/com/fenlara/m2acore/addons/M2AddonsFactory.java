/*
 * Turns an addon description into a working addon: build resolves the description's name to an
 * ADDONS_NAMES constant, get picks the matching shared instance, and build then initializes it
 * with the application and the description.
 */
package com.fenlara.m2acore.addons;

import android.app.Application;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.fenlara.m2acore.addons.models.M2Addon;
import com.fenlara.m2acore.addons.models.json.AddonJson;
import com.fenlara.m2acore.helpers.M2ALog;

public class M2AddonsFactory<T extends M2Addon> {
    private static final String TAG = M2AddonsFactory.class.getName();

    @Nullable
    public T build(@NonNull Application application, @NonNull AddonJson addonJson) {
        M2ALog.d(TAG, "build");
        T res = null;
        try {
            // valueOf is case-sensitive and throws on an unknown or null name; the catch below
            // logs that and build returns null.
            M2AddonsConstants.ADDONS_NAMES addon = M2AddonsConstants.ADDONS_NAMES.valueOf(addonJson.name);
            res = get(addon);
            if (res != null) {
                // Exceptions thrown by initialize are caught below too, but res is already set, so
                // build still returns the instance.
                res.initialize(application, addonJson);
            }
        }catch (Exception e){
            M2ALog.e(TAG,String.format("No addon with this name: %s - %s",addonJson.name, Log.getStackTraceString(e)));
        }
        return res;
    }

    @Nullable
    public T get(@NonNull M2AddonsConstants.ADDONS_NAMES addon) {
        M2ALog.d(TAG, String.format("get: %s",addon.name()));
        T res = null;
        // Only mapbox has a case; any other constant, such as wikitude, leaves res null, so build
        // skips initialize.
        switch (addon) {
            case mapbox:
                res = (T) OfflineMapAddon.getInstance();
                break;
        }
        return res;
    }
}
