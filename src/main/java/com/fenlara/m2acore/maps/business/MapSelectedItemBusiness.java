package com.fenlara.m2acore.maps.business;

import android.content.Context;

import com.fenlara.m2acore.helpers.M2APreferenceHelper;
import com.fenlara.m2acore.maps.models.LMPoiItem;

import java.util.ArrayList;

/**
 * Class to retrieve marker selected
 */
public class MapSelectedItemBusiness {


    /**
     * retrieve selected item by user on map
     *
     * @param i_context
     */
    public String retrieveSelectedItemKey(Context i_context) {
        // Reads the key through M2APreferenceHelper; this class keeps no state of its own.
        return M2APreferenceHelper.getMapClickedItemKey(i_context);
    }


    /**
     * Retrieve selected item from POI list
     * @param i_poiList
     * @param i_selectedItemKey
     * @return
     */
    public LMPoiItem retrieveSelectedItemFromPoiList( ArrayList<LMPoiItem> i_poiList, String i_selectedItemKey) {
        // Returns the first POI whose id equals the key. Returns null when the list is null or
        // empty, the key is null, or nothing matches.
        LMPoiItem selectedPoiItem = null;
        if (i_poiList != null && !i_poiList.isEmpty() && i_selectedItemKey != null) {
            for (LMPoiItem poiItem : i_poiList) {
                if (poiItem.getMyId().equals(i_selectedItemKey)) {
                    selectedPoiItem= poiItem;
                    break;
                }
            }
        }
        return selectedPoiItem;
    }

}
