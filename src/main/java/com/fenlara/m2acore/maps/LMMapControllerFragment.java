package com.fenlara.m2acore.maps;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.ProgressBar;

import com.fenlara.m2acore.R;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.helpers.M2ANetworkHelper;
import com.fenlara.m2acore.helpers.M2AToastHelper;
import com.fenlara.m2acore.maps.business.MapTypeBusiness;
import com.fenlara.m2acore.maps.interfaces.ItemDetailLinkable;
import com.fenlara.m2acore.maps.interfaces.MapInfoWindowDisplayable;
import com.fenlara.m2acore.maps.models.LMItineraryItem;
import com.fenlara.m2acore.maps.models.LMMapDatas;
import com.fenlara.m2acore.maps.models.LMMapStyle;
import com.fenlara.m2acore.maps.models.LMPoiItem;

import java.util.ArrayList;

/**
 * Handles maps of the library in their main form
 *
 * A Map manages these items:
 *   - POIs      -> points, known as Marker Options
 *   - Itineraries  -> lines between POIs, known as Polylines
 *
 */
public abstract class LMMapControllerFragment extends Fragment implements LMMapCustomizable {

    private static final String TAG = LMMapControllerFragment.class.getName();

    /**
     * Keys of the fragment arguments bundle, read in retrieveDatas().
     */
    public static final String ARG_POIS = "arg_pois";
    public static final String ARG_ITINERARIES = "arg_itineraries";
    public static final String ARG_ITINERARIES_JSON = "arg_itineraries_json";
    public static final String ARG_MAP_STYLE = "arg_map_style";
    public static final String ARG_SELECTED_POI = "arg_selected_poi";

    // Json args
    public static final String ARG_POIS_JSON = "arg_pois_json";
    public static final String ARG_MAP_STYLE_JSON = "arg_map_style_json";

    // Zoom levels
    public static int MAP_ZOOM_LEVEL = 13;
    public static int MAP_ZOOM_SELECTED_ITEM_LEVEL = 20;

    /**
     * Internal enum that has the precise current MapType that is shown
     */
    public enum MAP_TYPE{
        /**
         * currentMapType stores ordinals, so reordering these constants changes what stored values
         * mean.
         */
        STYLE_MAP,
        STYLE_SATELLITE
    }

    // Current shown map type
    public int currentMapType = MAP_TYPE.STYLE_MAP.ordinal();

    @Nullable
    protected String mapStyleJson;

    @Nullable
    protected ArrayList<LMPoiItem> poiList;             //POIs are point data that need to be shown on the map
    @Nullable
    protected ArrayList<LMItineraryItem> itineraryList; //Itineraries are straight lines that link to POIs directly

    public LMMapStyle mapStyle;

    @Nullable
    protected LMPoiItem selectedItem;  //Selected POI item that the map should zoom on

    @Nullable
    protected ProgressBar progressBar;  //optional progress bar

    //internal structures
    protected ItemDetailLinkable itemDetailLinkHelper;
    protected MapInfoWindowDisplayable mapInfoWindowHelper;

    // =============================================================================================
    //      Fragment Life Cycle
    // =============================================================================================

    /**
     * Default creation process
     * @param savedInstanceState
     */
    @CallSuper
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        M2ALog.d(TAG, "onCreate()");

        // A retained instance keeps its fields across configuration changes, and onCreate does not
        // run again for it, so the data below is read once.
        setRetainInstance(true);

