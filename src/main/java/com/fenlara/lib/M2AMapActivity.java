/*
 * Shows a map of points of interest and itineraries, and lets the user pick categories, centre on
 * their location, change the map type or open an item's detail. On creation, data comes first from
 * the activity the parent shows as previous, then from this activity's intent, where each source
 * overwrites the stored POI and itinerary pairs only when it supplies a non-empty list. Each POI
 * and itinerary list is kept both as its source items and as map models built from them, and the
 * models are what the map controller fragment receives. Loaded lists are written back into this
 * activity's own intent, so later reads of that intent still find them. The category picker's
 * result replaces the data through the same intent path and then refreshes the map.
 */
package com.fenlara.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.JsonSyntaxException;
import com.fenlara.core.model_adapters.LMItinerariesAdapter;
import com.fenlara.core.model_adapters.LMPoiItemAdapter;
import com.fenlara.lib.app.CategoryPickerActivity;
import com.fenlara.lib.app.ImageGrid;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.data.Category;
import com.fenlara.lib.data.Item;
import com.fenlara.lib.data.Itinerary;
import com.fenlara.lib.map.M2AMapControllerBusiness;
import com.fenlara.lib.map.M2AMapDatasRetrieverBusiness;
import com.fenlara.lib.map.M2aMapData;
import com.fenlara.lib.map.dialogs.MapTypeDialog;
import com.fenlara.lib.presenters.M2AMapPresenter;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.util.Log;
import com.fenlara.lib.view_holders.MapInfoOverlayViewHolder;
import com.fenlara.lib.widget.GenericListActivity;
import com.fenlara.m2acore.addons.M2AddonsConstants;
import com.fenlara.m2acore.addons.M2AddonsFactory;
import com.fenlara.m2acore.addons.OfflineMapAddon;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.maps.LMMapControllerFragment;
import com.fenlara.m2acore.maps.LMMapInfoViewHolder;
import com.fenlara.m2acore.maps.business.MapSelectedItemBusiness;
import com.fenlara.m2acore.maps.interfaces.ItemDetailLinkable;
import com.fenlara.m2acore.maps.interfaces.MapInfoWindowDisplayable;
import com.fenlara.m2acore.maps.models.LMItineraryItem;
import com.fenlara.m2acore.maps.models.LMMapDatas;
import com.fenlara.m2acore.maps.models.LMPoiItem;
import com.fenlara.m2acore.maps.presenters.MapPresenter;
import com.fenlara.m2acore.maps.presenters.MapPresenterRecoverable;

import java.util.ArrayList;

/**
 * Serves as the item-detail link target, the info-window provider and the map-presenter owner for
 * the map controller fragment; actions that leave the map go through the parent MainActivity, and
 * only when this activity has a parent.
 */
public class M2AMapActivity extends AppCompatActivity implements ItemDetailLinkable, MapInfoWindowDisplayable, MapPresenterRecoverable, M2AMapDatasRetrieverBusiness.OnDatasLoadCallback {

    /**
     * Read as a serializable BaseItemList; when this extra is present, its items are appended to
     * the POIs and the favourites flag is set.
     */
    public static final String EXTRA_FAVOURITES = "com.fenlara.extra.favourites";
    /**
     * Accepted either as a parcelable ArrayList or, as a fallback, as a serializable ArrayList of
     * Itinerary under the same key.
     */
    public static final String ARG_ITINERARIES = "arg_itineraries";
    public static final String ARG_POIS = "arg_pois";
    public static final String ARG_MAP_STYLE_JSON = "arg_map_style_json";
    private static final String TAG = M2AMapActivity.class.getName();
    /**
     * Set from the first intent that carries a non-empty style string and kept after that, so a
     * later category-picker result cannot replace it.
     */
    @Nullable
    private String mapStyleJson;
    /**
     * first holds the map models built from second, the source items; clearDatas and the fill
     * methods replace the whole pair and never change its members in place.
     */
    private Pair<ArrayList<LMPoiItem>, ArrayList<BaseItem>> poiItemsPairList = new Pair<>(null, null);
    /**
     * Same layout as the POI pair: map itinerary models first, source Itinerary objects second.
     */
    private Pair<ArrayList<LMItineraryItem>, ArrayList<Itinerary>> itinerariesPairList = new Pair<>(null, null);
    /**
     * Built lazily by getInfoWindow and reused for every marker, so only one info window's
     * contents exist at a time.
     */
    private MapInfoOverlayViewHolder mapInfoOverlayViewHolder;
    private LMMapControllerFragment mapControllerFragment;
    private M2AMapPresenter m2AMapPresenter;
    private OfflineMapAddon offlineMapAddon;


