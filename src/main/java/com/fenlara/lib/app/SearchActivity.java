/*
 * Runs the search once, when the screen is created: the query from the intent becomes the title, a
 * pool thread asks the database for matches, and the results fill the mixed list while the top bar
 * shows progress.
 */
package com.fenlara.lib.app;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.widget.GenericListActivity;

/**
 * Lists the items whose title, summary, street, city or country match the search of extra {@link #EXTRA_SEARCH}.
 */
public class SearchActivity extends GenericListActivity {
    public static final String EXTRA_SEARCH = "com.fenlara.extra.search";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listType = BaseItem.TYPE_MIXEDLIST;

        String query = getIntent().getStringExtra(EXTRA_SEARCH);
        setTitle(query);
        new SearchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, query);
    }

    private class SearchTask extends AsyncTask<String, Void, BaseItemList> {

        @Override
        protected void onPreExecute() {
            topBar.showProgress(true);
        }

        @Override
        protected BaseItemList doInBackground(String... query) {
            // A null or empty query gives an empty list without touching the database.
            if (TextUtils.isEmpty(query[0])) {
                return new BaseItemList();
            }
            return DataAdapter.getInstance(getContext()).searchForSearchActivity(query[0]);
        }

        @Override
        protected void onPostExecute(BaseItemList result) {
            // Back on the main thread, the results fill the list and the progress shown in
            // onPreExecute is hidden.
            addOrUpdateItems(result, null);
            topBar.showProgress(false);
        }
    }
}
