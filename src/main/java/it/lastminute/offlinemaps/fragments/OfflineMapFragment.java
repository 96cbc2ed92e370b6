/*
 * Controller fragment for a Mapbox map bounded to the region of an offline map addon. It draws POI
 * markers and itinerary polylines and can download the region's tiles. Mapbox hands the map to
 * onMapReady, which sets the style and info window handlers, frames the region and draws the data;
 * every refresh method does nothing until then. Downloading goes from startMapDownload through
 * downloadRegion to onStatusChanged, sharing isDownloading and offlineRegion with stopMapDownload.
 * Completion is saved as a preference, which stops the download offer on later map loads.
 */
package it.lastminute.offlinemaps.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.fenlara.m2acore.R;
import com.fenlara.m2acore.addons.M2AddonsConstants;
import com.fenlara.m2acore.addons.M2AddonsFactory;
import com.fenlara.m2acore.addons.OfflineMapAddon;
import com.fenlara.m2acore.helpers.LocationHelper;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.helpers.M2ANetworkHelper;
import com.fenlara.m2acore.helpers.M2APreferenceHelper;
import com.fenlara.m2acore.helpers.M2AToastHelper;
import com.fenlara.m2acore.maps.LMMapInfoViewHolder;
import com.fenlara.m2acore.maps.LMMapOfflineControllerFragment;
import com.fenlara.m2acore.maps.LMOfflineMapProgressDelegate;
import com.fenlara.m2acore.maps.LMPoisLoadable;
import com.fenlara.m2acore.maps.business.MapPOIsAndItinerariesLoadBusiness;
import com.fenlara.m2acore.maps.business.MapPOIsCoordsBusiness;
import com.fenlara.m2acore.maps.business.MapSelectedItemBusiness;
import com.fenlara.m2acore.maps.models.LMItineraryItem;
import com.fenlara.m2acore.maps.models.LMMapDatas;
import com.fenlara.m2acore.maps.models.LMMapStyle;
import com.fenlara.m2acore.maps.models.LMPoiCoord;
import com.fenlara.m2acore.maps.models.LMPoiItem;
import com.fenlara.m2acore.maps.presenters.MapOfflinePresenter;
import com.fenlara.m2acore.maps.presenters.MapPresenter;
import com.fenlara.m2acore.maps.presenters.MapPresenterRecoverable;
import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.SupportMapFragment;
import com.mapbox.mapboxsdk.offline.OfflineManager;
import com.mapbox.mapboxsdk.offline.OfflineRegion;
import com.mapbox.mapboxsdk.offline.OfflineRegionStatus;
import com.mapbox.mapboxsdk.offline.OfflineTilePyramidRegionDefinition;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Uses Mapbox: the map of the {@link OfflineMapAddon} region (its style, bounds and zoom range), which can be
 * downloaded for offline use. Shows the POIs and itineraries as the online map does.
 */
