/*
 * Holds BaseItem objects in an ArrayList that can be built empty, from another list, from a cursor
 * or from a JSON object with an "entry" array, and then sorted in place by position, title,
 * distance or favourite flag. The same sort constants drive sort() and getAvailableSortStyles(),
 * which pairs each constant allowed for an item type with its localized label from getSortName().
 * A JSON load that throws JSONException keeps the items read so far and sets the public error
 * flag.
 */
package com.fenlara.lib.data;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.support.annotation.Nullable;

import com.fenlara.lib.M2aApp;
import com.fenlara.lib.R;
import com.fenlara.lib.util.Log;
import com.fenlara.m2acore.helpers.LocationHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is a wrapper on ArrayList, it is also serializable.
 */
public class BaseItemList implements Serializable, Iterable<BaseItem> {

    private static final String TAG = "BaseItemList";

    /**
     * SORT_DEFAULT and SORT_POSITION share the value 0, so a default sort is a position sort and
     * both map to the position label.
     */
    public static final int SORT_DEFAULT = 0;
    public static final int SORT_POSITION = 0;
    public static final int SORT_NAME = 1;
    public static final int SORT_DISTANCE = 2;
    public static final int SORT_FAVES = 3;

    private static final long serialVersionUID = -2052699060100742619L;
    private ArrayList<BaseItem> list;

    /**
     * Set to true only by fillFromJSON when the JSON cannot be read; no other code here resets it.
     */
    public boolean error = false;

    public BaseItemList() {
        list = new ArrayList<BaseItem>();
    }

    public BaseItemList(List<BaseItem> list) {
        if (list != null) {
            // The items are copied into a new ArrayList, so later adds and removes on either list
            // do not affect the other.
            this.list = new ArrayList<BaseItem>(list);
        } else {
            this.list = new ArrayList<BaseItem>();
        }
    }

    public BaseItemList(JSONObject j) {
        this();

        fillFromJSON(j);
    }

    public BaseItemList(Cursor c) {
        this();

        fillWithCurosr(c, false);
    }


    public BaseItemList(Cursor c, boolean itemsOnly) {
        this();

        fillWithCurosr(c, itemsOnly);
    }

    public BaseItem get(int location) {
        return list.get(location);
    }

    /**
     * @param start inclusive
     * @param end   exclusive
     */
    public BaseItemList subList(int start, int end) {
        // Only end is clamped: with 5 items, subList(2, 10) copies items 2 to 4. The items go into
        // a new, separate list.
        return new BaseItemList(list.subList(start, end >= list.size() ? list.size() : end));
    }

    public int size() {
        return list.size();
    }

    public List<BaseItem> get() {
        // Returns the backing list itself, so changes made through it change this object.
        return list;
    }

    public void add(BaseItem item) {
        list.add(item);
    }

    public void remove(BaseItem item) {
        list.remove(item);
    }

    public void add(BaseItemList list) {
        for (BaseItem item : list.list) {
            add(item);
        }
    }

    public void clear() {
        list.clear();
    }

    public boolean contains(BaseItem item) {
        return list.contains(item);
    }

    /**
     * Sorts in place. An unknown order leaves the list unchanged, and SORT_DISTANCE does nothing
     * when context is null.
     */
    public void sort(Context context, int order) {
        switch (order) {
            case SORT_NAME:
                Collections.sort(list, new AlphaComparator());
                break;
            case SORT_POSITION:
                Collections.sort(list, new PosComparator());
                break;
            case SORT_DISTANCE:
                if (context != null)
                    Collections.sort(list, new DistanceComparator(context));
                break;
            case SORT_FAVES:
                Collections.sort(list, new FavesComparator());
                break;
        }
    }

    public void sort(int order) {
        // Uses the application instance as the context, so distance sorting works without a
        // caller-supplied context.
        sort(M2aApp.getInstance(), order);
    }

    class PosComparator implements Comparator<BaseItem> {
        @Override
        public int compare(BaseItem item1, BaseItem item2) {
            // Ascending by position; equal positions compare as 0, and because Collections.sort is
            // stable they keep their current order.
            return item1.position > item2.position ? 1 : (item1.position < item2.position ? -1 : 0);
        }
    }

    class AlphaComparator implements Comparator<BaseItem> {
        @Override
        public int compare(BaseItem item1, BaseItem item2) {
            // Uses String.compareTo, which is case-sensitive, so every uppercase title sorts
            // before lowercase ones.
            return item1.title.compareTo(item2.title);
        }
    }

    class DistanceComparator implements Comparator<BaseItem> {
        private Context context;

