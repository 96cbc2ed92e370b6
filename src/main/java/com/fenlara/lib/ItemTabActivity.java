/*
 * Shows one item's detail inside a TabHost with a single tab and a hidden tab strip. onCreate
 * picks one of two layouts from a string resource and reads a BaseItem from the intent. It then
 * loads the full Item from DataAdapter and titles the NavBar. Finally it starts DbItineraryTask,
 * which loads the itineraries of the item's parent category into the itineraries field. Only the
 * older layout gets a favourite button, which toggles the stored flag and the in-memory Item
 * together. getItem and getItineraries expose this state to other code, and itineraries stays null
 * until the task finishes.
 */
package com.fenlara.lib;

import android.app.TabActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenlara.lib.app.ItemInfoActivity;
import com.fenlara.lib.app.ItemInfoNewActivity;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.Category;
import com.fenlara.lib.data.Item;
import com.fenlara.lib.data.Itinerary;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.widget.NavBar;

import java.util.ArrayList;

/**
 * Mostra il dettaglio di un elemento all'interno di un TabHost.
 * 
 */
public class ItemTabActivity extends TabActivity {
    /**
     * Intent extra key under which a Serializable BaseItem is expected.
     */
    public static final String EXTRA_BASEITEM = "com.fenlara.extra.baseitem";
    private static final String TAG = "ItemTab";
    private Item item;
    private ArrayList<Itinerary> itineraries;

    private NavBar topBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The itemGallerySquare style selects item_new and ItemInfoNewActivity; any other value
        // selects the item layout and ItemInfoActivity.
        boolean newItem = getResources().getString(R.string.layout_item_style_id).equals("itemGallerySquare");
        if (newItem) {
            setContentView(R.layout.item_new);
        } else {
            setContentView(R.layout.item);
        }

        // Recupero l'oggetto che mi e' stato passato.
        BaseItem baseItem = null;

        if (getIntent() != null && getIntent().getExtras() != null) {
            // A missing extra leaves baseItem null, and the activity then shows the tab with no
            // item.
            baseItem = (BaseItem) getIntent().getExtras().getSerializable(EXTRA_BASEITEM);
        }

        // Se ho recuperato un oggetto valido.
        if (baseItem != null) {

            // Recupero l'item.
            DataAdapter dataAdapter = DataAdapter.getInstance(this);
            // item stays null when no record matches baseItem.key, and each later use checks for
            // that.
            item = dataAdapter.getItem(baseItem.key);

            if (newItem) {

                topBar = (NavBar) findViewById(R.id.topbar);

                // In the new style the bar shows the category title rather than the item's title
                // and gets no favourite action.
                Category categoryItem = dataAdapter.getCategory(baseItem.parent);

                if (categoryItem != null && !TextUtils.isEmpty(categoryItem.title)) {

                    if (topBar != null) {
                        topBar.setTitle(categoryItem.title);
                    }

                    if (item != null) {
                        // Set category title for style association.
                        item.categoryTitle = categoryItem.title;
                    }
                }
            } else {
                topBar = (NavBar) findViewById(R.id.topbar);
                // This branch calls topBar without a null check, so it assumes R.layout.item
                // contains the topbar view.
                topBar.setTitle(baseItem.title);

                topBar.setRightBtnAction(favButtonListener);
                if (item != null) {
                    topBar.setRightBtnSelected(item.isfave);
                }
            }

            // The itinerary task starts only when an item was loaded; otherwise itineraries stays
            // null.
            if (item != null) {

                // Copies availability from the passed BaseItem onto the Item loaded from the
                // database.
                item.availabilityStatus = baseItem.availabilityStatus;

                // Recupero gli itinerari alla partenza.
                new DbItineraryTask().execute(item.parent);
            }
        }

        // Inizializzazione dei tab.
        TabHost tabHost = getTabHost();

        if (newItem) {
            addTab(tabHost, ItemInfoNewActivity.class, "info", R.drawable.bar_info);
        } else {
            addTab(tabHost, ItemInfoActivity.class, "info", R.drawable.bar_info);
        }

        // Hide the tabHost top bar.
        tabHost.getTabWidget().setVisibility(View.GONE);

        // There is only one tab and its strip is hidden, so tab 0 is the whole content.
        tabHost.setCurrentTab(0);

    }

    /**
     * Null until onCreate finds a matching item.
     */
    public Item getItem() {
        return item;
    }

    /**
     * Null until DbItineraryTask completes; it stays null if no item was loaded.
     */
    public ArrayList<Itinerary> getItineraries() {
        return itineraries;

    }

    public void setItinerary(ArrayList<Itinerary> itineraries) {
        this.itineraries = itineraries;

    }

    /**
     * Builds a tab whose indicator shows the icon with id as its label, and whose content is an
     * Intent launching the given activity class.
     */
    private void addTab(final TabHost tabHost, Class<?> action, String id, int icon) {
        Intent i = new Intent().setClass(this, action);
        View v = LayoutInflater.from(this).inflate(R.layout.tab_item_indicator, tabHost.getTabWidget(), false);
        ImageView iv = (ImageView) v.findViewById(R.id.tab_item_icon);
        iv.setImageDrawable(getResources().getDrawable(icon));
        TextView tv = (TextView) v.findViewById(R.id.tab_item_title);
        tv.setText(id);
        TabHost.TabSpec spec = tabHost.newTabSpec(id).setIndicator(v).setContent(i);
        tabHost.addTab(spec);
    }

    /**
     * When clicking on the favourite button, update DataBase.
     */
    private View.OnClickListener favButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Writes the toggled value to the database first, then flips the in-memory flag and
            // the button state so all three match.
            if (item != null) {
                // Inverto il preferito.
                DataAdapter.getInstance(v.getContext()).setFave(item.key, !item.isfave);
                item.isfave = !item.isfave;

                topBar.setRightBtnSelected(item.isfave);
            }
        }
    };

    private View.OnClickListener twitterButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

        }
    };

    private View.OnClickListener facebookButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

        }
    };

    /**
     * Loads a category's itineraries off the UI thread. onPreExecute and onPostExecute run on the
     * UI thread, showing and then hiding the bar's progress indicator.
     */
    public class DbItineraryTask extends AsyncTask<Object, Void, ArrayList<Itinerary>> {
        DataAdapter dataAdapter = DataAdapter.getInstance(ItemTabActivity.this);

        @Override
        protected void onPreExecute() {
            // onCreate assigns topBar in both branches before it starts this task.
            topBar.showProgress(true);
        }

        @Override
        protected ArrayList<Itinerary> doInBackground(Object... params) {
            // Expects exactly one String argument, the item's parent category key.
            String catKey = (String) params[0];
            ArrayList<Itinerary> result = dataAdapter.getItinerariesOfCategory(catKey);
            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<Itinerary> result) {
            setItinerary(result);
            topBar.showProgress(false);
        }
    }

    @Override
    public boolean onSearchRequested() {
        // Relies on being hosted inside a parent activity, which handles the search request.
        return getParent().onSearchRequested();
    }
}
