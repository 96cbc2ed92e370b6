/*
 * Collects the POIs, itineraries, selected item and style JSON that a map screen shows, and puts
 * them into the public datas holder. retrieveDatas first looks at the activity that the parent
 * MainActivity reports as previous. A list screen gives its POI-filtered list. A single-item
 * screen gives the item as the selection, plus its category's list, which is also written into the
 * current intent. The current intent is then read: POIs under ARG_POIS, favourites appended,
 * itineraries and the options string; non-POI items are removed, the lists are stored back into
 * the intent and converted to core map models, replacing earlier pairs only when non-empty.
 */
package com.fenlara.lib.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.fenlara.core.model_adapters.LMItinerariesAdapter;
import com.fenlara.core.model_adapters.LMPoiItemAdapter;
import com.fenlara.lib.ItemTabActivity;
import com.fenlara.lib.MainActivity;
import com.fenlara.lib.app.ImageGrid;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.data.Category;
import com.fenlara.lib.data.Item;
import com.fenlara.lib.data.Itinerary;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.widget.GenericListActivity;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.maps.models.LMItineraryItem;
import com.fenlara.m2acore.maps.models.LMPoiItem;

import java.util.ArrayList;

/**
 * Helper class for M2A map activity. It retrieves items, itineraries data from intent and
 * previous activity.
 */
public class M2AMapDatasRetrieverBusiness {
    /**
     * Key of a serialized BaseItemList of favourites; when present, its items are appended to the
     * POI list and isMapItemFav becomes true.
     */
    public static final String EXTRA_FAVOURITES = "com.fenlara.extra.favourites";

    /**
     * Used both for a parcelable ArrayList of BaseItem and, as a fallback, for a serialized
     * BaseItemList; storeToIntent always writes the parcelable form.
     */
    public static final String ARG_POIS = "arg_pois";
    /**
     * Read as a parcelable list first and as a serialized ArrayList of Itinerary otherwise;
     * storeToIntent writes the parcelable form, even when it is null.
     */
    public static final String ARG_ITINERARIES = "arg_itineraries";
    public static final String ARG_MAP_STYLE_JSON = "arg_map_style_json";
    private static final String TAG = M2AMapDatasRetrieverBusiness.class.getName();

    /**
     * Filled in place by retrieveDatas; its pair fields keep the holder's default pairs of nulls
     * when neither step finds non-empty data.
     */
    public M2aMapData datas = new M2aMapData();

    /**
     * Reset to false on each favourites lookup and set to true only when the favourites extra
     * exists, even if that list holds no items.
     */
    private boolean isMapItemFav;

    /**
     * Retrieve itineraries and items from intent (from current activity + previous one).
     * @param activity
     */
    public void retrieveDatas(Activity activity) {
        // Must run first: for single-item screens it writes the category list into the activity
        // intent. The intent step below then reads that list back, filters it to POIs and converts
        // it again, replacing the earlier pair when the result is non-empty. Only this step sets
        // selectedItemPair.
        retrieveDatasFromPreviousActivity(activity);
        retrieveDatasFromIntent(activity, activity.getIntent());
    }

    /**
     * Retrieve json datas (model conversion for main/active poi and itinerary items)
     * @param activity Intent holder activity
     * @param intent Intent to read the datas from.
     */
    private void retrieveDatasFromIntent(Activity activity, Intent intent) {
        ArrayList<BaseItem> itemArrayList = null;
        ArrayList<Itinerary> itinerariesArrayList = null;
        if (intent != null) {
            itemArrayList = retrieveAndFilterBaseItems(intent);
            // A style that is already set is kept; retrieveMapStyleJson returns null when the
            // options key is absent.
            if (TextUtils.isEmpty(datas.mapStyleJson)) {
                datas.mapStyleJson = retrieveMapStyleJson(intent);
            }

            itinerariesArrayList = retrieveItineraries(intent);

            // Store the retrieved args back into the activity intent.
            storeToIntent(activity, itemArrayList, itinerariesArrayList);
        }
        // Runs even without an intent; with null or empty lists it leaves datas untouched.
        fillDatasStructures(itemArrayList, itinerariesArrayList);

    }

    /**
     * Retrieve BaseItems list.
     * Retrieve items from arg_pois key, or with EXTRA_FAVOURITES key
     * and filter out non poi items.
     * @param intent
     * @return
     */
    @Nullable
    private ArrayList<BaseItem> retrieveAndFilterBaseItems(@NonNull Intent intent) {
        ArrayList<BaseItem> itemArrayList = null;
        // The parcelable lookup wins; an empty list here is kept and blocks the serialized
        // fallback, since only null triggers it.
        if (intent.getParcelableArrayListExtra(ARG_POIS) != null) {
            itemArrayList = intent.getParcelableArrayListExtra(ARG_POIS);
        }

        // arg_pois args do not exist. We want to retrieve datas from others key.
        if (itemArrayList == null) {
            itemArrayList = retrieveItemsFromCategoryMenu(intent);
        }

        // Favourites are appended after whatever list was found, without removing duplicates, so a
        // POI present in both places appears twice.
        itemArrayList = retrieveFavouritesItems(intent, itemArrayList);

        // Keep only poi items.
        if (itemArrayList != null && !itemArrayList.isEmpty()) {
            // An empty list is returned as is, while a non-empty one becomes a new list holding
            // POIs only, which may itself be empty.
            itemArrayList = removeNonPoiItems(itemArrayList);
        }

        return itemArrayList;
    }