        public DistanceComparator(Context c) {
            this.context = c;
        }

        @Override
        public int compare(BaseItem item1, BaseItem item2) {
            // Distances are looked up again on each comparison, so one sort calls LocationHelper
            // many times per item.
            Float dist1 = LocationHelper.getDistance(context, item1.getLocation());
            Float dist2 = LocationHelper.getDistance(context, item2.getLocation());

            // An item with no distance counts as infinitely far: comparing 120.0 with null makes
            // the null side MAX_VALUE, so the item at 120.0 comes first and unlocated items end up
            // last.
            if (dist1 == null)
                dist1 = Float.MAX_VALUE;

            if (dist2 == null)
                dist2 = Float.MAX_VALUE;

            return dist1 > dist2 ? 1 : (dist1 < dist2 ? -1 : 0);
        }
    }

    class FavesComparator implements Comparator<BaseItem> {
        @Override
        public int compare(BaseItem item1, BaseItem item2) {
            // Favourites come first: if only item2 is a favourite the result is 1, which places
            // item1 after it. Items with the same flag keep their order.
            return item1.isfave == item2.isfave ? 0 : (item2.isfave ? 1 : -1);

        }
    }

    /**
     * Keys are localized labels and values are sort constants. TYPE_ITEMLIST gets favourites but
     * not distance; event, POI and mixed lists get both. The HashMap does not keep insertion
     * order.
     */
    public static Map<String, Integer> getAvailableSortStyles(Context context, int type) {
        List<Integer> availableSorts = new ArrayList<Integer>();

        // POSITION and ALPHA are always available
        availableSorts.add(SORT_DEFAULT);
        availableSorts.add(SORT_NAME);

        // FAVES
        if (type == BaseItem.TYPE_EVENTLIST ||
                type == BaseItem.TYPE_POILIST ||
                type == BaseItem.TYPE_MIXEDLIST ||
                type == BaseItem.TYPE_ITEMLIST) {
            // add FAVES available for all these types
            availableSorts.add(SORT_FAVES);

            // add DISTANCE
            if (type == BaseItem.TYPE_EVENTLIST ||
                    type == BaseItem.TYPE_POILIST ||
                    type == BaseItem.TYPE_MIXEDLIST) {
                availableSorts.add(SORT_DISTANCE);
            }
        }


        HashMap<String, Integer> result = new HashMap<String, Integer>();
        for (int order : availableSorts) {
            result.put(getSortName(context, order), order);
        }

        return result;
    }

    private void fillWithCurosr(Cursor c, boolean itemsOnly) {
        if (c == null)
            return;

        // Reads from the cursor's current row to the end, so the caller must position the cursor
        // at the first wanted row first.
        for (; !c.isAfterLast(); c.moveToNext()) {
            BaseItem item = new BaseItem(c);

            // With itemsOnly set, rows whose type Item.isList reports as a list are skipped.
            if (!itemsOnly || !Item.isList(item.type))
                add(item);
        }
    }

    private void fillFromJSON(JSONObject j) {
        try {
            JSONArray arr = j.getJSONArray("entry");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject json = (JSONObject) arr.get(i);
                Log.d(TAG, "The json is: " + json.toString());

                // Each entry becomes an Item with its type forced to TYPE_LINK. An entry without
                // "url" throws JSONException from Item.fillFromJSON, which stops the loop.
                Item item = new Item(json);
                item.type = BaseItem.TYPE_LINK;
                add(item);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error filling from json: " + e.getMessage());
            error = true;
        }
    }

    /**
     * An order with no case returns the empty string.
     */
    private static String getSortName(Context context, int order) {
        Resources res = context.getResources();
        String result = "";

        switch (order) {
            case SORT_NAME:
                result = res.getString(R.string.sort_name);
                break;
            case SORT_POSITION:
                result = res.getString(R.string.sort_position);
                break;
            case SORT_DISTANCE:
                result = res.getString(R.string.sort_distance);
                break;
            case SORT_FAVES:
                result = res.getString(R.string.sort_stars);
                break;
        }

        return result;
    }

    @Nullable
    @Override
    public Iterator<BaseItem> iterator() {
        // Every constructor assigns list, so this returns the list's iterator whenever an object
        // is built through them.
        return list != null ? list.iterator() : null;
    }

    @Override
    public String toString() {
        return list.toString();
    }

    public boolean hasPoi() {
        for (BaseItem i : list) {
            // Stops at the first item whose isPoi() is true; an empty list gives false.
            if (i.isPoi()) return true;
        }
        return false;
    }
}
