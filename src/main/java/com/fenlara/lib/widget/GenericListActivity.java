/*
 * Base list screen that loads a category's items from the local database on a background task,
 * shows them through one adapter, and sends taps and sort choices on to the hosting activity. A
 * subclass starts a DbListTask with a category identifier and a sort code. Its result either fills
 * this list through addOrUpdateItems or, when the host is a MainActivity, may hand off to a
 * single-item or grid view and close this screen. The list field, the adapter and the top bar's
 * progress indicator are shared by the tasks' UI-thread callbacks, the availability callback and
 * the click handlers.
 */
package com.fenlara.lib.widget;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.fenlara.lib.M2aApp;
import com.fenlara.lib.MainActivity;
import com.fenlara.lib.R;
import com.fenlara.lib.android_adapters.BaseItemAdapter;
import com.fenlara.lib.android_adapters.ItemListAdapter;
import com.fenlara.lib.data.AvailableItem;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.data.Category;
import com.fenlara.lib.data.ConfigManager;
import com.fenlara.lib.data.Itinerary;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.tasks.RetrieveAvailabilityInfoTask;
import com.fenlara.m2acore.helpers.M2ADeviceHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class GenericListActivity extends ListActivity implements RetrieveAvailabilityInfoTask.AvailabilityInfoCallback {

    /**
     * Delay before a tapped item is opened on newer devices; see onListItemClick.
     */
    private static final long ANIMATION_DURATION_VALUE = 300;   // ms

    /**
     * Items currently shown; setList replaces it whole, and onListItemClick indexes it by list
     * position minus header rows.
     */
    protected BaseItemList list = null;
    protected ArrayList<Itinerary> itineraries = null;
    private LinearLayout errorView;
    /**
     * Created on the first addOrUpdateItems call and null until then, so onResume and setSort do
     * nothing before data arrives.
     */
    public BaseItemAdapter itemListAdapter;
    /**
     * Preference key under which a chosen sort is saved; when null, the choice applies only to the
     * current adapter.
     */
    protected String key = null;
    protected NavBar topBar;
    /**
     * listType selects which sort styles the sort dialog offers.
     */
    protected int listType, sort;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The fade is requested before the content is set, so entering this screen cross-fades.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_list);

        // The bar's left button triggers search and its right one opens the sort dialog.
        topBar = (NavBar) findViewById(R.id.topbar);
        topBar.setLeftBtnAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GenericListActivity.this.onSearchRequested();

            }
        });

        topBar.setRightBtnAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSortBtnClick();
            }
        });

        // The service-unavailable panel stays hidden until a DbListTask reports an error.
        errorView = (LinearLayout) findViewById(R.id.rss_service_unavailable);
        errorView.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebinds the rows on return to the screen so changed item data shows; this is skipped
        // before the first load.
        if (itemListAdapter != null) {
            itemListAdapter.notifyDataSetChanged();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // The reversed fade pair is used when leaving the screen.
        overridePendingTransition(android.R.anim.fade_out, android.R.anim.fade_in);
    }

    @Override
    public boolean onSearchRequested() {
        // Returns true when not hosted; otherwise it returns the host's answer, so the host
        // decides whether search goes ahead.
        super.onSearchRequested();
        // this is to have a consistent Home button action wherever the search is triggered
        return getParent() == null || getParent().onSearchRequested();
    }

    public BaseItemList getList() {
        return list;
    }

    public void setItineraries(ArrayList<Itinerary> itineraries) {
        this.itineraries = itineraries;
    }

    public ArrayList<Itinerary> getItineraries() {
        return itineraries;
    }

    protected void setTitle(String title) {
        ((NavBar) findViewById(R.id.topbar)).setTitle(title);
    }

    /**
     * Sorts the current adapter and saves the code under key. Before the adapter exists, nothing
     * happens, not even the save.
     */
    protected void setSort(int sort) {
        if (itemListAdapter != null) {
            itemListAdapter.sort(sort);
            if (key != null) {
                ConfigManager.getInstance().setSort(key, sort);
            }
        }
    }

    protected void onSortBtnClick() {
        // The dialog is built on the host's context when hosted, via getContext.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getContext().getResources().getString(R.string.sort_popup));
        Map<String, Integer> sortTypes = BaseItemList.getAvailableSortStyles(getContext(), listType);

        // Labels follow the map's key order; the tapped index maps back to a label and then to its
        // sort code.
        final String[] items = sortTypes.keySet().toArray(new String[sortTypes.size()]);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Example: tapping the label "Name" shows a toast with the sort label followed by
                // "name", then applies that label's code.
                String name = items[item].toLowerCase();
                Toast.makeText(getApplicationContext(),
                        getContext().getResources().getString(R.string.sort_label) + " " + name,
                        Toast.LENGTH_SHORT).show();
                int s = sortTypes.get(items[item]);
                setSort(s);
                dialog.dismiss();
            }
        });

        builder.show();
    }

    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // Positions include header rows. With one header, position 3 maps to list index 2, and a
        // tap on the header gives a negative index and is ignored.
        int s = l.getHeaderViewsCount();

        if (position - s >= 0) {
            final BaseItem item = list.get(position - s);

            // On newer devices the item opens after the animation delay. The parent must be a
            // MainActivity or the cast fails.
            if (M2ADeviceHelper.isPostJB()) {
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((MainActivity) getParent()).showGenericItem(item);
                    }
                }, ANIMATION_DURATION_VALUE);  // in accordance to the time needed for the view animation
            } else {
                ((MainActivity) getParent()).showGenericItem(item);
            }
        }
    }

    protected void setList(BaseItemList list) {
        this.list = list;
    }

    protected Context getContext() {
        // When this screen is hosted inside another activity, the parent serves as context, so
        // dialogs and database access use the host.
        Context ctx = getParent() != null ? getParent() : this;
        return ctx;

    }

    // Merges the received availability info into the current list, stores it and refreshes the adapter
    @Override
    public void refreshAvailabilityInfoCallback(List<AvailableItem> availableItemList) {
        // There is nothing to merge when no items are shown or the task returned no data.
        if (list == null || list.size() == 0 || availableItemList == null) return;

        // Items are updated in place, so handing the same list object to the adapter afterwards
        // exposes the new statuses.
        List<BaseItem> baseItems = list.get();
        baseItems = mergeAvailableInformations(availableItemList, baseItems);

        // The database write is skipped when no application instance is available; the screen
        // still refreshes.
        if (M2aApp.getInstance() != null)
            updateAvailableInformationsOnDB(M2aApp.getInstance(), baseItems);

        BaseItemAdapter la = (BaseItemAdapter) getListAdapter();
        la.setList(list);
        la.notifyDataSetChanged();
    }

    private void updateAvailableInformationsOnDB(Context context, List<BaseItem> baseItems) {
        DataAdapter.getInstance(context).updateItems(baseItems);
    }

    /**
     * For every shown item, each received entry whose numeric id equals the item's external id
     * sets its status; with several matches the last one wins. A non-numeric id or status makes
     * parseInt throw NumberFormatException and stops the merge. The work grows with shown items
     * times received entries.
     */
    private List<BaseItem> mergeAvailableInformations(List<AvailableItem> availableItemList, List<BaseItem> baseItems) {
        for (BaseItem bi: baseItems){
            for (AvailableItem v: availableItemList){
                if(bi.externalId == Integer.parseInt(v.id)){
                    bi.availabilityStatus = Integer.parseInt(v.getStato());
                }
            }
        }
        return baseItems;
    }


    /**
     * Reloads an RSS category; args[0] must be a Category. It inherits DbListTask.onPostExecute,
     * but its category field stays null, so its result always goes straight to addOrUpdateItems
     * without another RSS load or availability request.
     */
    private class RssUpdateTask extends DbListTask {


        @Override
        protected BaseItemList doInBackground(Object... args) {
            return DataAdapter.getInstance(getContext()).getRssList((Category) args[0]);
        }

    }

    /**
     * The first call creates the adapter and records it in itemListAdapter; later calls swap the
     * data into the existing adapter. When the category names an availability source, a fetch
     * starts and its result arrives in refreshAvailabilityInfoCallback.
     */
    protected void addOrUpdateItems(BaseItemList result, Category c) {
        setList(result);
        if (getListAdapter() == null) {
            itemListAdapter = new ItemListAdapter(this, result);
            setListAdapter(itemListAdapter);
        } else {
            BaseItemAdapter la = (BaseItemAdapter) getListAdapter();
            la.setList(result);
            la.notifyDataSetChanged();
        }

        if (c != null && !TextUtils.isEmpty(c.availability)) {
            RetrieveAvailabilityInfoTask.execute(c.availability, this, topBar.progress);
        }
    }


    /**
     * Loads the itineraries of the category named by args[0] in the background and stores them
     * through setItineraries, showing the bar's progress indicator during the load.
     */
    public class DbItineraryTask extends AsyncTask<Object, Void, ArrayList<Itinerary>> {

        DataAdapter dataAdapter;

        public DbItineraryTask() {
            super();
            dataAdapter = DataAdapter.getInstance(getContext());
        }

        @Override
        protected void onPreExecute() {
            topBar.showProgress(true);
        }

        @Override
        protected ArrayList<Itinerary> doInBackground(Object... args) {
            String arg = (String) (args[0]);
            return dataAdapter.getItinerariesOfCategory(arg);
        }

        @Override
        protected void onPostExecute(ArrayList<Itinerary> result) {
            setItineraries(result);
            topBar.showProgress(false);
        }

    }

    /**
     * Loads the items of the category named by args[0], sorted by the Integer code in args[1],
     * then decides in onPostExecute where to show them.
     */
    public class DbListTask extends AsyncTask<Object, Void, BaseItemList> {

        DataAdapter dataAdapter;
        private Category category = null;

        public DbListTask() {
            super();
            dataAdapter = DataAdapter.getInstance(getContext());
        }

        @Override
        protected void onPreExecute() {
            topBar.showProgress(true);
        }

        @Override
        protected BaseItemList doInBackground(Object... args) {
            String arg = (String) (args[0]);
            Integer sort = (Integer) (args[1]);

            Pair<Category, BaseItemList> result = dataAdapter.retrieveAndSortBaseItemsFromDB
                    (arg, sort);

            // Written on the worker thread and read in onPostExecute; AsyncTask makes the write
            // visible to the UI thread.
            category = result.first;
            return result.second;
        }

        @Override
        protected void onPostExecute(BaseItemList result) {

            // On error the panel is shown and the list is left unchanged.
            if (result.error) {
                errorView.setVisibility(View.VISIBLE);
                topBar.showProgress(false);

            } else {
                // For RSS categories the stored items are shown now, and a reload is started whose
                // result replaces them later.
                if (category != null && BaseItem.isRss(category.type)) {
                    RssUpdateTask rut = new RssUpdateTask();
                    rut.execute(category);
                }
                MainActivity a = null;
                if (getParent() instanceof MainActivity) a = (MainActivity) getParent();

                // Without a category, for RSS, or outside a MainActivity host, the items are
                // always shown here.
                if (category == null || BaseItem.isRss(category.type) || a == null) {
                    addOrUpdateItems(result, category);
                } else {
                    // A single result is opened directly and this screen closes. A category with
                    // the grid style is reopened by the host as a grid. Any other style, or no
                    // style, shows the list here. The progress indicator is cleared even after
                    // finish.
                    if (result.size() == 1) {
                        a.showGenericItem(result.get(0));
                        finish();
                    } else if (category.style != null) {
                        if (category.style.equals
                                (getResources().getString(R.string.layout_grid_style_id))) {
                            a.showList(category);
                            finish();
                        } else {
                            addOrUpdateItems(result, category);
                        }
                    } else {
                        addOrUpdateItems(result, category);
                    }

                }
                topBar.showProgress(false);
            }
        }

    }

    public String getKey() {
        return key;
    }




}
