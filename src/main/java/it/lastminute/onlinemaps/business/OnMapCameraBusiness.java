package it.lastminute.onlinemaps.business;

import android.location.Location;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.fenlara.m2acore.helpers.M2AToastHelper;
import com.fenlara.m2acore.maps.business.MapCameraBusiness;
import com.fenlara.m2acore.maps.business.MapPOIsCoordsBusiness;
import com.fenlara.m2acore.maps.models.LMItineraryItem;
import com.fenlara.m2acore.maps.models.LMMapStyle;
import com.fenlara.m2acore.maps.models.LMPoiCoord;
import com.fenlara.m2acore.maps.models.LMPoiItem;

import it.lastminute.onlinemaps.R;
import it.lastminute.onlinemaps.adapters.OnlineMapLatLngAdapter;

import java.util.ArrayList;

/**
 * Builds Google Maps camera updates from coordinates, bounds and map styles.
 */
public class OnMapCameraBusiness extends MapCameraBusiness<CameraUpdate, GoogleMap, LatLngBounds> {
    private final OnlineMapLatLngAdapter latLngAdapter;

    public OnMapCameraBusiness(@NonNull OnlineMapLatLngAdapter latLngAdapter) {
        this.latLngAdapter = latLngAdapter;
    }

    @Override
    public CameraUpdate buildCameraMovement(double lat, double lon, int zoomLevel) {

        CameraPosition cameraPos = new CameraPosition.Builder() //
                .zoom(zoomLevel)//
                .target(new LatLng(lat, lon))//
                .build();
        return CameraUpdateFactory.newCameraPosition(cameraPos);
    }

    /**
     * Creates the {@link CameraUpdate} object for animating the map, using the right
     * CameraUpdateFactory method basing on the {@link LatLngBounds} object retrieved
     */
    @Override
    public CameraUpdate buildCameraMovement(LatLngBounds latLngBounds) {
        //remember that when using this compact version of newLatLngBounds(LatLngBounds, Padding)
        //the padding accepted value is not in DP, in DP you have to use newLatLngBounds(LatLngBounds, Width, Height, Padding)
        return CameraUpdateFactory.newLatLngBounds(latLngBounds, LATLNG_BOUNDS_PADDING);
    }

    @Override
    public CameraUpdate buildCameraMovement(double lat, double lon) {
        // moves the centre only, keeping the zoom of the map
        return CameraUpdateFactory.newLatLng(new LatLng(lat, lon));
    }

    @Override
    public void correctCameraBounds(@Nullable final GoogleMap googleMap, final ArrayList<LMPoiItem> poiList, final ArrayList<LMItineraryItem> itineraryList, final int zoomLevel) {
        // Coordinates are gathered off the main thread. The animation runs in onPostExecute on the
        // UI thread, where GoogleMap must be used.
        new AsyncTask<Void, Void, CameraUpdate>() {
            @Override
            protected CameraUpdate doInBackground(Void... params) {
                LatLngBounds latLngBounds;
                CameraUpdate cameraUpdate = null;

                ArrayList<LMPoiCoord> lmPoisCoords = MapPOIsCoordsBusiness.retrievePOIsAndItinerariesCoordinates(poiList, itineraryList);
                if (lmPoisCoords != null && lmPoisCoords.size() > 0) {
                    // A single coordinate has no extent to fit, so it is centred at zoomLevel. Two
                    // or more are fitted with bounds plus padding.
                    if (lmPoisCoords.size() > 1) {
                        latLngBounds = latLngAdapter.buildLatLngBoundsFromPoiCoordsList(lmPoisCoords);
                        // newLatLngBounds with padding only requires the map to be laid out
                        // already, otherwise it throws IllegalStateException.
                        cameraUpdate = buildCameraMovement(latLngBounds);
                    } else {
                        LMPoiCoord lmPoiCoord = lmPoisCoords.get(0);
                        cameraUpdate = buildCameraMovement(lmPoiCoord.latitude, lmPoiCoord.longitude, zoomLevel);
                    }
                }

                // Null when there are no coordinates, which leaves the camera unchanged.
                return cameraUpdate;
            }

            @Override
            protected void onPostExecute(CameraUpdate cameraUpdate) {
                super.onPostExecute(cameraUpdate);

                // The map may be null, or passed as null, so it is checked only after the
                // background work.
                if (cameraUpdate != null && googleMap != null) {
                    googleMap.animateCamera(cameraUpdate);
                }

            }
        }.execute();
    }

    /**
     * Centers the map basing on the {@link LMMapStyle} passed
     *
     * @param mapStyle  The style used for the map
     * @param googleMap The google map to be centered
     */
    @Override
    public void centerMapFromStyle(LMMapStyle mapStyle, GoogleMap googleMap) {
        if (googleMap != null && mapStyle != null) {
            // Region bounds take precedence over a single point. If the style has neither, the
            // camera is not moved.
            if (mapStyle.hasRegionBounds()) {
                centerMapInBounds(mapStyle, googleMap);
            } else if (!TextUtils.isEmpty(mapStyle.getLatitude()) && !TextUtils.isEmpty(mapStyle.getLongitude())) {
                centerMapInPoint(mapStyle, googleMap);
            }
        }
    }

    /**
     * centers the map inside certain bounds
     *
     * @param mapStyle  The style used
     * @param googleMap the google map to be updated
     */
    @Override
    protected void centerMapInBounds(LMMapStyle mapStyle, GoogleMap googleMap) {
        // centerMapFromStyle calls this only when hasRegionBounds() is true.
        LatLngBounds regionLatLonBounds = latLngAdapter.getLatLngBoundsFromMapStyle(mapStyle);
        CameraUpdate cameraUpdate = buildCameraMovement(regionLatLonBounds);
        googleMap.animateCamera(cameraUpdate);
    }

    /**
     * centers the map in a certain point with certain zoom
     *
     * @param mapStyle  The style used
     * @param googleMap the google map to be updated
     */
    @Override
    public void centerMapInPoint(LMMapStyle mapStyle, GoogleMap googleMap) {
        // The style strings must be decimal numbers, for example "45.46". parseDouble throws
        // NumberFormatException otherwise.
        double lat = Double.parseDouble(mapStyle.getLatitude());
        double lon = Double.parseDouble(mapStyle.getLongitude());
        int zoom = mapStyle.getZoomLevel();
        CameraUpdate cameraUpdate = buildCameraMovement(lat, lon, zoom);
        googleMap.animateCamera(cameraUpdate);
    }

    /**
     * Centers the map on the current user location, or shows a toast
     * if the location is not available yet
     *
     * @param activity    The current activity
     * @param googleMap The current google map instance
     */
    @Override
    public void centerOnMyLocation(FragmentActivity activity, GoogleMap googleMap) {
        // Null until a location fix is available, so the user is asked to wait instead.
        Location myLocation = googleMap.getMyLocation();
        if (myLocation != null) {
            googleMap
                    .animateCamera(CameraUpdateFactory
                            .newLatLng(new LatLng(myLocation
                                    .getLatitude(), myLocation
                                    .getLongitude())));

        } else {
            M2AToastHelper.showToast(activity,
                    activity.getString(R.string.looking_for_gps));
        }
    }
}
