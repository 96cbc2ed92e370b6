/*
 * Base for addons. initialize copies the name and key from an AddonJson and marks the addon
 * enabled. isAnAddon checks a name against the ADDONS_NAMES enum. Until initialize runs, isEnabled
 * reports false and name and key stay null.
 */
package com.fenlara.m2acore.addons.models;

import android.app.Application;
import android.support.annotation.NonNull;

import com.fenlara.m2acore.addons.M2AddonsConstants;
import com.fenlara.m2acore.addons.models.json.AddonJson;
import com.fenlara.m2acore.helpers.M2ALog;

public abstract class M2Addon {

    private final static String TAG = M2Addon.class.getName();

    public String name;
    public String key;
    private boolean isEnabled = false;

    public void initialize(@NonNull Application context, @NonNull AddonJson addonJson) {
        M2ALog.d(TAG, "initialize()");
        isEnabled = true;
        name = addonJson.name;
        key = addonJson.key;
    }

    public static boolean isAnAddon(String addonName) {
        boolean res;
        try {
            // valueOf throws for an unknown name and also for null, and both cases end in the
            // catch as false. A constant that is returned is never null, so a match always gives
            // true.
            M2AddonsConstants.ADDONS_NAMES n = M2AddonsConstants.ADDONS_NAMES.valueOf(addonName);
            res = (n != null);
        } catch (Exception e) {
            res = false;
            M2ALog.w(TAG, String.format("%s is not an addon", addonName));
        }
        M2ALog.d(TAG, String.format("isAnAddon(), the name: %s, is an addon: %s", addonName, res));
        return res;
    }

    public boolean isEnabled() {
        return isEnabled;
    }
}
