/*
 * Converts the core library's coordinate and style models into Google Maps LatLng and LatLngBounds
 * values.
 */
package it.lastminute.onlinemaps.adapters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.fenlara.m2acore.maps.adapters.LatLngAdapter;
import com.fenlara.m2acore.maps.models.LMMapStyle;
import com.fenlara.m2acore.maps.models.LMPoiCoord;

import java.util.ArrayList;

public class OnlineMapLatLngAdapter extends LatLngAdapter<LatLng, LatLngBounds> {

    @Override
    @NonNull
    public LatLng getLatLngFromPoiCoord(@NonNull LMPoiCoord lmPoiCoord) {
        return new LatLng(lmPoiCoord.latitude, lmPoiCoord.longitude);
    }

    @Override
    @Nullable
    public LatLngBounds getLatLngBoundsFromMapStyle(@NonNull LMMapStyle mapStyle) {
        LatLngBounds res = null;
        if (mapStyle.getRegionBounds() != null) {
            LMMapStyle.Bounds regionBounds = mapStyle.getRegionBounds();
            // The north-west and south-east corners define the box; for example, north 46, south
            // 44, west 7, east 9 gives bounds from (44, 7) to (46, 9).
            res = new LatLngBounds.Builder()//
                    .include(new LatLng(regionBounds.getLatNorth(), regionBounds.getLonWest()))//
                    .include(new LatLng(regionBounds.getLatSouth(), regionBounds.getLonEast()))//
                    .build();
        }
        return res;
    }

    @Nullable
    @Override
    public LatLngBounds buildLatLngBoundsFromPoiCoordsList(ArrayList<LMPoiCoord> lmPoisCoords) {
        LatLngBounds.Builder latlngBuilder = new LatLngBounds.Builder();
        LatLngBounds latLngBounds = null;
        // A null or empty list returns null, because LatLngBounds.Builder.build throws an
        // IllegalStateException when no point has been included.
        if (lmPoisCoords != null && !lmPoisCoords.isEmpty()) {
            LMPoiCoord lmPoiCoord;
            LatLng latLng;
            for (int i = 0; i < lmPoisCoords.size(); i++) {
                lmPoiCoord = lmPoisCoords.get(i);
                latLng = getLatLngFromPoiCoord(lmPoiCoord);
                latlngBuilder.include(latLng);
            }

            latLngBounds = latlngBuilder.build();
        }

        return latLngBounds;
    }
}
