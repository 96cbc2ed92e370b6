/*
 * Shows points of interest as markers and itineraries as polylines on a Google Map, but only when
 * the Google Play Services check in onCreateView passes. After the view is inflated, the map is
 * requested asynchronously. onMapReady stores the map, wires the click listeners and the info
 * window adapter, starts the style request, and then calls refreshData with the inherited poiList,
 * itineraryList and selectedItem. Polylines come back directly from the load helper, while markers
 * arrive later through poisLoadedCallback. Both are kept in their own lists so POIs and
 * itineraries can be cleared independently. Clicking a marker opens its info window, and clicking
 * the info window resolves the POI and opens its detail through the id-based overload.
 */
package it.lastminute.onlinemaps.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.fenlara.m2acore.helpers.M2AGooglePlayHelper;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.maps.LMMapControllerFragment;
import com.fenlara.m2acore.maps.business.MapSelectedItemBusiness;
import com.fenlara.m2acore.maps.models.LMItineraryItem;
import com.fenlara.m2acore.maps.models.LMMapDatas;
import com.fenlara.m2acore.maps.models.LMMapStyle;
import com.fenlara.m2acore.maps.models.LMPoiItem;
import com.fenlara.m2acore.maps.presenters.MapPresenter;
import com.fenlara.m2acore.maps.presenters.MapPresenterRecoverable;

import it.lastminute.onlinemaps.OnPoisLoadable;
import it.lastminute.onlinemaps.R;
import it.lastminute.onlinemaps.adapters.OnMapsInfoWindowAdapter;
import it.lastminute.onlinemaps.adapters.OnlineMapLatLngAdapter;
import it.lastminute.onlinemaps.business.OnMapCameraBusiness;
import it.lastminute.onlinemaps.business.OnMapPoiAndItinerariesLoadBusiness;

import java.util.ArrayList;

/**
 * Uses the Google Maps API, which requires Google Play Services.
 */
public class OnlineGMapsFragment extends LMMapControllerFragment implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener, OnPoisLoadable {

  private static final String TAG = OnlineGMapsFragment.class.getName();
  /**
   * Null until onMapReady stores it; the refresh methods and poisLoadedCallback do nothing while
   * it is null.
   */
  private GoogleMap googleMap;

  /**
   * Built in the constructor around the LatLng adapter created there; it handles every camera
   * movement this fragment makes.
   */
  private final OnMapCameraBusiness onMapCameraBusiness;
  private final MapSelectedItemBusiness selectedItemBusiness;
  private final OnMapPoiAndItinerariesLoadBusiness mapPoiAndItinerariesLoadBusiness;
  // what the fragment put on the map, so POIs and itineraries are cleared each on its own
  private final ArrayList<Marker> markers = new ArrayList<>();
  /**
   * Filled directly by refreshItineraries, whereas markers are added only when poisLoadedCallback
   * runs.
   */
  private final ArrayList<Polyline> polylines = new ArrayList<>();

  /**
   * Creates the helpers without using any arguments, so every instance built by newInstance or by
   * the framework gets fresh ones.
   */
  public OnlineGMapsFragment() {
    OnlineMapLatLngAdapter mapLatLngAdapter = new OnlineMapLatLngAdapter();
    this.onMapCameraBusiness = new OnMapCameraBusiness(mapLatLngAdapter);
    this.selectedItemBusiness = new MapSelectedItemBusiness();
    this.mapPoiAndItinerariesLoadBusiness = new OnMapPoiAndItinerariesLoadBusiness();
  }

