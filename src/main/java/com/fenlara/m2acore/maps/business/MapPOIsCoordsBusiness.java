package com.fenlara.m2acore.maps.business;

import com.fenlara.m2acore.maps.models.LMItineraryItem;
import com.fenlara.m2acore.maps.models.LMPoiCoord;
import com.fenlara.m2acore.maps.models.LMPoiItem;

import java.util.ArrayList;

/**
 * Manage all method for all points on the map ( POIs & Itineraries)
 */
public class MapPOIsCoordsBusiness {


    /**
     * Return the list of all points position ( POIs markers & itineraries point on the map)
     * @param p_POIsList
     * @param p_itinerariesList
     * @return
     */
    public static ArrayList<LMPoiCoord> retrievePOIsAndItinerariesCoordinates(ArrayList<LMPoiItem> p_POIsList, ArrayList<LMItineraryItem> p_itinerariesList) {
        // POI coordinates come first, then itinerary points in list order. Null or empty inputs
        // add nothing, so the result may be empty but is never null.
        ArrayList<LMPoiCoord> l_POIsIncludedPointList = new ArrayList<LMPoiCoord>();

        //fill coordinates from POI list if available
        fillCoordsListWithPoisList(p_POIsList, l_POIsIncludedPointList);
        //fill coordinates from itineraries list if available
        fillCoordListWithItineraries(p_itinerariesList, l_POIsIncludedPointList);

        return l_POIsIncludedPointList;
    }


    /**
     * Fill the LMPoi list from the POI Items
     *
     * @param p_POIsList
     * @param p_POIsIncludedPointList
     */
    public static void fillCoordsListWithPoisList(ArrayList<LMPoiItem> p_POIsList, ArrayList<LMPoiCoord> p_POIsIncludedPointList) {
        // Appends to the caller's list and skips null POI entries. Example: two POIs plus one null
        // entry add two coordinates.
        if (p_POIsList != null && !p_POIsList.isEmpty()) {
            for (int i = 0; i < p_POIsList.size(); i++) {
                LMPoiItem lmPoiItem = p_POIsList.get(i);
                if (lmPoiItem != null) {
                    double currentLatitude = lmPoiItem.getLatitudeD();
                    double currentLongitude = lmPoiItem.getLongitudeD();
                    LMPoiCoord tempCoord = new LMPoiCoord(currentLatitude, currentLongitude);
                    p_POIsIncludedPointList.add(tempCoord);
                }
            }
        }
    }

    /**
     * Adds each itinerary's point list as it stands, skipping null itineraries and null point
     * lists. addAll adds the same LMPoiCoord objects, not copies.
     */
    public static void fillCoordListWithItineraries(ArrayList<LMItineraryItem> p_itinerariesList, ArrayList<LMPoiCoord> p_POIsIncludedPointList) {
        if (p_itinerariesList != null && !p_itinerariesList.isEmpty()) {
            for (int i = 0; i < p_itinerariesList.size(); i++) {
                LMItineraryItem itineraryItem = p_itinerariesList.get(i);
                if (itineraryItem != null) {
                    ArrayList<LMPoiCoord> itinerariesCoordinatesList = itineraryItem.getPointList();
                    if (itinerariesCoordinatesList != null) {
                        p_POIsIncludedPointList.addAll(itinerariesCoordinatesList);
                    }
                }
            }
        }
    }

}
