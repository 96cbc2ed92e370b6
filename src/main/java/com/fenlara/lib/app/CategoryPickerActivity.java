/*
 * Multi-select screen for choosing POI-list categories and, when favourites exist, a favourites
 * row, and returning the matching POIs, favourites and itineraries in the result intent. launch
 * passes the parent keys of the given items and a favourite flag. onCreate starts ListTask, which
 * builds the rows in the background by walking the category tree from depth 0, appends the
 * favourites row last, installs the adapter and pre-checks rows that match the launch extras. OK
 * turns the checked rows into a full-text MATCH query over parent keys, and Cancel returns
 * RESULT_CANCEL. The adapter's position-based ids let getCheckedItemIds map straight back to
 * indices in list.
 */
package com.fenlara.lib.app;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.fenlara.lib.R;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.data.Itinerary;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.util.AssetHelper;
import com.fenlara.lib.util.Log;
import com.fenlara.lib.widget.CategoryPickerDivider;
import com.fenlara.lib.widget.CategoryPickerItem;
import com.fenlara.lib.widget.NavBar;
import com.fenlara.m2acore.helpers.M2ALog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CategoryPickerActivity extends ListActivity {
    /**
     * Screen-specific result codes, different from Activity.RESULT_OK (-1), so callers must
     * compare against these constants.
     */
    public static final int RESULT_OK = 1;
    public static final int RESULT_CANCEL = 2;
    public static final String MAP_ITEM_PARENT_KEYS = "mapItemParentKeys";
    public static final String IS_CATEGORY_FAVOURITE = "isCategoryFavourite";
    private static final String TAG = "CategoryPicker";

    private NavBar topBar;
    protected BaseItemList list = null;
    private BaseAdapter itemListAdapter;
    private AssetHelper assetHelper;
    private View.OnClickListener okClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent in = new Intent();
            M2ALog.d(TAG, "Ok Clicked");

            // The adapter returns the position as the id and reports stable ids, so each checked
            // id is an index into list.
            long[] viewItems = getListView().getCheckedItemIds();
            if (viewItems.length > 0) {

                boolean isCategorySelected = false;
                BaseItemList faveList = null;
                // For checked keys a and b the finished query is ( l.parentkey MATCH '"a" OR
                // "b"'), with each key quoted as a phrase by matchPhrase.
                String baseListQuery = " ( l.parentkey MATCH '";
                for (int i = 0; i < viewItems.length; i++) {
                    BaseItem item = list.get((int) viewItems[i]);

                    // type 11 is the favourites entry
                    if (item.type != BaseItem.TYPE_FAVOURITE) {
                        // if not first item
                        if (i > 0) {
                            baseListQuery += " OR ";
                        }

                        baseListQuery += matchPhrase(item.key);
                        isCategorySelected = true;
                    } else {
                        // Checking the favourites row loads all stored favourites; that row adds
                        // no term to the query.
                        faveList = DataAdapter.getInstance(getContext()).getFaves();
                    }

                }

                BaseItemList baseList = null;
                // The query is closed and run only when a non-favourite row was checked; otherwise
                // arg_pois is sent as null.
                if (isCategorySelected) {
                    baseListQuery += "')";
                    baseList = DataAdapter.getInstance(getContext()).getListByQuery(baseListQuery);
                }

                in.putExtra("arg_pois", baseList);
                in.putExtra("com.fenlara.extra.favourites", faveList);

                // arg_itineraries
                ArrayList<BaseItem> itemList = new ArrayList<BaseItem>();
                // The itinerary lookup gets the checked non-favourite items first, followed by
                // every favourite when favourites were loaded.
                for (long viewItem : viewItems) {
                    BaseItem item = list.get((int) viewItem);
                    if (item.type != BaseItem.TYPE_FAVOURITE) {
                        itemList.add(item);
                    }
                }

                if (faveList != null) {
                    for (BaseItem item : faveList) {
                        itemList.add(item);
                    }

                }

                ArrayList<Itinerary> itineraryList = DataAdapter.getInstance(getContext()).getItinerariesByItems(itemList);
                in.putExtra("arg_itineraries", itineraryList);
            }

            // With nothing checked, the result is still RESULT_OK, but the intent carries no
            // extras.
            setResult(RESULT_OK, in);
            finish();
        }
    };
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent in = new Intent();
            setResult(RESULT_CANCEL, in);
            finish();
        }
    };

    /**
     * Doubles double quotes for the full-text phrase and single quotes for the SQL string literal;
     * for example a'b"c becomes "a''b""c", and a null key becomes the phrase "null".
     */
    private static String matchPhrase(String key) {
        return "\"" + String.valueOf(key).replace("\"", "\"\"").replace("'", "''") + "\"";
    }

    /**
     * Joins the values with ',' after stripping brackets and spaces and doubling single quotes,
     * leaving the outermost quotes to the query; for example ["x y", "z"] gives xy','z.
     */
    private static String toQuotedList(List<String> values) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.size(); i++) {
            if (i > 0) {
                sb.append("','");
            }
            sb.append(String.valueOf(values.get(i)).replace("[", "").replace("]", "").replace(" ", "").replace("'", "''"));
        }
        return sb.toString();
    }

    public static void launch(Activity srcActivity, @Nullable BaseItemList baseItemList, boolean isMapItemFav) {
        Log.d("CategoryPicker", "Firing up Category Selection");
        Intent i = new Intent(srcActivity, CategoryPickerActivity.class);
        // Keyed by parent so each parent appears once; the extra list follows the HashMap's
        // iteration order, not the order of the items.
        HashMap<String, String> itemParentKeys = new HashMap<>();
        if (baseItemList != null && baseItemList.get() != null) {
            for (BaseItem item : baseItemList) {
                itemParentKeys.put(item.parent, item.parent);
            }
            i.putExtra(MAP_ITEM_PARENT_KEYS, new ArrayList<>(itemParentKeys.values()));
        }

        if (isMapItemFav) {
            // The flag is written only when true; when it is absent, getBoolean in onPostExecute
            // reads false.
            i.putExtra(IS_CATEGORY_FAVOURITE, isMapItemFav);
        }
        srcActivity.startActivityForResult(i, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.category_picker);

        topBar = (NavBar) findViewById(R.id.topbar);

        M2ALog.d(TAG, "Da Picker OnCreate ");
        findViewById(R.id.cancelbtn).setOnClickListener(cancelClickListener);
        findViewById(R.id.okbtn).setOnClickListener(okClickListener);

        // Multiple choice mode is what makes getCheckedItemIds in the OK handler return every
        // checked row.
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        new ListTask().execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws rows on return to the screen; before ListTask finishes, the adapter is still
        // null.
        if (itemListAdapter != null) itemListAdapter.notifyDataSetChanged();
    }

    /**
     * When this activity is hosted as a child of another activity, the parent is used as context
     * for data access.
     */
    protected Context getContext()   {
        return (getParent() != null ? getParent() : this);
    }

    @Override
    protected void onListItemClick (ListView l, View v, int position, long id) {

       super.onListItemClick(l, v, position, id);
    }

    public class ListTask extends AsyncTask<Void, Void, BaseItemList> {
        /**
         * Initialised when the task is constructed, on the thread that creates it, not in
         * doInBackground.
         */
        DataAdapter dataAdapter = DataAdapter.getInstance(getContext());

        @Override
        protected void onPreExecute () {
            topBar.showProgress(true);
        }

        @Override
        protected BaseItemList doInBackground (Void...params){
            Thread.currentThread().setName("Async " + this.getClass().getCanonicalName());
            BaseItemList result = new BaseItemList();

            // Starts from the top-level rows (depth 0); fill descends from there.
            Cursor c = dataAdapter.getCatPickerList(" l.depth = 0 ");

            // recur do fill
            fill(result, c);

            // The favourites row is appended after all categories; onPostExecute relies on it
            // being the last position.
            boolean hasFavourites = AssetHelper.hasFavourites(getContext());
            if (hasFavourites) {
                BaseItem item = new BaseItem();
                item.type = BaseItem.TYPE_FAVOURITE;
                item.title =  CategoryPickerActivity.this.getResources().getString(R.string.tabbar_favourites);
                result.add(item);
            }

            // Only the root cursor is closed here; fill closes each nested cursor itself.
            if (c != null) c.close();  // close cursor

            return result;
        }

        /**
         * Depth-first walk that returns true when this level or any deeper level holds a POI list.
         * It reads from the cursor's current row until after the last row, so the cursor must
         * already be on its first row. A category is added as a divider before recursing and
         * removed again when its subtree holds no POI list. A category met while result is still
         * empty gets no divider at all.
         */
        private boolean fill (BaseItemList result, Cursor c){
            if (c == null)
                return false;

            boolean hasPoiLists = false;

            while (!c.isAfterLast()) {
                BaseItem cat = new BaseItem(c);

                // Only pick divider if theres actually content to show
                if (cat.type == BaseItem.TYPE_CATEGORY) {
                    // Don't draw dividers if they're empty
                    if (result.size() > 0)
                        result.add(cat);

                    // determine if there're poi lists on this category
                    Cursor c2 = dataAdapter.getCatPickerList("l.parentkey MATCH '" + matchPhrase(cat.key) + "'");

                    // recur
                    boolean currentHasPoiLists = fill(result, c2);

                    if (c2 != null)
                        c2.close();

                    // keep looking for possible cats with content
                    if (currentHasPoiLists)
                        hasPoiLists = true;
                    else
                        // remove empty divider
                        if (result.contains(cat))
                            result.remove(cat);
                }

                if (BaseItem.isPoiList(cat.type)) {
                    result.add(cat);
                    hasPoiLists = true;
                }

                c.moveToNext();
            }

            return hasPoiLists;
        }

        @Override
        protected void onPostExecute (BaseItemList result){
            // ItemListAdapter here is the private inner class below, not the adapter in
            // android_adapters.
            itemListAdapter = new ItemListAdapter(CategoryPickerActivity.this, result);
            setListAdapter(itemListAdapter);
            topBar.showProgress(false);
            // Stored so the OK handler can map checked positions back to items.
            list = result;

            // This local ListView shadows the list field for the rest of the method.
            ListView list = (ListView) findViewById(android.R.id.list);


            if (getIntent().getExtras() != null) {
                if (getIntent().getExtras().getSerializable(MAP_ITEM_PARENT_KEYS) != null) {
                    List<String> mapItemParentList = (List<String>) getIntent().getExtras().getSerializable(MAP_ITEM_PARENT_KEYS);
                    // Both lookups use the same quoted parent keys; selectCategory pairs the two
                    // results by index, so they must line up.
                    List<String> checkedCategoryList = DataAdapter.getInstance(getContext()).getCategoryList(toQuotedList(mapItemParentList));
                    List<String> checkedCategoryParentList = DataAdapter.getInstance(getContext()).getCategoryParentList(toQuotedList(mapItemParentList));
                    try{
                        selectCategory(list, checkedCategoryList, checkedCategoryParentList);
                   } catch (IndexOutOfBoundsException e){
                        M2ALog.e(TAG, android.util.Log.getStackTraceString(e));
                    }
                }
                if(getIntent().getExtras().getBoolean(IS_CATEGORY_FAVOURITE)) {
                    boolean isFavChecked = getIntent().getExtras().getBoolean(IS_CATEGORY_FAVOURITE);
                    if (isFavChecked) {
                        // Clicks the last row, which is the favourites row when one was appended;
                        // in multiple mode the click toggles its checked state.
                        list.performItemClick(list, getListView().getCount() - 1, list.getItemIdAtPosition(getListView().getCount() - 1));
                    }
                }
            }

        }

        /**
         * For each index j, scans from the first visible position for a row whose text contains
         * category j and whose parent (or text, when it has no parent) contains parent j, then
         * clicks that row. With the first visible position at 0 and no match, itemCounter ends
         * equal to the count, fails the range check, and nothing is clicked.
         */
        private void selectCategory(ListView list, List<String> checkedCategoryList, List<String> checkedCategoryParentList)
                    throws IndexOutOfBoundsException{
            int itemCounter;

                for(int j = 0;j< checkedCategoryParentList.size();j++) {
                    itemCounter = getListView().getFirstVisiblePosition();
                    for (int i = 0; i < list.getCount(); i++) {
                        String listItemName = list.getItemAtPosition(itemCounter).toString();
                        String listItemParent;
                        if (((BaseItem) list.getItemAtPosition(itemCounter)).parent != null){
                           listItemParent = ((BaseItem) list.getItemAtPosition(itemCounter)).parent;
                        }else{
                            listItemParent = list.getItemAtPosition(itemCounter).toString();
                        }
                        if ( null != listItemName && listItemName.contains(checkedCategoryList.get(j).trim()) && listItemParent.contains(checkedCategoryParentList.get(j).trim())) {
                            break;
                        }
                        itemCounter++;
                    }

                    if(itemCounter >= 0 && itemCounter< getListView().getCount()) {
                        list.performItemClick(list, itemCounter, list.getItemIdAtPosition(itemCounter));
                    }
                }

        }
    }


    /**
     * Simple adapter whose item id is the position. getView builds a fresh divider or item view on
     * every call and ignores convertView.
     */
    private class ItemListAdapter extends BaseAdapter{
        private LayoutInflater inflater;
        private BaseItemList list;
        private Context context;

        public ItemListAdapter(Context context, BaseItemList list) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }


        @Override
        public int getItemViewType(int position) {
            // Returns the item's raw type value, which getView uses to pick the divider or the
            // item layout.
            return list.get(position).type;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            BaseItem item = list.get(position);
            final View v;

            if (type == BaseItem.TYPE_CATEGORY) {
                v  = new CategoryPickerDivider(inflater.getContext());
                ((CategoryPickerDivider) v)
                        .setItem(item);
            } else {

                Log.d(TAG, "Drawing");

                v  = new CategoryPickerItem(inflater.getContext());
                ((CategoryPickerItem) v)
                        .setItem(item);
                // The favourites row shows a fixed drawable; other rows fetch their square icon in
                // the background.
                if (type == BaseItem.TYPE_FAVOURITE)
                    ((ImageView)v.findViewById(R.id.icon)).setImageResource(R.drawable.btn_favourited);
                else
                    AssetHelper.getInstance(v.getContext()).fetchBitmapOnThread(v.getContext(), item.iconSquare, (ImageView) v.findViewById(R.id.icon), null);
            }

            return v;
        }

        /** Applies the given sort ordering to the underlying list and redraws the view. */
        public void sort (int order){
            // Sorts the backing list in place and then redraws, so positions and the
            // position-based ids refer to the new order.
            list.sort(context, order);
            notifyDataSetChanged();
        }
    }


}