    /**
     * Retrieve favourites items.
     */
    @Nullable
    private ArrayList<BaseItem> retrieveFavouritesItems(@NonNull Intent intent, ArrayList<BaseItem> itemArrayList)  {
        isMapItemFav = false;

        if (intent.getSerializableExtra(EXTRA_FAVOURITES) != null) {
            isMapItemFav = true;

            BaseItemList favesItemList = (BaseItemList) intent.getSerializableExtra(EXTRA_FAVOURITES);

            // A list is created only when favourites exist and nothing else was found; it is sized
            // to the favourites count so that addAll below has a target.
            if (itemArrayList == null && favesItemList != null) {
                itemArrayList = new ArrayList<>(favesItemList.size());
            }

            if (favesItemList != null) {
                itemArrayList.addAll(favesItemList.get());
            }
        }
        return itemArrayList;
    }

    /**
     * @param intent intent to retrieve data from.
     * @return ArrayList which could be null.
     */
    @Nullable
    private ArrayList<BaseItem> retrieveItemsFromCategoryMenu(@NonNull Intent intent) {
        ArrayList<BaseItem> itemArrayList = null;
        // Reached only when the parcelable lookup under the same key gave null; reads a serialized
        // BaseItemList there and returns null when none is stored.
        if (intent.getExtras() != null && intent.getExtras().getSerializable(ARG_POIS) != null) {
            BaseItemList baseItemList = (BaseItemList) intent.getExtras().getSerializable(ARG_POIS);

            if (baseItemList != null) {
                itemArrayList = (ArrayList<BaseItem>) baseItemList.get();
            }
        }
        return itemArrayList;
    }


    private void storeToIntent(Activity activity, ArrayList<BaseItem> poiList, ArrayList<Itinerary> itineraryList) {
        M2ALog.d(TAG, "storeToIntent");

        // Nothing is written when there are no POIs. Otherwise both keys are overwritten, the
        // itineraries one even with null, so later reads of this intent find the parcelable forms.
        if (poiList != null && activity.getIntent() != null) {
            Intent current = activity.getIntent();
            current.putParcelableArrayListExtra(ARG_POIS, poiList);
            current.putParcelableArrayListExtra(ARG_ITINERARIES, itineraryList);
            activity.setIntent(current);
        }

    }

    /**
     * Keeps POIs in their original order, e.g. [A poi, B not poi, C poi] gives [A, C]; null or
     * empty input gives null rather than an empty list.
     */
    private static ArrayList<BaseItem> removeNonPoiItems(ArrayList<BaseItem> baseItemArrayList) {
        ArrayList<BaseItem> resList = null;
        if (baseItemArrayList != null && !baseItemArrayList.isEmpty()) {
            resList = new ArrayList<>(baseItemArrayList.size());
            for (BaseItem item: baseItemArrayList) {
                if (item.isPoi()) {
                    resList.add(item);
                }
            }
        }
        return resList;
    }

    /**
     * Unlike the ArrayList overload, only null input gives null; any other input yields a new
     * list, which is empty if it held no POIs.
     */
    private BaseItemList removeNonPoiItems(BaseItemList bs) {
        BaseItemList newList = null;

        if (bs != null) {
            newList = new BaseItemList();
            for (BaseItem item: bs.get()) {
                if (item.isPoi()) {
                    newList.add(item);
                }
            }
        }
        return newList;
    }

    /**
     * We have to convert datas (BaseItems POJOS) into M2A core lib models.
     * @param itemArrayList
     * @param itinerariesArrayList
     */
    private void fillDatasStructures(@Nullable ArrayList<BaseItem> itemArrayList, @Nullable ArrayList<Itinerary> itinerariesArrayList) {

        // Convert BaseItems into LMPoiItems.
        if (itemArrayList != null && !itemArrayList.isEmpty()) {
            // The first pair slot holds the core map models and the second holds the source items
            // they were built from.
            ArrayList<LMPoiItem> lmPoiItems = (ArrayList) LMPoiItemAdapter.buildPoiItemListFromBaseItemList(itemArrayList);
            datas.poiItemsPairList = new Pair<>(lmPoiItems, itemArrayList);
        }

        // Convert itineraries into LMItineraryItems
        if (itinerariesArrayList != null && !itinerariesArrayList.isEmpty()) {
            ArrayList<LMItineraryItem> lmItineraryItems = LMItinerariesAdapter.buildLMItinerariesListFromItineraries(itinerariesArrayList);
            datas.itinerariesPairList = new Pair<>(lmItineraryItems, itinerariesArrayList);
        }
    }

