/*
 * Runs as a pool task that asks RSSAdapter to refresh a category's feed in the database, then adds
 * one unit of progress. Exceptions propagate out of call to the waiting future, and the result is
 * always null.
 */
package com.fenlara.lib.storage.database;

import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Nullable;

import com.fenlara.core.interfaces.UpdatableProgress;
import com.fenlara.lib.data.Category;
import com.fenlara.lib.data.RSSAdapter;

import java.util.concurrent.Callable;

public class GetRssDownloadCallable implements Callable<Object> {
    SQLiteDatabase db;
    Category category;
    private final UpdatableProgress updatableProgress;



    public GetRssDownloadCallable(Category category, SQLiteDatabase db, @Nullable UpdatableProgress updatableProgress) {
        this.category = category;
        this.db = db;
        this.updatableProgress = updatableProgress;
    }


    @Override
    public Object call() throws Exception {
        RSSAdapter.refreshIfNeeded(category, db);
        if (updatableProgress != null) {
            // Reached only when the refresh did not throw, so a failed feed adds no progress.
            updatableProgress.updateGraphicProgress(1);
        }
        return null;
    }
}
