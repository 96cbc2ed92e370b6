/*
 * Converts Itinerary data objects into LMItineraryItem map models. Each model gets the itinerary's
 * display attributes, and every Coord point becomes an LMPoiCoord. Both methods return null rather
 * than an empty list when there is nothing to convert, so callers must null-check the result.
 */
package com.fenlara.core.model_adapters;

import android.support.annotation.Nullable;

import com.fenlara.lib.data.Coord;
import com.fenlara.lib.data.Itinerary;
import com.fenlara.m2acore.maps.models.LMItineraryItem;
import com.fenlara.m2acore.maps.models.LMPoiCoord;

import java.util.ArrayList;
import java.util.List;

public class LMItinerariesAdapter {
    private static final String TAG = LMItinerariesAdapter.class.getName();

    /**
     * Returns null, not an empty list, for null or empty input; otherwise one item per itinerary,
     * in the same order.
     */
    @Nullable
    public static ArrayList<LMItineraryItem> buildLMItinerariesListFromItineraries(List<Itinerary> itinerariesList) {

        ArrayList<LMItineraryItem> res = null;
        if (itinerariesList != null && !itinerariesList.isEmpty()) {
            res = new ArrayList<>(itinerariesList.size());
            for (Itinerary it : itinerariesList) {
                LMItineraryItem el = new LMItineraryItem();
                el.alpha = it.alpha;
                el.color = it.color;
                el.id = it.id;
                el.thickness = it.thickness;
                el.parent = it.parent;
                // When the itinerary has no points this passes null, not an empty list, to
                // setPointList.
                el.setPointList(adaptCoordListWithLMPoiCoordsList(it));
                res.add(el);
            }
        }

        return res;
    }

    /**
     * Reads it without a null check; an itinerary whose point list is empty yields null rather
     * than an empty list.
     */
    public static ArrayList<LMPoiCoord> adaptCoordListWithLMPoiCoordsList(Itinerary it) {

        ArrayList<LMPoiCoord> lmPoiCoordsList = null;
        ArrayList<Coord> pointList = it.getPointList();
        if (pointList != null && !pointList.isEmpty()) {
            lmPoiCoordsList = new ArrayList<>(pointList.size());
            for (Coord coord : pointList) {
                LMPoiCoord lmPoiCoord = new LMPoiCoord(coord.latitude, coord.longitude);
                lmPoiCoordsList.add(lmPoiCoord);
            }
        }
        return lmPoiCoordsList;
    }
}
