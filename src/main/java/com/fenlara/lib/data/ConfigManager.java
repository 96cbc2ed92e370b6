/*
 * Stores a sort order for each name in one shared, lazily created instance, plus an
 * updatesAvailable flag that starts as false.
 */
package com.fenlara.lib.data;

import java.util.HashMap;
import java.util.Map;

public class ConfigManager {
    public final static String PREF_SORT = "sortOrder";

    private static ConfigManager mConfigManager = null;

    private Map<String, Integer> sortMap;

    public boolean updatesAvailable;

    public static ConfigManager getInstance() {
        if (mConfigManager == null) {
            mConfigManager = new ConfigManager();
        }

        return mConfigManager;
    }

    protected ConfigManager() {
        super();

        sortMap = new HashMap<String, Integer>();
        updatesAvailable = false;
    }

    public void setSort(String name, int order) {
        sortMap.put(name, order);
    }

    public int getSort(String name) {
        // A name that has no stored sort returns 0, which is SORT_DEFAULT/SORT_POSITION in
        // BaseItemList.
        return sortMap.containsKey(name) ? sortMap.get(name) : 0;
    }
}
