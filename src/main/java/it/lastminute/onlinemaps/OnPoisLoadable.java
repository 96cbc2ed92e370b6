/*
 * Fixes the loaded-points callback to Google Maps MarkerOptions, so an implementer receives the
 * loaded markers as an ArrayList of MarkerOptions.
 */
package it.lastminute.onlinemaps;

import com.google.android.gms.maps.model.MarkerOptions;
import com.fenlara.m2acore.maps.LMPoisLoadable;

import java.util.ArrayList;

public interface OnPoisLoadable extends LMPoisLoadable<MarkerOptions> {

    @Override
    void poisLoadedCallback(ArrayList<MarkerOptions> markerOptionsArrayList);

}
