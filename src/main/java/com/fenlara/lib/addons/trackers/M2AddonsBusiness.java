/*
 * Reads the addons definition from an asset file, parses it into AddonJson objects with the
 * supplied adapter, and converts those into M2Addon models, logging the count and the load time.
 * retrieveJsonFromFile only reads the asset text. setupAddonsFromJsonFile returns null when that
 * text is null or empty, and otherwise returns whatever the second adapter produces.
 */
package com.fenlara.lib.addons.trackers;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fenlara.lib.addons.adapters.M2AddonsAdapter;
import com.fenlara.lib.util.AssetHelper;
import com.fenlara.m2acore.addons.adapters.AddonsJsonAdapter;
import com.fenlara.m2acore.addons.models.M2Addon;
import com.fenlara.m2acore.addons.models.json.AddonJson;
import com.fenlara.m2acore.helpers.M2ALog;

import java.util.Collections;
import java.util.List;

public class M2AddonsBusiness {
    /**
     * Default asset name; setupAddonsFromJsonFile does not fall back to it, so callers must pass a
     * path explicitly.
     */
    public static final String ADDONS_JSON_FILE_PATH = "addons.json";
    private static final String TAG = M2AddonsBusiness.class.getName();

    public M2AddonsBusiness() {
    }

    @Nullable
    public String retrieveJsonFromFile(Context context, @NonNull String assetAddonsJsonFilePath) {
        M2ALog.d(TAG, String.format("retrieveJsonFromFile() from file: %s", assetAddonsJsonFilePath));
        return AssetHelper.assetToString(context, assetAddonsJsonFilePath);
    }

    @Nullable
    public List<M2Addon> setupAddonsFromJsonFile(final Application application, String assetAddonsJsonFilePath, AddonsJsonAdapter addonsJsonAdapter, M2AddonsAdapter m2AddonsAdapter) {
        M2ALog.d(TAG, "setupAddonsFromJsonFile()");
        long nInitialTime = System.currentTimeMillis();

        List<M2Addon> m2AddonList = null;
        String addonsJson = retrieveJsonFromFile(application.getBaseContext(), assetAddonsJsonFilePath);

        if (null != addonsJson && !addonsJson.isEmpty()) {
            List<AddonJson> addonJsonList = addonsJsonAdapter.adaptListFromJson(addonsJson);
            // Removes every null element the parser produced before conversion, so the list
            // returned by adaptListFromJson must support removal.
            addonJsonList.removeAll(Collections.singleton(null));
            m2AddonList = m2AddonsAdapter.adaptAddonsJsonObListToM2AddonList(application, addonJsonList);
        }

        // The count is logged only when a list was produced; a skipped or failed load still logs
        // the elapsed time below.
        if (null != m2AddonList) {
            M2ALog.d(TAG, String.format("successfully initialized %s addons", m2AddonList.size()));
        }

        long finishTime = System.currentTimeMillis();
        M2ALog.d(TAG, String.format("time to load ADDONS: %s ms", String.valueOf(finishTime - nInitialTime)));


        return m2AddonList;
    }



}
