package com.fenlara.lib.map;

import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.Itinerary;
import com.fenlara.m2acore.maps.models.LMItineraryItem;
import com.fenlara.m2acore.maps.models.LMPoiItem;

import java.util.ArrayList;

/**
 * Map content shared between the retriever and the map screen. Every field is public and assigned
 * directly.
 */
public class M2aMapData {
    /**
     * Pair containing map items (both k1/k2 can be null)
     * k1 contains lmPoiItem representation of k2.
     * Initialized by default with null items.
     */
    public Pair<ArrayList<LMPoiItem>, ArrayList<BaseItem>> poiItemsPairList;

    /**
     * Map item currently selected (from the previous list/grid screen)
     */
    @Nullable
    public Pair<LMPoiItem, BaseItem> selectedItemPair;

    /**
     * Pair containing itinerary items (both k1/k2 can be null)
     * k1 contains LMItineraryItem representation of k2.
     * Initialized by default with null items.
     */
    public Pair<ArrayList<LMItineraryItem>, ArrayList<Itinerary>> itinerariesPairList;

    /**
     * Json representing the map style.
     */
    @Nullable
    public String mapStyleJson;

    /**
     * Both pairs start out non-null with null members, so readers must check first and second
     * rather than the pair itself.
     */
    public M2aMapData() {
        poiItemsPairList = new Pair<>(null, null);
        itinerariesPairList = new Pair<>(null, null);
    }
}