public class OfflineMapFragment extends LMMapOfflineControllerFragment implements OnMapReadyCallback, LMPoisLoadable<MarkerOptions>,
        MapboxMap.InfoWindowAdapter, MapboxMap.OnInfoWindowClickListener, OfflineRegion.OfflineRegionObserver {

    private static final String TAG = OfflineMapFragment.class.getName();
    /**
     * Padding passed with each LatLngBounds camera update, so framed points do not sit on the
     * map's edge.
     */
    private static final int LATLNG_BOUNDS_PADDING = 100;

    private final MapSelectedItemBusiness selectedItemBusiness = new MapSelectedItemBusiness();
    private final OffMapMarkersLoadBusiness markersLoadBusiness = new OffMapMarkersLoadBusiness();

    private MapboxMap mapboxMap;
    // what the fragment put on the map, so POIs and itineraries are cleared each on its own
    private final ArrayList<Marker> markers = new ArrayList<>();
    private final ArrayList<Polyline> polylines = new ArrayList<>();
    private OfflineMapAddon offlineMapAddon;
    @Nullable
    private MapOfflinePresenter mapOfflinePresenter;
    private LMOfflineMapProgressDelegate progressDelegate;
    @Nullable
    private OfflineRegion offlineRegion;
    /**
     * Set when a download starts and cleared by stopMapDownload. It is read by the region creation
     * callback and by the Wi-Fi dialog's cancel handler.
     */
    private boolean isDownloading;

    /**
     * Packs the two lists and the style into the arguments bundle under the ARG_POIS,
     * ARG_MAP_STYLE_JSON and ARG_ITINERARIES keys; the style JSON may be null.
     */
    public static OfflineMapFragment newInstance(ArrayList<LMPoiItem> poiList, ArrayList<LMItineraryItem> itineraryList, @Nullable String mapStyleJson) {
        M2ALog.i(TAG, "newInstance");
        OfflineMapFragment fragment = new OfflineMapFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_POIS, poiList);
        args.putString(ARG_MAP_STYLE_JSON, mapStyleJson);
        args.putParcelableArrayList(ARG_ITINERARIES, itineraryList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The addon supplies the style URL, region corners and zoom range that onMapReady and
        // downloadRegion read, so it must be set before either runs.
        offlineMapAddon = (OfflineMapAddon) new M2AddonsFactory<>().get(M2AddonsConstants.ADDONS_NAMES.mapbox);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        M2ALog.i(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_offline_map, container, false);
        this.initItemDetailLinkator();
        this.initMapInfoOverlayStructures();
        ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapview)).getMapAsync(this);
        // The map requested by getMapAsync arrives later in onMapReady; until then mapboxMap stays
        // null.
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MapPresenter mapPresenter = retrieveExternalMapPresenter();
        // Without a MapOfflinePresenter, mapOfflinePresenter stays null and progressDelegate is
        // not built.
        if (mapPresenter instanceof MapOfflinePresenter) {
            mapOfflinePresenter = (MapOfflinePresenter) mapPresenter;
            initializeOfflineStructures(mapOfflinePresenter.buildOfflineMapProgressDialog(this, getFragmentManager()), getView());
        }
    }

    @Override
    public void initializeOfflineStructures(@NonNull DialogFragment mapProgressDialog, View layout) {
        M2ALog.d(TAG, "initializeOfflineStructures");
        progressDelegate = LMOfflineMapProgressDelegate.Builder.build(mapProgressDialog, getFragmentManager());
    }

    @Nullable
    private MapPresenter retrieveExternalMapPresenter() {
        MapPresenter mapPresenter = null;
        // The activity is asked first; the parent fragment is consulted only when the activity
        // does not implement MapPresenterRecoverable.
        if (getActivity() instanceof MapPresenterRecoverable) {
            mapPresenter = ((MapPresenterRecoverable) getActivity()).getMapPresenter();
        } else if (getParentFragment() instanceof MapPresenterRecoverable) {
            mapPresenter = ((MapPresenterRecoverable) getParentFragment()).getMapPresenter();
        }
        return mapPresenter;
    }

    @Override
    public void onMapReady(MapboxMap mapboxMap) {
        M2ALog.d(TAG, "onMapReady");
        this.mapboxMap = mapboxMap;
        mapboxMap.setStyleUrl(offlineMapAddon.getStyleUrl());
        mapboxMap.setInfoWindowAdapter(this);
        mapboxMap.setOnInfoWindowClickListener(this);
        // Frames the whole region first; refreshData below may move the camera again onto the
        // POIs, the itineraries or the selected item.
        mapboxMap.animateCamera(CameraUpdateFactory.newLatLngBounds(buildRegionBounds(), LATLNG_BOUNDS_PADDING));
        String itemId = null;
        if (this.selectedItem != null) {
            itemId = this.selectedItem.getMyId();
        }
        // Passing true lets refreshData place the camera, and the selected item's id, if any,
        // picks the point it zooms on.
        this.refreshData(new LMMapDatas(this.poiList, this.itineraryList, itemId), true, this.progressBar);

        // offer the download of the region until it is downloaded or the offer was answered
        if (mapOfflinePresenter != null && !M2APreferenceHelper.isOfflineMapDownloaded(getActivity())
                && !M2APreferenceHelper.isOfflineMapDownloadPopupShowed(getActivity())) {
            // The offer needs a presenter and both preference flags false; onStatusChanged sets
            // the downloaded flag when a download completes.
            mapOfflinePresenter.showDialogToDownloadOfflineMap(this, getFragmentManager());
        }
    }

    private LatLngBounds buildRegionBounds() {
        // Two opposite corners are enough, since the builder makes the smallest box holding both.
        // That box is used for the first camera move and as the download region.
        return new LatLngBounds.Builder()
                .include(new LatLng(offlineMapAddon.topLeftLat, offlineMapAddon.topLeftLng))
                .include(new LatLng(offlineMapAddon.bottomRightLat, offlineMapAddon.bottomRightLng))
                .build();
    }

    //=========================================================================================
    //      POIs and itineraries
    //=========================================================================================

    @Override
    public void refreshData(LMMapDatas datas, boolean hasCameraToMove, @Nullable ProgressBar progressBar) {
        M2ALog.d(TAG, "refreshData");
        if (this.mapboxMap != null) {
            if (hasCameraToMove) {
                // With no selected key the camera fits every POI and itinerary point. With a key
                // it zooms on that POI, and stays put if the key matches no item or the item has
                // no latitude.
                if (TextUtils.isEmpty(datas.selectedItemKey)) {
                    moveCameraOn(MapPOIsCoordsBusiness.retrievePOIsAndItinerariesCoordinates(datas.poiList, datas.itineraryItemArrayList), MAP_ZOOM_SELECTED_ITEM_LEVEL);
                } else {
                    this.selectedItem = this.selectedItemBusiness.retrieveSelectedItemFromPoiList(datas.poiList, datas.selectedItemKey);
                    if (this.selectedItem != null && this.selectedItem.getLatitude() != null) {
                        this.mapboxMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                                new LatLng(this.selectedItem.getLatitudeD(), this.selectedItem.getLongitudeD()), MAP_ZOOM_SELECTED_ITEM_LEVEL));
                    }
                }
            }
            // Camera moves are turned off here because the block above has already placed the
            // camera.
            this.refreshPOIs(datas.poiList, false, progressBar);
            this.refreshItineraries(datas.itineraryItemArrayList, false, progressBar);
        }
    }

    /**
     * Fits the camera to the coordinates, or zooms on the only one
     */
    private void moveCameraOn(ArrayList<LMPoiCoord> coords, int zoomLevel) {
        // Example: three coordinates give a bounds fit, one coordinate gives a zoom on that point
        // at zoomLevel, and an empty list leaves the camera where it is.
        if (coords.size() > 1) {
            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
            for (LMPoiCoord coord : coords) {
                boundsBuilder.include(new LatLng(coord.latitude, coord.longitude));
            }
            this.mapboxMap.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), LATLNG_BOUNDS_PADDING));
        } else if (coords.size() == 1) {
            this.mapboxMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(coords.get(0).latitude, coords.get(0).longitude), zoomLevel));
        }
    }

    @Override
    public void refreshPOIs(ArrayList<LMPoiItem> poiList, boolean hasCameraToMove, @Nullable ProgressBar progressBar) {
        M2ALog.d(TAG, "refreshPOIs");
        if (this.mapboxMap != null) {
            // Old markers are removed before the check, so a null or empty list clears the map's
            // markers while the poiList field keeps its previous value.
            this.clearPOIList();
            if (poiList != null && !poiList.isEmpty()) {
                this.poiList = poiList;
                // The fragment is passed as the LMPoisLoadable whose poisLoadedCallback adds the
                // built markers to the map.
                this.markersLoadBusiness.loadPOIs(getActivity(), poiList, this, progressBar);
                if (hasCameraToMove) {
                    moveCameraOn(MapPOIsCoordsBusiness.retrievePOIsAndItinerariesCoordinates(poiList, null), MAP_ZOOM_LEVEL);
                }
            }
        }
    }

    @Override
    public void poisLoadedCallback(ArrayList<MarkerOptions> markerOptionsList) {
        M2ALog.d(TAG, "poisLoadedCallback");
        if (this.mapboxMap != null && markerOptionsList != null) {
            for (MarkerOptions markerOptions : markerOptionsList) {
                // Keeping each returned Marker is what lets clearPOIList remove it later.
                this.markers.add(this.mapboxMap.addMarker(markerOptions));
            }
        }
    }

    @Override
    public void refreshItineraries(ArrayList<LMItineraryItem> itineraryItemArrayList, boolean hasCameraToMove, @Nullable ProgressBar progressBar) {
        M2ALog.d(TAG, "refreshItineraries");
        if (this.mapboxMap != null) {
            this.clearItineraryList();
            if (itineraryItemArrayList != null && !itineraryItemArrayList.isEmpty()) {
                // As with POIs, the field is replaced only by a non-empty list.
                this.itineraryList = itineraryItemArrayList;
                for (LMItineraryItem itinerary : itineraryItemArrayList) {
                    PolylineOptions polylineOptions = new PolylineOptions();
                    for (LMPoiCoord coord : itinerary.getPointList()) {
                        polylineOptions.add(new LatLng(coord.latitude, coord.longitude));
                    }
                    // The color is stored without the hash, so for example 00FF00 becomes #00FF00,
                    // and a value that is not hex RGB or ARGB makes Color.parseColor throw. A null
                    // color gives red, and a thickness of zero or less gives width 2.
                    polylineOptions.color(itinerary.color != null ? Color.parseColor("#" + itinerary.color) : Color.RED);
                    polylineOptions.width(itinerary.thickness > 0 ? itinerary.thickness : 2);
                    this.polylines.add(this.mapboxMap.addPolyline(polylineOptions));
                }
                if (hasCameraToMove) {
                    moveCameraOn(MapPOIsCoordsBusiness.retrievePOIsAndItinerariesCoordinates(null, itineraryItemArrayList), MAP_ZOOM_LEVEL);
                }
            }
        }
    }

    @Override
    public void clearPOIList() {
        for (Marker marker : this.markers) {
            this.mapboxMap.removeMarker(marker);
        }
        this.markers.clear();
    }

    @Override
    public void clearItineraryList() {
        for (Polyline polyline : this.polylines) {
            this.mapboxMap.removePolyline(polyline);
        }
        this.polylines.clear();
    }

    @Override
    public void centerOnMyLocation() {
        // With no known location the camera stays put and the looking_for_gps message is shown
        // instead.
        Location myLocation = LocationHelper.getLocation(getActivity());
        if (myLocation != null) {
            this.mapboxMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(myLocation.getLatitude(), myLocation.getLongitude())));
        } else {
            M2AToastHelper.showToast(getActivity(), getString(R.string.looking_for_gps));
        }
    }

    @Override
    public void retrieveMapTypeCallback(LMMapStyle mapStyle) {
        this.mapStyle = mapStyle;
    }

    @Nullable
    private LMPoiItem getPoiItemFromMarker(Marker marker) {
        LMPoiItem res = null;
        if (this.poiList != null) {
            for (LMPoiItem poiItem : this.poiList) {
                // A POI matches on exact latitude, longitude and title. The loop does not stop at
                // a match, so with duplicates the last matching POI is returned, and no match
                // gives null.
                if (poiItem.getLatitudeD() == marker.getPosition().getLatitude() && poiItem.getLongitudeD() == marker.getPosition().getLongitude()
                        && poiItem.getTitle().equals(marker.getTitle())) {
                    res = poiItem;
                }
            }
        }
        return res;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        View infoWindow = null;
        LMPoiItem poiItem = getPoiItemFromMarker(marker);
        // No view is returned when the marker matches no POI or the helper gives no view holder.
        LMMapInfoViewHolder viewHolder = poiItem != null ? this.mapInfoWindowHelper.getInfoWindow(poiItem) : null;
        if (viewHolder != null) {
            infoWindow = viewHolder.viewContainer;
            // Picasso fills the image asynchronously, after the view has been returned.
            Picasso.with(getActivity()).load(poiItem.getPopupImage()).into(viewHolder.image);
        }
        return infoWindow;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        LMPoiItem poiItem = getPoiItemFromMarker(marker);
        if (poiItem != null) {
            // Markers map back to POIs only through getPoiItemFromMarker, so a click on an
            // unmatched marker does nothing.
            this.onInfoWindowClick(poiItem.getMyId());
        }
    }

    @Override
    public void onInfoWindowClick(String itemId) {
        M2ALog.d(TAG, "onInfoWindowClick");
        this.itemDetailLinkHelper.linkOnItemDetail(itemId);
    }

    //=========================================================================================
    //      Map downloading
    //=========================================================================================

    @Override
    public void showDownloadMapButton() {
        if (mapOfflinePresenter != null && mapOfflinePresenter.getDownloadButton() != null) {
            mapOfflinePresenter.getDownloadButton().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Downloads the region at once on Wi-Fi, otherwise after the user's consent
     */
    @Override
    public void startMapDownload() {
        M2ALog.d(TAG, "startMapDownload");
        // With neither Wi-Fi nor a presenter to show the dialog, the method does nothing.
        if (M2ANetworkHelper.isNetworkOnline(getActivity(), ConnectivityManager.TYPE_WIFI)) {
            downloadRegion();
        } else if (mapOfflinePresenter != null) {
            mapOfflinePresenter.showWifiAlertToDownloadOfflineMap(getFragmentManager(), getString(R.string.offmap_wifi_alert_msg),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the positive button starts the download; other buttons do
                            // nothing here.
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                downloadRegion();
                            }
                        }
                    }, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling brings back the download button unless a download is
                            // already running.
                            if (!isDownloading) {
                                showDownloadMapButton();
                            }
                        }
                    });
        }
    }

    private void downloadRegion() {
        M2ALog.d(TAG, String.format("downloadRegion: %s, zoom %s-%s", offlineMapAddon.getStyleUrl(), offlineMapAddon.zoomLevelMin, offlineMapAddon.zoomLevelMax));
        // Set before the asynchronous region creation so stopMapDownload can cancel in between:
        // onCreate then finds the flag false and leaves the new region inactive.
        isDownloading = true;
        // progressDelegate is built only in initializeOfflineStructures, which must have run
        // before a download starts.
        progressDelegate.startProgress();
        // The region uses the same style URL and bounds as the displayed map, covering the addon's
        // zoom levels from zoomLevelMin to zoomLevelMax.
        OfflineTilePyramidRegionDefinition definition = new OfflineTilePyramidRegionDefinition(offlineMapAddon.getStyleUrl(), buildRegionBounds(),
                offlineMapAddon.zoomLevelMin, offlineMapAddon.zoomLevelMax);
        OfflineManager.getInstance(getActivity()).createOfflineRegion(definition, new OfflineManager.CreateOfflineRegionCallback() {
            @Override
            public void onCreate(OfflineRegion region) {
                if (isDownloading) {
                    // Kept so stopMapDownload can deactivate this region.
                    offlineRegion = region;
                    region.setObserver(OfflineMapFragment.this);
                    region.setDownloadState(OfflineRegion.STATE_ACTIVE);
                }
            }
        });
    }

    @Override
    public void onStatusChanged(OfflineRegionStatus status) {
        if (status.getRequiredResourceCount() > 0) {
            // The guard avoids dividing by zero before the resource count is known, and
            // multiplying first keeps the long division from truncating to 0. Example: 37 of 150
            // resources gives 3700 / 150 = 24 percent.
            progressDelegate.setPercentage((int) (100 * status.getCompletedResourceCount() / status.getRequiredResourceCount()));
        }
        if (status.isComplete()) {
            M2ALog.d(TAG, String.format("region downloaded: %s tiles", status.getRequiredResourceCount()));
            stopMapDownload();
            // Saving this flag stops onMapReady from offering the download again.
            M2APreferenceHelper.saveOfflineMapIsDownloaded(getActivity(), true);
            if (mapOfflinePresenter != null && mapOfflinePresenter.getDownloadButton() != null) {
                mapOfflinePresenter.getDownloadButton().setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void stopMapDownload() {
        M2ALog.d(TAG, "stopMapDownload");
        // Clearing the flag first keeps a region that is still being created inactive, and lets
        // the Wi-Fi dialog's cancel bring the button back.
        isDownloading = false;
        // offlineRegion is null until the creation callback has run; in that case only the flag
        // and the progress change.
        if (offlineRegion != null) {
            offlineRegion.setDownloadState(OfflineRegion.STATE_INACTIVE);
        }
        progressDelegate.endProgress();
    }

    /**
     * Builds the Mapbox markers of the POIs, with their image (or the favourite icon) as the online map does
     */
    private static class OffMapMarkersLoadBusiness extends MapPOIsAndItinerariesLoadBusiness<MarkerOptions> {

        @Nullable
        @Override
        protected MarkerOptions buildMarkerOptions(Context context, LMPoiItem poiItem) {
            Icon icon = null;
            // The favourite icon wins over the POI's own image; with neither, no icon is made.
            if (poiItem.isFavourite()) {
                icon = IconFactory.getInstance(context).fromResource(R.drawable.icon_favorite);
            } else if (!TextUtils.isEmpty(poiItem.getImage())) {
                try {
                    icon = IconFactory.getInstance(context).fromBitmap(getMarkerBitmap(context, poiItem));
                } catch (IOException e) {
                    M2ALog.e(TAG, Log.getStackTraceString(e));
                }
            }
            MarkerOptions markerOptions = null;
            // Null is returned when the icon or either coordinate is missing, so such POIs are not
            // drawn.
            if (icon != null && poiItem.getLatitude() != null && poiItem.getLongitude() != null) {
                markerOptions = new MarkerOptions()
                        .position(new LatLng(poiItem.getLatitudeD(), poiItem.getLongitudeD()))
                        .title(poiItem.getTitle())
                        .icon(icon);
            }
            return markerOptions;
        }
    }
}
