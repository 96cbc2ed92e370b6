package com.fenlara.m2acore.maps;

import java.util.ArrayList;

/**
 * Interface that allows to find when POIs finished loading
 */
public interface LMPoisLoadable<MARKER_OPTION> {

    /**
     * Receives the marker options built for the POIs once loading has finished.
     */
    void poisLoadedCallback(ArrayList<MARKER_OPTION> poisList);
}
