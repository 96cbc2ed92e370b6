/*
 * Builds the info window for a tapped marker on a GoogleMap. getInfoWindow matches the marker back
 * to its poi through the load business, which compares position and title, and asks the display
 * helper for a view holder. When the window is first opened, it also starts a Picasso download of
 * the poi's popup image and animates the camera to the marker. The map draws an info window as a
 * static image, so when the bitmap arrives getInfoContents calls showInfoWindow again to redraw
 * it. The markerShowingInfoWindow and infoWindow fields hold the most recent marker and view
 * across these calls.
 */
package it.lastminute.onlinemaps.adapters;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.maps.LMMapInfoViewHolder;
import com.fenlara.m2acore.maps.interfaces.MapInfoWindowDisplayable;
import com.fenlara.m2acore.maps.models.LMPoiItem;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import it.lastminute.onlinemaps.business.OnMapCameraBusiness;
import it.lastminute.onlinemaps.business.OnMapPoiAndItinerariesLoadBusiness;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * OnMap Google InfoWindowAdapter implementation
 */
public class OnMapsInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private static final String TAG = OnMapsInfoWindowAdapter.class.getName();
    /**
     * Last marker handed to either callback; both getInfoWindow and getInfoContents overwrite it.
     */
    private Marker markerShowingInfoWindow;
    private OnMapPoiAndItinerariesLoadBusiness mapPoiAndItinerariesLoadBusiness;
    private List<LMPoiItem> poiList;
    private OnMapCameraBusiness onMapCameraBusiness;
    private View infoWindow;
    /**
     * Held weakly, so the adapter does not keep the map alive; once the map is collected,
     * centerCameraOnPoi skips the animation.
     */
    private WeakReference<GoogleMap> googleMapRef;
    private MapInfoWindowDisplayable mapInfoWindowHelper;

    public OnMapsInfoWindowAdapter(GoogleMap googleMap, List<LMPoiItem> poiList, OnMapPoiAndItinerariesLoadBusiness mapPoiAndItinerariesLoadBusiness,
                                   OnMapCameraBusiness onMapCameraBusiness, MapInfoWindowDisplayable mapInfoWindowHelper) {
        this.mapPoiAndItinerariesLoadBusiness = mapPoiAndItinerariesLoadBusiness;
        this.poiList = poiList;
        this.onMapCameraBusiness = onMapCameraBusiness;
        googleMapRef = new WeakReference<>(googleMap);
        this.mapInfoWindowHelper = mapInfoWindowHelper;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        M2ALog.d(TAG, String.format("getInfoWindow with marker with title: %s", marker.getTitle()));
        // Null when no poi in poiList has both the same position and the same title as the marker;
        // the helper then receives null.
        LMPoiItem poiItemFromMarker = this.mapPoiAndItinerariesLoadBusiness.getPoiItemFromMarker(poiList, marker);
        M2ALog.d(TAG, String.format("poiItemFromMarker is null?: %s", poiItemFromMarker == null));

        LMMapInfoViewHolder viewHolder = this.mapInfoWindowHelper.getInfoWindow(poiItemFromMarker);
        // Null when the helper returns no holder; a null from getInfoWindow makes the map fall
        // back to getInfoContents, which returns null here, so the default window is used.
        infoWindow = viewHolder != null ? viewHolder.viewContainer : null;

        // load image only if the infoWindow is not shown and center camera on poi coordinates
        if (!marker.isInfoWindowShown()) {
            M2ALog.d(TAG, "infoWindow is not shown");
            markerShowingInfoWindow = marker;
            // load the popup image into the info window
            if (viewHolder != null) {
                loadImage(marker, poiItemFromMarker, viewHolder.image);
            }

            centerCameraOnPoi(marker);
        }

        return infoWindow;
    }

    @Override
    public View getInfoContents(Marker marker) {
        M2ALog.d(TAG, "getInfoContents()");
        markerShowingInfoWindow = marker;
        // resize the info window when the image has been loaded
        if (markerShowingInfoWindow != null) {
            if (markerShowingInfoWindow.isInfoWindowShown()) {
                markerShowingInfoWindow.showInfoWindow();
            }
        }

        return null;
    }

    private void centerCameraOnPoi(Marker marker) {
        M2ALog.d(TAG, "centerCameraOnPoi()");
        // The two-argument buildCameraMovement moves only the centre and keeps the current zoom.
        CameraUpdate cameraUpdate = onMapCameraBusiness.buildCameraMovement(marker.getPosition().latitude, marker.getPosition().longitude);

        GoogleMap googleMap = googleMapRef.get();
        if (googleMap != null) {
            // 600 ms animation with no completion callback.
            googleMap.animateCamera(cameraUpdate, 600, null);
        }
    }

    /**
     * @param marker              The marker where the image has to be added
     * @param poiItemFromMarker   the poi contains the image url
     * @param infoWindowImageView the imageView
     */
    private void loadImage(final Marker marker, LMPoiItem poiItemFromMarker, final ImageView infoWindowImageView) {
        M2ALog.d(TAG, "loadImage()");
        // Picasso delivers these callbacks on the main thread, where the image view may be
        // changed.
        Target imageTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                M2ALog.d(TAG, "onBitmapLoaded()");
                infoWindowImageView.setImageBitmap(bitmap);
                // Triggers the redraw so the static window picks up the new bitmap.
                getInfoContents(marker);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                M2ALog.d(TAG, "onBitmapFailed()");
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                // Clears any earlier bitmap so a stale image is not shown while the new one loads.
                infoWindowImageView.setImageDrawable(null);
                M2ALog.d(TAG, "onPrepareLoad()");
            }
        };
        // Picasso holds a Target only weakly; the tag keeps a strong reference so the anonymous
        // target is not collected before the load finishes.
        infoWindowImageView.setTag(imageTarget);
        Picasso.with(infoWindowImageView.getContext()) //
                .load(poiItemFromMarker.getPopupImage()) //
                .into(imageTarget);
    }
}