    /**
     * Hands the current source POIs to the category picker, wrapped in a BaseItemList or null when
     * there are none, together with the favourites flag.
     */
    private View.OnClickListener pickCategoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ArrayList<BaseItem> baseItemArrayList = poiItemsPairList.second;
            BaseItemList baseItems = null;
            if (baseItemArrayList != null) {
                baseItems = new BaseItemList(baseItemArrayList);
            }
            CategoryPickerActivity.launch(M2AMapActivity.this, baseItems, isMapItemFav);
            // Pairs are cleared only after the launch has read them; onActivityResult then fills
            // them again from the picker's result intent.
            clearDatas();
        }
    };

    /**
     * True only while the most recent intent read carried the favourites extra; onActivityResult
     * resets it before reading the result.
     */
    private boolean isMapItemFav;

    private void clearDatas() {
        poiItemsPairList = new Pair<>(null, null);
        itinerariesPairList = new Pair<>(null, null);
    }

    /**
     * Does nothing if the map fragment has not been built.
     */
    private View.OnClickListener myLocationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(TAG, "Centering on current location");
            if (mapControllerFragment != null) {
                mapControllerFragment.centerOnMyLocation();
            }
        }
    };

    /**
     * Opens the parent's Wikitude view with the current source POIs; with no POIs, a BaseItemList
     * wrapping null is passed.
     */
    private View.OnClickListener wikitudeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            M2ALog.d(TAG, "Firing up Wikitude Selection");
            ArrayList<BaseItem> itemArrayList = null;
            if (poiItemsPairList != null && poiItemsPairList.second != null) {
                itemArrayList = poiItemsPairList.second;
            }
            // getParent is non-null only when this activity is embedded in a parent activity, here
            // expected to be MainActivity.
            if (getParent() != null) {
                ((MainActivity) getParent()).showWikitudeMap(new BaseItemList(itemArrayList));
            }
        }
    };

    /**
     * Gives the dialog the fragment itself, so the chosen map type is applied to the same
     * fragment.
     */
    private View.OnClickListener mapTypeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mapControllerFragment != null) {
                mapControllerFragment.launchMapTypeChooserAlert(MapTypeDialog.newInstance(mapControllerFragment));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        MainActivity.isAudioStopped = false;
        // retrieveDatas must run first: it fills the pairs and the style, and it loads
        // offlineMapAddon, which setupPresenter and the fragment build both dereference.
        retrieveDatas();
        setupPresenter();
        // Receives only the map-model halves of the pairs, which are null when no source supplied
        // data.
        mapControllerFragment = new M2AMapControllerBusiness().retrieveAndBuildMapControllerFragment(getSupportFragmentManager(), poiItemsPairList.first, itinerariesPairList.first, this.mapStyleJson, offlineMapAddon.isEnabled());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Google Analytics
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        // Lets the presenter attach its views to the fragment built in onCreate.
        m2AMapPresenter.onActivityStart(mapControllerFragment, getSupportFragmentManager());

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mapControllerFragment != null) {
            ArrayList<LMPoiItem> poiItemArrayList = null;
            if (poiItemsPairList != null) {
                poiItemArrayList = poiItemsPairList.first;
            }
            ArrayList<LMItineraryItem> itineraryItemArrayList = null;
            if (itinerariesPairList != null) {
                itineraryItemArrayList = itinerariesPairList.first;
            }
            MapSelectedItemBusiness mapSelectedItemBusiness = new MapSelectedItemBusiness();
            // The stored key of the last selected item is passed with the data, so the map can
            // restore that selection each time the activity resumes.
            String clickedItemKey = mapSelectedItemBusiness.retrieveSelectedItemKey(M2aApp.getInstance());
            mapControllerFragment.refreshData(
                    new LMMapDatas(poiItemArrayList, itineraryItemArrayList, clickedItemKey), true, m2AMapPresenter.progressBar);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared before reading the result; retrieveFavouritesItems sets it again only if the
        // result carries favourites.
        isMapItemFav = false;
        if (resultCode == CategoryPickerActivity.RESULT_OK) {
            // The picker's result intent is read like the launch intent, and its lists are also
            // written into this activity's own intent.
            retrieveDatasFromIntent(data);
            // Unlike onResume, this refresh passes no selected-item key.
            mapControllerFragment.refreshData(new LMMapDatas(poiItemsPairList.first, itinerariesPairList.first), true, m2AMapPresenter.progressBar);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Google Analytics
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    private void retrieveDatas() {
        // The previous activity's lists are first stored into this activity's intent, so the next
        // call reads them back together with any original extras.
        retrieveDatasFromPreviousActivity();
        // Drop ancient datas in favour of new intent ones
        retrieveDatasFromIntent(getIntent());
        // Looked up after the data, but it must exist before setupPresenter and the fragment build
        // use it.
        offlineMapAddon = (OfflineMapAddon) new M2AddonsFactory<>().get(M2AddonsConstants.ADDONS_NAMES.mapbox);
    }

    private void setupPresenter() {
        View containerView = findViewById(android.R.id.content);
        if (containerView != null) {
            // If the content view is missing, the presenter stays null and onStart, onResume and
            // getMapPresenter then see null.
            m2AMapPresenter = M2AMapPresenter.Builder.build(containerView, offlineMapAddon.isEnabled(),
                    myLocationClickListener, pickCategoryClickListener, wikitudeClickListener);

            m2AMapPresenter.stylize(mapStyleJson, getSupportFragmentManager());
            m2AMapPresenter.setupMapType(containerView, mapTypeClickListener);
        }

    }

    private void retrieveDatasFromIntent(Intent intent) {
        M2ALog.d(TAG, "retrieveDatasFromIntent()");
        ArrayList<BaseItem> itemArrayList = null;
        ArrayList<Itinerary> itinerariesArrayList = null;
        if (intent != null) {
            itemArrayList = retrieveAndFilterBaseItems(intent);
            // A style that is already set is never replaced.
            if (TextUtils.isEmpty(mapStyleJson)) {
                mapStyleJson = retrieveMapStyleJson(intent);
            }
            itinerariesArrayList = retrieveItineraries(intent);
            // Writes the filtered POIs back to this activity's intent, so the stored extras hold
            // only POI items.
            storeToIntent(itemArrayList, itinerariesArrayList);
        }
        // Runs even for a null intent, where both lists are null and the existing pairs stay
        // unchanged.
        fillDatasStructures(itemArrayList, itinerariesArrayList);
    }

    /**
     * Reads the style string stored by buildIntent under the options key; returns null when the
     * extras or the key are absent.
     */
    private String retrieveMapStyleJson(Intent intent) {
        String res = null;
        Bundle extras = intent.getExtras();
        if (extras != null && extras.containsKey("com.fenlara.extra.options")) {
            try {
                res = extras.getString("com.fenlara.extra.options");
            } catch (JsonSyntaxException e) {
                M2ALog.e(TAG, "Error parsing tabs config.json: " + e.getMessage());
            }
        }
        return res;
    }


    /**
     * Fill both {@link M2AMapActivity#poiItemsPairList} & {@link M2AMapActivity#itinerariesPairList} attributes from
     * the parameters.
     * @param itemArrayList
     * @param itinerariesArrayList
     */
    @SuppressWarnings("unchecked")
    private void fillDatasStructures(@Nullable ArrayList<BaseItem> itemArrayList, @Nullable ArrayList<Itinerary> itinerariesArrayList) {
        // Empty or null lists leave the previous pair in place, so earlier data survives an intent
        // without POIs.
        if (itemArrayList != null && !itemArrayList.isEmpty()) {
            ArrayList<LMPoiItem> lmPoiItems = (ArrayList<LMPoiItem>) LMPoiItemAdapter.buildPoiItemListFromBaseItemList(itemArrayList);
            poiItemsPairList = new Pair<>(lmPoiItems, itemArrayList);
        }
        if (itinerariesArrayList != null && !itinerariesArrayList.isEmpty()) {
            ArrayList<LMItineraryItem> lmItineraryItems = LMItinerariesAdapter.buildLMItinerariesListFromItineraries(itinerariesArrayList);
            itinerariesPairList = new Pair<>(lmItineraryItems, itinerariesArrayList);
        }
    }

    private ArrayList<Itinerary> retrieveItineraries(Intent intent) {
        ArrayList<Itinerary> itinerariesArrayList = null;
        // The parcelable form is the one buildIntent and storeToIntent write.
        if (intent.getParcelableArrayListExtra(ARG_ITINERARIES) != null) {
            itinerariesArrayList = intent.getParcelableArrayListExtra(ARG_ITINERARIES);
        }

        if (itinerariesArrayList == null) {
            itinerariesArrayList = retrieveItinerariesFromCategoryMenu(intent);
        }

        return itinerariesArrayList;
    }

    @SuppressWarnings("unchecked")
    private ArrayList<Itinerary> retrieveItinerariesFromCategoryMenu(@NonNull Intent intent) {
        ArrayList<Itinerary> itineraryArrayList = null;
        // Fallback for an intent where the same key holds a serializable list instead.
        if (intent.getSerializableExtra(ARG_ITINERARIES) != null) {
            itineraryArrayList = (ArrayList<Itinerary>) intent.getSerializableExtra(ARG_ITINERARIES);
        }
        return itineraryArrayList;
    }

    @Nullable
    private ArrayList<BaseItem> retrieveAndFilterBaseItems(@NonNull Intent intent) {
        ArrayList<BaseItem> itemArrayList = null;
        // Retrieve pois from MapRequestAPI stuff
        if (intent.getParcelableArrayListExtra(ARG_POIS) != null) {
            itemArrayList = intent.getParcelableArrayListExtra(ARG_POIS);
        }

        //Retrieve pois from the category picker
        if (itemArrayList == null) {
            itemArrayList = retrieveItemsFromCategoryMenu(intent);
        }
        itemArrayList = retrieveFavouritesItems(intent, itemArrayList);

        //Remove itineraries from the list
        if (itemArrayList != null && !itemArrayList.isEmpty()) {
            // Returns a new list, which is empty rather than null when no item is a POI;
            // fillDatasStructures then ignores it.
            itemArrayList = removeNonPoiItems(itemArrayList);
        }
        return itemArrayList;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    private ArrayList<BaseItem> retrieveFavouritesItems(@NonNull Intent intent, ArrayList<BaseItem> itemArrayList) {
        // Reset on every read, so an intent without favourites clears the flag.
        isMapItemFav = false;
        if (intent.getSerializableExtra(EXTRA_FAVOURITES) != null) {
            isMapItemFav = true;
            BaseItemList favesItemList = (BaseItemList) intent.getSerializableExtra(EXTRA_FAVOURITES);
            // With no other items, a new list sized to the favourites is created so they can be
            // appended.
            if (itemArrayList == null && favesItemList != null) {
                itemArrayList = new ArrayList<>(favesItemList
                        .size());
            }
            //For some reasons, fave itemArrayList can be null...
            if (favesItemList != null) {
                itemArrayList.addAll(favesItemList.get());
            }
        }
        return itemArrayList;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    private ArrayList<BaseItem> retrieveItemsFromCategoryMenu(@NonNull Intent intent) {
        ArrayList<BaseItem> itemArrayList = null;
        if (intent.getExtras() != null && intent.getExtras().getSerializable(ARG_POIS) != null) {
            BaseItemList baseItemList = (BaseItemList) intent.getExtras()
                    .getSerializable(ARG_POIS);
            if (baseItemList != null) {
                itemArrayList = (ArrayList<BaseItem>) baseItemList
                        .get();
            }
        }
        return itemArrayList;
    }

    @Override
    public void linkOnItemDetail(String id) {
        // The item is loaded on a background thread; showing its detail in the parent then happens
        // on the main thread once loading has finished.
        new AsyncTask<Object, Object, Object>() {
            private Item item;

            @Override
            protected Object doInBackground(Object[] params) {
                item = DataAdapter.getInstance(M2aApp.getInstance()).getItem(id);
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                if (getParent() != null) {
                    ((MainActivity) getParent()).showGenericItem(item);
                }
            }
        }.execute();

    }


    @Override
    public LMMapInfoViewHolder getInfoWindow(LMPoiItem item) {
        M2ALog.d(TAG, String.format("getInfoWindow() for item: %s", item.getMyId()));
        // Reads the item from the database on the calling thread each time an info window is
        // requested.
        Item baseItem = DataAdapter.getInstance(this).getItem(item.getMyId());
        if (mapInfoOverlayViewHolder == null) {
            mapInfoOverlayViewHolder = MapInfoOverlayViewHolder.Builder.build(this);
        }
        mapInfoOverlayViewHolder.fill(baseItem);
        M2ALog.d(TAG, String.format("getInfoWindow() returning view!=null? %s", (mapInfoOverlayViewHolder.viewContainer != null)));
        return mapInfoOverlayViewHolder;
    }

    @SuppressWarnings("unchecked")
    private void retrieveDatasFromPreviousActivity() {
        if (getParent() != null) {

            // The activity the parent reports as previous decides which list is shown when this
            // map is opened from a list or an item screen.
            Activity previous = ((MainActivity) getParent()).getPrevious();
            if (previous != null) {
                BaseItemList baseItemList = null;
                ArrayList<Itinerary> itineraries = null;
                // Matches GenericListActivity and its subclasses, whereas the next branch accepts
                // only the exact ItemTabActivity or ImageGrid classes.
                if (GenericListActivity.class.isAssignableFrom(previous.getClass())) {
                    baseItemList = removeNonPoiItems(((GenericListActivity) previous).getList());
                    itineraries = ((GenericListActivity) previous).getItineraries();
                } else if (ItemTabActivity.class.equals(previous.getClass()) || ImageGrid.class.equals(previous.getClass())) {
                    Item item;
                    if (ImageGrid.class.equals(previous.getClass())) {
                        item = ((ImageGrid) previous).getItem();
                        itineraries = ((ImageGrid) previous).getItineraries();
                    } else {
                        item = ((ItemTabActivity) previous).getItem();
                        itineraries = ((ItemTabActivity) previous).getItineraries();
                    }
                // For a POI item, the map shows every item of the item's parent category rather
                // than the single item.
                if (item.isPoi()) {
                    baseItemList = new BaseItemList();
                    Category category = DataAdapter.getInstance(getBaseContext()).getCategory(item.parent);
                    baseItemList.add(DataAdapter.getInstance(getBaseContext()).getList(category));
                }
            }
                // Storing in the intent lets retrieveDatasFromIntent read this list again and
                // apply the same filtering.
                if (baseItemList != null && baseItemList.get() != null) {
                    storeToIntent((ArrayList<BaseItem>) baseItemList.get(), itineraries);
                }

            // Fills the pairs directly as well, so the data is present even if the intent later
            // carries nothing.
            if (baseItemList != null && baseItemList.get() != null) {
                ArrayList<LMPoiItem> poiList = (ArrayList<LMPoiItem>) LMPoiItemAdapter.buildPoiItemListFromBaseItemList(baseItemList.get());
                poiItemsPairList = new Pair<>(poiList, (ArrayList<BaseItem>) baseItemList.get());
            }

            if (itineraries != null && !itineraries.isEmpty()) {
                ArrayList<LMItineraryItem> lmItineraryItems = LMItinerariesAdapter.buildLMItinerariesListFromItineraries(itineraries);
                itinerariesPairList = new Pair<>(lmItineraryItems, itineraries);
            }

        }
    }

    }

    /**
     * Remove all non poi items from the list.
     */
    private static ArrayList<BaseItem> removeNonPoiItems(ArrayList<BaseItem> poiItemArrayList) {
        ArrayList<BaseItem> resList = null;
        if (poiItemArrayList != null && !poiItemArrayList.isEmpty()) {
            resList = new ArrayList<>(poiItemArrayList.size());
            for (BaseItem item : poiItemArrayList) {
                if (item.isPoi()) {
                    resList.add(item);
                }
            }
        }
        return resList;
    }


    /**
     * Writes nothing when poiList is null; otherwise the itinerary extra is overwritten, with null
     * if itineraryList is null.
     */
    private void storeToIntent(ArrayList<BaseItem> poiList, ArrayList<Itinerary> itineraryList) {
        M2ALog.d(TAG, "storeToIntent");
        if (poiList != null && getIntent() != null) {
            Intent current = getIntent();
            current.putParcelableArrayListExtra(ARG_POIS, poiList);
            current.putParcelableArrayListExtra(ARG_ITINERARIES, itineraryList);
            setIntent(current);
        }
    }

    /**
     * Returns null only for a null list; any other input yields a new list holding just the POI
     * items.
     */
    private BaseItemList removeNonPoiItems(BaseItemList bs) {
        BaseItemList newList = null;
        if (bs != null) {
            newList = new BaseItemList();
            for (BaseItem item : bs.get()) {
                if (item.isPoi()) {
                    newList.add(item);
                }
            }
        }
        return newList;
    }


    /**
     * Adds each extra only when it has content, so the receiving activity falls back to other
     * sources for any extra that was skipped; the style uses the options key that
     * retrieveMapStyleJson reads.
     */
    public static Intent buildIntent(Activity activity, ArrayList<BaseItem> poiList, ArrayList<Itinerary> itineraryArrayList, String mapStyle) {
        Intent i = new Intent(activity, M2AMapActivity.class);
        if (poiList != null && !poiList.isEmpty()) {
            i.putParcelableArrayListExtra(ARG_POIS, poiList);
        }
        if (!TextUtils.isEmpty(mapStyle)) {
            i.putExtra("com.fenlara.extra.options", mapStyle);
        }
        if (itineraryArrayList != null && !itineraryArrayList.isEmpty()) {
            i.putParcelableArrayListExtra(ARG_ITINERARIES, itineraryArrayList);
        }
        return i;
    }

    /**
     * Null if setupPresenter found no content view.
     */
    @Override
    public MapPresenter getMapPresenter() {
        return m2AMapPresenter;
    }

    @Override
    public void onLoadDatas(M2aMapData datas) {
    }

}
