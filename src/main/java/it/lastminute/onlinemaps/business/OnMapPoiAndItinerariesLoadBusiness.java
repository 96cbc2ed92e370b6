/*
 * Turns the core library's itinerary and poi models into Google Maps drawing objects.
 * loadItineraries converts each itinerary's points with buildLatLngListFromPoiCoordList, styles
 * them with buildPolylineOptions and adds one polyline per itinerary to the map. Each poi becomes
 * MarkerOptions with either the bundled favourite icon or a bitmap from getMarkerBitmap. A marker
 * with no usable icon or coordinates yields null. getPoiItemFromMarker maps a tapped marker back
 * to its poi for the info window adapter.
 */
package it.lastminute.onlinemaps.business;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.maps.business.MapPOIsAndItinerariesLoadBusiness;
import com.fenlara.m2acore.maps.models.LMItineraryItem;
import com.fenlara.m2acore.maps.models.LMPoiCoord;
import com.fenlara.m2acore.maps.models.LMPoiItem;

import it.lastminute.onlinemaps.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class OnMapPoiAndItinerariesLoadBusiness extends MapPOIsAndItinerariesLoadBusiness<MarkerOptions> {

    private static final String TAG = OnMapPoiAndItinerariesLoadBusiness.class.getName();

    /**
     * Draws the itineraries on the map; returns the polylines drawn.
     */
    @UiThread
    public ArrayList<Polyline> loadItineraries(ArrayList<LMItineraryItem> itineraryItemArrayList, GoogleMap googleMap, @Nullable ProgressBar progressBar) {
        // An empty list is returned when the map or the itinerary list is null, and the progress
        // bar is not touched.
        ArrayList<Polyline> polylines = new ArrayList<>();
        if (googleMap != null && itineraryItemArrayList != null) {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }

            PolylineOptions polylineOptions;
            LatLng[] latlngList;

            for (LMItineraryItem itinerary : itineraryItemArrayList) {
                latlngList = buildLatLngListFromPoiCoordList(itinerary);
                polylineOptions = buildPolylineOptions(itinerary, latlngList);
                // The returned polylines keep the same order as the itinerary list.
                polylines.add(googleMap.addPolyline(polylineOptions));
            }

            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
        return polylines;
    }

    @NonNull
    public static LatLng[] buildLatLngListFromPoiCoordList(LMItineraryItem itinerary) {
        LatLng[] latlngList;
        ArrayList<LMPoiCoord> pointList = itinerary.getPointList();
        // The array has the same length and order as the point list; an empty point list gives an
        // empty array.
        latlngList = new LatLng[pointList.size()];
        for (int i = 0; i < pointList.size(); i++) {
            latlngList[i] = new LatLng(pointList.get(i).latitude, pointList.get(i).longitude);
        }
        return latlngList;
    }

    @NonNull
    public static PolylineOptions buildPolylineOptions(@NonNull LMItineraryItem itinerary, @NonNull LatLng[] latlngList) {
        PolylineOptions polylineOptions;
        polylineOptions = new PolylineOptions().add(latlngList);
        // Red is used when no colour is set; the colour is stored as hex without a leading '#', so
        // "00FF00" becomes "#00FF00" (green). Color.parseColor throws IllegalArgumentException on
        // text it cannot parse.
        int itineraryColor = Color.RED;
        if (itinerary.color != null) {
            itineraryColor = Color.parseColor("#" + itinerary.color);
        }
        polylineOptions.color(itineraryColor);

        // Geodesic segments follow the great-circle path over the Earth instead of straight lines
        // on the projection.
        polylineOptions.geodesic(true);

        // Width is in screen pixels; a thickness of zero or below falls back to 2.
        if (itinerary.thickness > 0) {
            polylineOptions.width(itinerary.thickness);
        } else {
            polylineOptions.width(2);
        }
        return polylineOptions;
    }

    @Nullable
    @Override
    protected MarkerOptions buildMarkerOptions(Context context, LMPoiItem poiItem) {
        BitmapDescriptor bitmapDescriptor = retrieveBitmapDescriptorForIcon(context, poiItem);
        MarkerOptions markerOptions = null;
        // Returns null when no icon could be produced or either coordinate is missing, so that poi
        // gets no marker.
        if (bitmapDescriptor != null && poiItem.getLatitude() != null && poiItem.getLongitude() != null) {
            markerOptions = new MarkerOptions()//
                    .position(new LatLng(poiItem.getLatitudeD(), poiItem.getLongitudeD()))//
                    .title(poiItem.getTitle())//
                    .icon(bitmapDescriptor);

        }
        return markerOptions;
    }

    private BitmapDescriptor retrieveBitmapDescriptorForIcon(Context context, LMPoiItem item) {
        M2ALog.i(TAG, "retrieveBitmapDescriptorForIcon");
        BitmapDescriptor bitmapDescriptor;
        // Favourites always use the bundled icon and skip the image download.
        if (item.isFavourite()) {
            bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.icon_favorite);
        } else {
            bitmapDescriptor = retrieveBitmapDescriptorFromUrl(context, item);
        }
        return bitmapDescriptor;
    }

    @Nullable
    private BitmapDescriptor retrieveBitmapDescriptorFromUrl(Context context, LMPoiItem item) {
        BitmapDescriptor bitmapDescriptor = null;
        // An empty image reference leaves the descriptor null, which drops the marker in
        // buildMarkerOptions.
        if (!TextUtils.isEmpty(item.getImage())) {
            try {
                Bitmap markerBitmap = getMarkerBitmap(context, item);
                bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(markerBitmap);
            } catch (IOException e) {
                M2ALog.e(TAG, Log.getStackTraceString(e));
            }
        }
        return bitmapDescriptor;
    }

    @Nullable
    public LMPoiItem getPoiItemFromMarker(List<LMPoiItem> itemsPoiList, Marker marker) {
        LMPoiItem res = null;
        if (itemsPoiList != null && !itemsPoiList.isEmpty()) {

            for (LMPoiItem lmPoiItem : itemsPoiList) {
                LatLng markerPos = marker.getPosition();
                double markerLat = markerPos.latitude;
                double markerLong = markerPos.longitude;

                double poiLat = lmPoiItem.getLatitudeD();
                double poiLon = lmPoiItem.getLongitudeD();

                String poiTitle = lmPoiItem.getTitle();
                String markerTitle = marker.getTitle();

                // Coordinates are compared with exact double equality, so a poi matches only if
                // its parsed latitude and longitude equal the marker's position exactly and its
                // title equals the marker title.
                if (markerLat == poiLat && markerLong == poiLon && poiTitle.equals(markerTitle)) {
                    // The loop has no break, so when several pois match, the last one in the list
                    // is returned.
                    res = lmPoiItem;
                }
            }
        }
        return res;
    }

}