  /**
   * Stores the lists and the optional style JSON in the arguments bundle; this variant stores no
   * selected POI key.
   */
  public static OnlineGMapsFragment newInstance(ArrayList<LMPoiItem> poiList, ArrayList<LMItineraryItem> itineraryList, @Nullable String mapStyleJson) {
    M2ALog.i(TAG, "newInstance");
    OnlineGMapsFragment fragment = new OnlineGMapsFragment();
    Bundle args = new Bundle();
    args.putParcelableArrayList("arg_pois", poiList);
    args.putString("arg_map_style_json", mapStyleJson);
    args.putParcelableArrayList("arg_itineraries", itineraryList);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Same bundle layout as the other factory, plus the selected item key taken from datas.
   */
  public static OnlineGMapsFragment newInstance(@NonNull LMMapDatas datas, @Nullable String mapStyleJson) {
    M2ALog.d(TAG, "newInstance");
    OnlineGMapsFragment fragment = new OnlineGMapsFragment();
    Bundle args = new Bundle();
    args.putParcelableArrayList("arg_pois", datas.poiList);
    args.putString("arg_map_style_json", mapStyleJson);
    args.putParcelableArrayList("arg_itineraries", datas.itineraryItemArrayList);
    args.putString("arg_selected_poi", datas.selectedItemKey);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    M2ALog.i(TAG, "onCreateView");
    View view = inflater.inflate(R.layout.fragment_online_gmap, container, false);
    FragmentActivity activity = getActivity();
    if (activity != null) {
      // When the check fails, the inflated view is returned with no map request, so googleMap
      // stays null and the refresh calls do nothing.
      if (M2AGooglePlayHelper.checkPlayServices(activity)) {
        this.initMapView();
        this.initItemDetailLinkator();
        this.initMapInfoOverlayStructures();
      }
    }
    return view;
  }

  private void initMapView() {
    M2ALog.d(TAG, "initMapView");
    // The map is requested only when none is stored yet; the cast relies on the layout holding a
    // SupportMapFragment with id mapview.
    if (this.googleMap == null) {
      FragmentManager myFragmentManager = this.getChildFragmentManager();
      SupportMapFragment mySupportMapFragment = (SupportMapFragment) myFragmentManager.findFragmentById(R.id.mapview);
      mySupportMapFragment.getMapAsync(this);
    }
  }

  @Override
  public void onMapReady(GoogleMap googleMap) {
    M2ALog.d(TAG, "onMapReady");
    if (googleMap != null) {
      this.initGoogleMap(googleMap);
      // initGoogleMap has to run before refreshData, because refreshData does nothing while
      // googleMap is still null.
      this.personalizeMap(this.mapStyleJson, googleMap);
      // If nothing is selected, itemId stays null, so refreshData fits the camera to the bounds
      // instead of zooming on one item.
      String itemId = null;
      if (this.selectedItem != null) {
        itemId = this.selectedItem.getMyId();
      }
      this.refreshData(new LMMapDatas(this.poiList, this.itineraryList, itemId), true, this.progressBar);
    }
  }

  @Override
  public boolean onMarkerClick(Marker marker) {
    M2ALog.d(TAG, "onMarkerClick");
    if (!marker.isInfoWindowShown()) {
      marker.showInfoWindow();
    }
    // Returning true stops the map's default marker handling; the only effect is the info window
    // shown above.
    return true; // consume the event
  }

  private void initGoogleMap(GoogleMap googleMap) {
    M2ALog.d(TAG, String.format("initGoogleMap: %s", googleMap));

    this.googleMap = googleMap;

    googleMap.setOnInfoWindowClickListener(this);
    // The adapter gets the poiList current at this moment; refreshPOIs installs a new adapter
    // whenever it accepts a new list.
    googleMap.setInfoWindowAdapter(new OnMapsInfoWindowAdapter(googleMap, this.poiList, this.mapPoiAndItinerariesLoadBusiness, this.onMapCameraBusiness, this.mapInfoWindowHelper));

    // ズームコントロール
    googleMap.getUiSettings().setZoomControlsEnabled(true);
    try {
      // Without the location permission this call throws SecurityException; catching it lets setup
      // go on with the map but no device position.
      googleMap.setMyLocationEnabled(true);
    } catch (SecurityException e) {
      // without the location permission the map shows no position of the device
    }
    // The blue location dot can show, but the built-in button is hidden; moving the camera to the
    // user goes through centerOnMyLocation.
    googleMap.getUiSettings().setMyLocationButtonEnabled(false);
  }

  private void personalizeMap(String mapStyleJson, GoogleMap googleMap) {
    M2ALog.d(TAG, "personalizeMap");
    if (googleMap != null) {
      this.retrieveMapStyleAsync(this, mapStyleJson);
    }
  }


  @Nullable
  private MapPresenter retrieveExternalMapPresenter() {
    M2ALog.d(TAG, "retrieveExternalMapPresenter");
    MapPresenter mapPresenter = null;
    // The activity is checked first, then the parent fragment; if neither implements
    // MapPresenterRecoverable, the result is null.
    if (this.getActivity() instanceof MapPresenterRecoverable) {
      MapPresenterRecoverable mapPresenterRecoverable = (MapPresenterRecoverable) this.getActivity();
      mapPresenter = mapPresenterRecoverable.getMapPresenter();
    } else if (this.getParentFragment() instanceof MapPresenterRecoverable) {
      MapPresenterRecoverable mapPresenterRecoverable = (MapPresenterRecoverable) this.getParentFragment();
      mapPresenter = mapPresenterRecoverable.getMapPresenter();
    }
    return mapPresenter;
  }


  @Override
  public void setSatelliteType() {
    M2ALog.d(TAG, "setSatelliteType");
    super.setSatelliteType();
    // The stored map is used directly here, so this relies on onMapReady having already run.
    this.googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
  }

  @Override
  public void setNormalType() {
    super.setNormalType();
    M2ALog.d(TAG, "setNormalType");
    this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
  }

  @Override
  public void refreshPOIs(ArrayList<LMPoiItem> poiList, boolean hasCameraToMove, @Nullable ProgressBar progressBar) {
    M2ALog.d(TAG, "refreshPOIs");
    // Clearing happens before the checks, so passing null or an empty list still removes the old
    // markers. It also leaves this.poiList unchanged for info window lookups.
    this.clearPOIList();
    if (this.googleMap != null && poiList != null) {
      if (!poiList.isEmpty()) {
        M2ALog.d(TAG, String.format("refreshPOIs: poiSize=%s", poiList.size()));
        this.poiList = poiList;
        this.googleMap.setInfoWindowAdapter(new OnMapsInfoWindowAdapter(googleMap, poiList, this.mapPoiAndItinerariesLoadBusiness, this.onMapCameraBusiness, this.mapInfoWindowHelper));
        // This call puts no markers on the map; they are added when the loader calls
        // poisLoadedCallback.
        this.mapPoiAndItinerariesLoadBusiness.loadPOIs(this.getActivity(), poiList, this, progressBar);
        if (hasCameraToMove) {
          // Only POIs are passed, with null itineraries, so the camera fits the markers alone.
          this.onMapCameraBusiness.correctCameraBounds(this.googleMap, poiList, null, MAP_ZOOM_LEVEL);
        }
      }
    }
  }

  @Override
  public void refreshItineraries(ArrayList<LMItineraryItem> itineraryItemArrayList, boolean hasCameraToMove, @Nullable ProgressBar progressBar) {
    M2ALog.d(TAG, "refreshItineraries");
    // As with POIs, old polylines are removed even when the new list is null or empty.
    this.clearItineraryList();
    if (this.googleMap != null && itineraryItemArrayList != null) {
      if (!itineraryItemArrayList.isEmpty()) {
        M2ALog.d(TAG, String.format("refreshItineraries: itinerairiesSize=%s", itineraryItemArrayList.size()));
        this.itineraryList = itineraryItemArrayList;
        // loadItineraries returns the polylines it drew; keeping them lets clearItineraryList
        // remove them later.
        this.polylines.addAll(this.mapPoiAndItinerariesLoadBusiness.loadItineraries(itineraryItemArrayList, googleMap, progressBar));
        if (hasCameraToMove) {
          this.onMapCameraBusiness.correctCameraBounds(this.googleMap, null, itineraryItemArrayList, MAP_ZOOM_LEVEL);
        }
      } else {
        M2ALog.d(TAG, "refreshItineraries: no Itineraries");
      }
    } else {
      M2ALog.d(TAG, "refreshItineraries: no Itineraries");
    }
  }

  @Override
  public void centerOnMyLocation() {
    M2ALog.d(TAG, "centerOnMyLocation");

    this.onMapCameraBusiness.centerOnMyLocation(getActivity(), this.googleMap);
  }

  @Override
  public void refreshData(LMMapDatas datas, boolean hasCameraToMove, @Nullable ProgressBar progressBar) {
    M2ALog.d(TAG, "refreshData");
    if (this.googleMap != null) {
      if (hasCameraToMove) {
        // A null or empty key, for example from onMapReady with no selection, fits the camera to
        // every POI and itinerary. Any other key zooms on that item.
        if (TextUtils.isEmpty(datas.selectedItemKey)) {
          this.onMapCameraBusiness.correctCameraBounds(this.googleMap, datas.poiList, datas.itineraryItemArrayList, MAP_ZOOM_SELECTED_ITEM_LEVEL);
        } else {
          this.zoomOnSelectedItem(datas, datas.selectedItemKey);
        }
      }
      // False is passed so the camera, already handled above, isn't moved again by each refresh.
      this.refreshPOIs(datas.poiList, false, progressBar);
      this.refreshItineraries(datas.itineraryItemArrayList, false, progressBar);
    }
  }

  private void zoomOnSelectedItem(LMMapDatas datas, String selectedItemKey) {
    M2ALog.d(TAG, "zoomOnSelectedItem");
    // The key is looked up among POIs only; if nothing matches, selectedItem becomes null and the
    // camera stays where it is.
    this.selectedItem = this.selectedItemBusiness.retrieveSelectedItemFromPoiList(datas.poiList, selectedItemKey);
    if (this.selectedItem != null && this.selectedItem.getLatitude() != null) {
      CameraUpdate cameraUpdate = this.onMapCameraBusiness.buildCameraMovement(this.selectedItem.getLatitudeD(), this.selectedItem.getLongitudeD(), MAP_ZOOM_SELECTED_ITEM_LEVEL);
      this.googleMap.animateCamera(cameraUpdate);
    }
  }

  @Override
  public void clearPOIList() {
    M2ALog.d(TAG, "clearPOIList");
    // Each marker is removed from the map before the list is emptied, so the next refresh starts
    // from nothing.
    for (Marker marker : this.markers) {
      marker.remove();
    }
    this.markers.clear();
  }

  @Override
  public void clearItineraryList() {
    M2ALog.d(TAG, "clearItineraryList");
    for (Polyline polyline : this.polylines) {
      polyline.remove();
    }
    this.polylines.clear();
  }

  @Override
  public void retrieveMapTypeCallback(LMMapStyle mapStyle) {
    this.mapStyle = mapStyle;
    // The style is stored even when it is null, but the camera is centred only for a non-null
    // style.
    if (mapStyle != null) {
      this.onMapCameraBusiness.centerMapFromStyle(mapStyle, this.googleMap);
    }
  }

  @Override
  public void onInfoWindowClick(Marker marker) {
    M2ALog.d(TAG, "onInfoWindowClick");
    // The marker is matched against the current poiList; when nothing matches, the click is
    // ignored.
    LMPoiItem poiItemFromMarker = this.mapPoiAndItinerariesLoadBusiness.getPoiItemFromMarker(this.poiList, marker);
    if (poiItemFromMarker != null) {
      this.onInfoWindowClick(poiItemFromMarker.getMyId());
    }
  }

  @Override
  public void onInfoWindowClick(String id) {
    M2ALog.d(TAG, "onInfoWindowClick");
    this.itemDetailLinkHelper.linkOnItemDetail(id);
  }

  @Override
  public void poisLoadedCallback(ArrayList<MarkerOptions> markerOptionsLMPoiItemList) {
    M2ALog.d(TAG, "poisLoadedCallback");
    // Options that arrive before the map exists are dropped, and so is an empty list.
    if (this.googleMap != null && markerOptionsLMPoiItemList != null && !markerOptionsLMPoiItemList.isEmpty()) {
      for (MarkerOptions markerOptions : markerOptionsLMPoiItemList) {
        // addMarker returns the Marker on the map; keeping it is what lets clearPOIList remove it.
        this.markers.add(this.googleMap.addMarker(markerOptions));
      }
    }
  }
}