    /**
     * Json file containing style preferences
     * @param intent
     * @return
     */
    private String retrieveMapStyleJson(Intent intent) {
        String res = null;
        Bundle extras = intent.getExtras();

        // The style text comes from the options extra and is returned unparsed; missing extras or
        // a missing key give null.
        if (extras != null && extras.containsKey("com.fenlara.extra.options")) {
            try {
                res = extras.getString("com.fenlara.extra.options");
            } catch (JsonSyntaxException e) {
                M2ALog.e(TAG, "Error parsing tabs config.json: " + e.getMessage());
            }
        }
        return res;
    }

    private ArrayList<Itinerary> retrieveItineraries(Intent intent) {
        ArrayList<Itinerary> itinerariesArrayList = null;
        // Same precedence as for POIs: a parcelable list wins, and only null falls back to the
        // serialized form.
        if (intent.getParcelableArrayListExtra(ARG_ITINERARIES) != null) {
            itinerariesArrayList = intent.getParcelableArrayListExtra(ARG_ITINERARIES);
        }

        if (itinerariesArrayList == null) {
            itinerariesArrayList = retrieveItinerariesFromCategoryMenu(intent);
        }

        return itinerariesArrayList;
    }

    private ArrayList<Itinerary> retrieveItinerariesFromCategoryMenu(@NonNull Intent intent) {
        ArrayList<Itinerary> itineraryArrayList = null;
        if (intent.getSerializableExtra(ARG_ITINERARIES) != null) {
            itineraryArrayList = (ArrayList<Itinerary>) intent.getSerializableExtra(ARG_ITINERARIES);
        }
        return itineraryArrayList;
    }

    /**
     * Retrieve poi and itinerary list from previous activity.
     * If the previous activity shows a single poi item, the poi list of its category is loaded
     * and the item is kept as the selected one.
     * @param activity Current activity.
     */
    private void retrieveDatasFromPreviousActivity(Activity activity) {
        // Works only when the activity runs inside a parent, which is cast to MainActivity;
        // without a parent nothing is read.
        if (activity != null && activity.getParent() != null) {
            Activity previous = ((MainActivity) activity.getParent()).getPrevious();

            if (previous != null) {
                BaseItemList baseItemList = null;
                ArrayList<Itinerary> itineraries = null;
                // isAssignableFrom accepts GenericListActivity subclasses, while the item branch
                // below matches ItemTabActivity and ImageGrid exactly, so their subclasses fall
                // through both branches.
                if (GenericListActivity.class.isAssignableFrom(previous.getClass())) {
                    baseItemList = removeNonPoiItems((((GenericListActivity)previous).getList()));
                    itineraries = ((GenericListActivity)previous).getItineraries();
                } else if (ItemTabActivity.class.equals(previous.getClass()) || ImageGrid.class.equals(previous.getClass())) {
                    Item item;
                    if (ImageGrid.class.equals(previous.getClass())) {
                        item = ((ImageGrid) previous).getItem();
                        itineraries = ((ImageGrid) previous).getItineraries();
                    } else {
                        item = ((ItemTabActivity)previous).getItem();
                        itineraries = ((ItemTabActivity)previous).getItineraries();
                    }
                    // For a POI, the list of the category named by item.parent is loaded
                    // unfiltered. A non-POI item leaves baseItemList null but is still made the
                    // selection below.
                    if (item.isPoi()) {
                        baseItemList = new BaseItemList();
                        Category category = DataAdapter.getInstance(activity.getBaseContext()).getCategory(item.parent);
                        baseItemList.add(DataAdapter.getInstance(activity.getBaseContext()).getList(category));
                    }

                    LMPoiItem selectedItem = LMPoiItemAdapter.convertBaseItemIntoLmPoiItem(item);
                    datas.selectedItemPair = new Pair<>(selectedItem, item);

                    // Only this branch writes to the intent; the list branch's data reaches datas
                    // directly below.
                    if (baseItemList != null && baseItemList.get() != null) {
                        storeToIntent(activity, (ArrayList)baseItemList.get(), itineraries);
                    }
                }

                // Shared by both branches; the intent step may later replace these pairs with data
                // it reads and filters itself.
                if (baseItemList != null && baseItemList.get() != null) {
                    ArrayList<LMPoiItem> poiList = (ArrayList) LMPoiItemAdapter.buildPoiItemListFromBaseItemList(baseItemList.get());
                    datas.poiItemsPairList = new Pair<>(poiList, ((ArrayList<BaseItem>)baseItemList.get()));
                }

                if (itineraries != null && !itineraries.isEmpty()) {
                    ArrayList<LMItineraryItem> lmItineraryItems = LMItinerariesAdapter.buildLMItinerariesListFromItineraries(itineraries);
                    datas.itinerariesPairList = new Pair<>(lmItineraryItems, itineraries);
                }

            }
        }
    }

    /**
     * Callback notified when map data has been retrieved from intent arguments or previous activity.
     */
    public interface OnDatasLoadCallback {
        void onLoadDatas(M2aMapData data);
    }

}
