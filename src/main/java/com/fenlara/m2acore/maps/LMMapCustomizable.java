package com.fenlara.m2acore.maps;

import com.fenlara.m2acore.maps.models.LMMapStyle;

/**
 * Interface to implement if user wants to customize the map
 *
 */
public interface LMMapCustomizable {

    /**
     * Callback once the map has retrieved the options from query
     *
     * @LAZYMUST This method should be called on UI Thread
     */
    void retrieveMapTypeCallback(LMMapStyle mapStyle);

    //TODO: implement custom style
}
