/*
 * Bundles the POI list, the itinerary list and the selected item key that are handed to a map
 * together.
 */
package com.fenlara.m2acore.maps.models;

import java.util.ArrayList;

public class LMMapDatas {

    public ArrayList<LMPoiItem> poiList;
    public ArrayList<LMItineraryItem> itineraryItemArrayList;
    public String selectedItemKey;

    public LMMapDatas(ArrayList<LMPoiItem> poiList, ArrayList<LMItineraryItem> itineraryItemArrayList, String selectedItemKey) {
        this.poiList = poiList;
        this.itineraryItemArrayList = itineraryItemArrayList;
        this.selectedItemKey = selectedItemKey;
    }

    /**
     * Leaves selectedItemKey null, and retrieveSelectedItemFromPoiList returns null for a null
     * key.
     */
    public LMMapDatas(ArrayList<LMPoiItem> poiList, ArrayList<LMItineraryItem> itineraryItemArrayList) {
        this.poiList = poiList;
        this.itineraryItemArrayList = itineraryItemArrayList;
    }

}
