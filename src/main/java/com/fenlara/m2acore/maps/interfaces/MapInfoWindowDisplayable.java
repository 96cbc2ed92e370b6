package com.fenlara.m2acore.maps.interfaces;

import android.support.annotation.Nullable;

import com.fenlara.m2acore.maps.LMMapInfoViewHolder;
import com.fenlara.m2acore.maps.models.LMPoiItem;

/**
 * Map info window creator for a POI Item
 */
public interface MapInfoWindowDisplayable {

    /**
     * Map info window creator. If this method return null, the default map info window is used
     *
     * @param poiItem
     * @return
     */
    @Nullable
    LMMapInfoViewHolder getInfoWindow(LMPoiItem poiItem);
}
