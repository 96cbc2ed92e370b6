/*
 * Turns BaseItem records into LMPoiItem map markers. For each item, the list method resolves a
 * size-aware map icon URL and the square icon through the asset cache. It writes the results back
 * onto the caller's BaseItem and then converts it. Coordinates and altitude reach the marker as
 * strings.
 */
package com.fenlara.core.model_adapters;

import android.util.Log;

import com.fenlara.lib.M2aApp;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.Media;
import com.fenlara.lib.personalization.FixedXMLProperties;
import com.fenlara.lib.util.AssetHelperNew;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.maps.models.LMPoiItem;

import java.util.ArrayList;
import java.util.List;

public class LMPoiItemAdapter {
    private static final String TAG = LMPoiItemAdapter.class.getName();

    /**
     * Returns null for null or empty input. It mutates the iconMap and iconSquare fields of the
     * caller's items.
     */
    public static List<LMPoiItem> buildPoiItemListFromBaseItemList(List<BaseItem> itemList) {

        ArrayList<LMPoiItem> poiItemArrayList = null;

        if (itemList != null && !itemList.isEmpty()) {

            poiItemArrayList = new ArrayList<LMPoiItem>(itemList.size());
            for (int i = 0; i < itemList.size(); i++) {

                BaseItem item = itemList.get(i);

                // Catch exceptions so that a failing icon does not stop the loop.
                try {
                    // A throw here or on the next line leaves iconMap unchanged. A throw on the
                    // square icon comes after iconMap was already replaced. In every case the item
                    // is still converted below.
                    String imageMapUrl = FixedXMLProperties.sizeAwareUrl(M2aApp.getInstance(), item.iconMap, FixedXMLProperties.SIZE_ICONMAP, "png");
                    item.iconMap = AssetHelperNew.retrieveAndCacheIcons(imageMapUrl, Media.TYPE_IMAGE);
                    item.iconSquare = AssetHelperNew.retrieveAndCacheIcons(item.iconSquare, Media.TYPE_IMAGE);
                } catch (Exception e) {
                    M2ALog.e(TAG, Log.getStackTraceString(e));
                }

                // A null element throws inside the try and is logged, then converts to null, so
                // the returned list can contain null entries.
                LMPoiItem lmPoiItem = convertBaseItemIntoLmPoiItem(item);
                poiItemArrayList.add(lmPoiItem);
            }
        }

        return poiItemArrayList;
    }

    /**
     * Returns null for null input. Numbers become text through String.valueOf, so a latitude of
     * 45.5 becomes the string 45.5. The key serves both as constructor id and as myId.
     */
    public static LMPoiItem convertBaseItemIntoLmPoiItem(BaseItem baseItem) {

        LMPoiItem lmPoiItem = null;
        if (baseItem != null) {
            lmPoiItem = new LMPoiItem(baseItem.key, baseItem.title, String.valueOf(baseItem.latitude), String.valueOf(baseItem.longitude));
            lmPoiItem.setAltitude(String.valueOf(baseItem.altitude));
            lmPoiItem.setImage(baseItem.iconMap);
            lmPoiItem.setPopupImage(baseItem.iconSquare);
            lmPoiItem.setMyId(baseItem.key);
            lmPoiItem.setFavourite(baseItem.isfave);
        }
        return  lmPoiItem;
    }
}