        // Arguments must be set before creation; subclasses overriding onCreate must call super or
        // nothing gets loaded.
        retrieveDatas();
    }

    // =============================================================================================
    //      View Methods
    // =============================================================================================

    /**
     * Asynchronously retrieves the data from the json and notifies via LMMapCustomizable interface
     *
     * @see LMMapCustomizable
     * @param mapCustomizable
     */
    public void retrieveMapStyleAsync(@NonNull LMMapCustomizable mapCustomizable, @NonNull String mapStyleJson) {
        // The result goes to the given mapCustomizable through retrieveMapTypeCallback, not
        // necessarily to this fragment.
        MapTypeBusiness.retrieveTypeFromJsonAsync(mapStyleJson, mapCustomizable);
    }

    //=========================================================================================
    //      UI
    //=========================================================================================

    /**
     * Launches the popup listing the available map types
     * This alert should show available types if online, otherwise shows a message to user
     *
     * @param chooserTypeAlert
     */
    public void launchMapTypeChooserAlert(@NonNull DialogFragment chooserTypeAlert) {
        // Without an attached activity, neither the dialog nor the warning is shown.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // When offline, a warning toast is shown instead of the chooser.
            if (M2ANetworkHelper.isOnline(activity)) {
                chooserTypeAlert.show(activity.getSupportFragmentManager(), "alertDialog");
            } else {
                M2AToastHelper.showWarningToast(activity, getString(R.string.map_change_map_type_msg));
            }
        }
    }

    /**
     * Inits the info map window overlay helper structures
     */
    protected void initMapInfoOverlayStructures() {

        // Init user implementation of info window helper
        if (getActivity() instanceof MapInfoWindowDisplayable) {
            // The activity wins over the parent fragment when both implement the interface.
            mapInfoWindowHelper = (MapInfoWindowDisplayable)getActivity();
        } else if (getParentFragment() != null && getParentFragment() instanceof MapInfoWindowDisplayable) {
            mapInfoWindowHelper = (MapInfoWindowDisplayable)getParentFragment();
        } else {
            // Unchecked: a host that implements neither makes this call fail, so the host must
            // provide an implementation.
            throw new NoInfoWindowHelperException();
        }
    }

    /**
     * Inits the item detail link helper from the activity or the parent fragment
     */
    protected void initItemDetailLinkator() {

        // Init user implementation of Linkable helper
        if (getActivity() instanceof ItemDetailLinkable) {
            itemDetailLinkHelper = (ItemDetailLinkable)getActivity();
        } else if (getParentFragment() != null && getParentFragment() instanceof ItemDetailLinkable) {
            itemDetailLinkHelper = (ItemDetailLinkable)getParentFragment();
        } else {
            // Same lookup order as the info window helper: activity first, then parent fragment,
            // else throw.
            throw new NoLinkableHelperException();
        }
    }


    // =============================================================================================
    //      Data retrieval
    // =============================================================================================

    /**
     * Retrieves the arguments that have been passed
     */
    public void retrieveDatas() {
        // Without arguments, every field keeps its current value.
        if (getArguments() != null) {

            // POI list
            //JSON way
            String poiListJson = getArguments().getString(ARG_POIS_JSON);

            // The JSON list wins; a null or empty string falls back to the parcelable list under
            // ARG_POIS.
            if (!TextUtils.isEmpty(poiListJson)) {
                poiList = new LMPoiItem.Builder().buildItemList(poiListJson);
            } else {
                //Old way
                poiList = getArguments().getParcelableArrayList(ARG_POIS);
            }

            itineraryList = getArguments().getParcelableArrayList(ARG_ITINERARIES);

            // The style JSON is only overwritten when the key is present, so an earlier value
            // stays otherwise.
            if (getArguments().getString(ARG_MAP_STYLE_JSON) != null) {
                //Retrieves json version

                mapStyleJson = getArguments().getString(ARG_MAP_STYLE_JSON);
            }

            // selectedItem is always created when arguments exist; its id is whatever getString
            // returns, null when ARG_SELECTED_POI is absent.
            selectedItem = new LMPoiItem();
            selectedItem.setMyId(getArguments().getString(ARG_SELECTED_POI));
        }
    }

    // =============================================================================================
    //      Accessors or public
    // =============================================================================================

    //=========================================================================================
    //      Specific to satellite
    //=========================================================================================

    /**
     * Sets the current type to satellite. Do no use directly
     */
    public void setSatelliteType() {
        // Only records the type; redrawing the map is left to the caller.
        currentMapType = MAP_TYPE.STYLE_SATELLITE.ordinal();
    }

    /**
     * Sets the current type to normal maps. Do not use directly
     */
    public void setNormalType() {
        currentMapType = MAP_TYPE.STYLE_MAP.ordinal();
    }

    //=========================================================================================
    //      Abstract methods
    //=========================================================================================

    /**
     * Clears the POI display
     */
    public abstract void clearPOIList();

    /**
     * Clears the itineraries display
     */
    public abstract void clearItineraryList();

    /**
     * Centers and zooms the map to the current user location
     */
    public abstract void centerOnMyLocation();

    /**
     * Refreshes display of all objects -> pois,
     * @param mapDatas
     * @param animated
     * @param progressBar
     */
    abstract public void refreshData(LMMapDatas mapDatas, boolean animated, @Nullable ProgressBar progressBar);

    /**
     * Redraws the POI items list on the map
     * @param poiList the list of points of interests
     * @param animated if the operation should be animated
     * @param progressOverlay = progress bar for overlay feedback
     */
    public abstract void refreshPOIs(ArrayList<LMPoiItem> poiList, boolean animated, @Nullable ProgressBar progressOverlay);

    /**
     * Redraws the Itineraries from the itineraryList
     * @param itineraryList the list of itineraries
     * @param animated if the operation should be animated
     * @param progressOverlay progress bar for overlay feedback
     */
    @CallSuper
    public abstract void refreshItineraries(ArrayList <LMItineraryItem> itineraryList, boolean animated, @Nullable ProgressBar progressOverlay);

    // =============================================================================================
    //      Interface Callbacks
    // =============================================================================================

    //=========================================================================================
    //      Map item events
    //=========================================================================================

    /**
     * Event callback when an item on the map is clicked or tapped
     * @param itemId the uid of the item which has been clicked
     */
    public abstract void onInfoWindowClick(String itemId);

    //=========================================================================================
    //      Internal classes
    //=========================================================================================

    public class NoLinkableHelperException extends RuntimeException{}

    /**
     * Non-static inner class, so each instance is bound to an enclosing fragment instance.
     */
    public class NoInfoWindowHelperException extends RuntimeException{}
}
