package com.fenlara.m2acore.maps.interfaces;

/**
 * Interface needed for the info window inside the map in order to redirect to the Item detail
 */
public interface ItemDetailLinkable {

    /**
     * This method is called on each info window on the click event to redirect to the item detail
     * @param i_itemKey
     */
    void linkOnItemDetail(String i_itemKey);
}
