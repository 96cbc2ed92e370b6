/*
 * Shows the favourite items in a mixed list and reloads them from the database on a pool thread
 * each time the screen resumes, so a favourite added or removed elsewhere appears on return.
 */
package com.fenlara.lib.app;

import android.os.AsyncTask;
import android.os.Bundle;

import com.fenlara.lib.R;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.widget.GenericListActivity;

/**
 * The faves tab: lists the items marked as favourite, read again each time it shows.
 */
public class FavesActivity extends GenericListActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listType = BaseItem.TYPE_MIXEDLIST;
        setTitle(getString(R.string.tabbar_favourites));
    }

    @Override
    public void onResume() {
        super.onResume();
        new FavesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onBackPressed() {
        // Back is passed to the hosting parent activity; with no parent the press is ignored and
        // the screen stays open.
        if (getParent() != null) {
            getParent().onBackPressed();
        }
    }

    private class FavesTask extends AsyncTask<Void, Void, BaseItemList> {

        @Override
        protected BaseItemList doInBackground(Void... params) {
            return DataAdapter.getInstance(getContext()).getFaves();
        }

        @Override
        protected void onPostExecute(BaseItemList result) {
            // Runs on the main thread, so the list can be updated here.
            addOrUpdateItems(result, null);
        }
    }
}
