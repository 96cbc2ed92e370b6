/*
 * Turns parsed add-on JSON entries into M2Addon instances. Each entry is filtered by platform,
 * sent by name either to the tracker factory or to the generic add-on factory, and built with the
 * application. The list method repeats this for every entry and keeps only the results that are
 * not null.
 */
package com.fenlara.lib.addons.adapters;

import android.app.Application;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fenlara.lib.addons.trackers.M2ATrackerFactory;
import com.fenlara.m2acore.addons.M2AddonsFactory;
import com.fenlara.m2acore.addons.models.M2Addon;
import com.fenlara.m2acore.addons.models.json.AddonJson;
import com.fenlara.m2acore.addons.trackers.M2ATracker;
import com.fenlara.m2acore.helpers.M2ALog;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapts AddonJson entries into M2Addon objects, choosing the factory that fits each addon.
 */
public class M2AddonsAdapter {
    private static final String TAG = M2AddonsAdapter.class.getName();

    @Nullable
    public M2Addon adaptAddonsJsonObToM2Addon(Application application, @NonNull AddonJson addonJ) {
        M2ALog.d(TAG, String.format("adaptAddonsJsonObToM2Addon() for AddonJson with name: %s, platform: %s, key: %s", addonJ.name, addonJ.platform, addonJ.key));
        M2Addon res = null;
        // The platform is compared without regard to case, so "android" and "Any" both pass; any
        // other platform returns null.
        if (addonJ.platform.equalsIgnoreCase("ANDROID") ||
                addonJ.platform.equalsIgnoreCase("ANY")) {
            M2AddonsFactory factory = null;
            // The tracker test runs first, so a name that counts as both a tracker and an add-on
            // goes to M2ATrackerFactory. A name that matches neither leaves factory null.
            if (M2ATracker.isATracker(addonJ.name)) {
                factory = new M2ATrackerFactory();
            } else if (M2Addon.isAnAddon(addonJ.name)) {
                factory = new M2AddonsFactory();
            }
            if (factory != null) {
                res = factory.build(application, addonJ);
            }
        }
        return res;
    }

    /**
     * Returns a new list in input order, leaving out entries that adapted to null; an empty input
     * gives an empty list.
     */
    @Nullable
    public List<M2Addon> adaptAddonsJsonObListToM2AddonList(Application application, @NonNull List<AddonJson> addonJsonList) {
        M2ALog.d(TAG, "adaptAddonsJsonObListToM2AddonList()");
        ArrayList<M2Addon> res = new ArrayList<>();
        for (int i = 0; i < addonJsonList.size(); i++) {
            AddonJson addonJ = addonJsonList.get(i);
            M2Addon m2Addon = adaptAddonsJsonObToM2Addon(application, addonJ);
            if (m2Addon != null) {
                res.add(m2Addon);
            }
        }
        return res;
    }
}
