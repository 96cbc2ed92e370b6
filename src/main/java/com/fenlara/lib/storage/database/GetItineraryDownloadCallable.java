/*
 * Runs as a pool task that reads a category's KML itinerary and stores it in the database under
 * the category key, then reports progress with the KML item-type name. It returns null, so its
 * future only signals completion or the parser's exception, which propagates out of call.
 */
package com.fenlara.lib.storage.database;

import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Nullable;

import com.fenlara.core.interfaces.UpdatableProgress;
import com.fenlara.lib.parsers.ItineraryParser;
import com.fenlara.lib.personalization.FixedXMLProperties;
import com.fenlara.m2acore.helpers.M2ALog;

import java.util.concurrent.Callable;

public class GetItineraryDownloadCallable implements Callable<Object> {
    private static final String TAG = GetItineraryDownloadCallable.class.getName();


    String uri;
    String catKey;
    SQLiteDatabase db;
    private final UpdatableProgress updatableProgress;

    public GetItineraryDownloadCallable(String uri, String catKey, SQLiteDatabase db, @Nullable UpdatableProgress updatableProgress) {
        this.uri = uri;
        this.catKey = catKey;
        this.db = db;
        this.updatableProgress = updatableProgress;
    }


    @Override
    public Object call() throws Exception {

        long before = System.currentTimeMillis();
        // Writes through the shared database handle from a pool thread, while other tasks may use
        // it too.
        ItineraryParser.parseAndStoreItinerariesFromKML(uri, catKey, db);
        long after = System.currentTimeMillis();
        M2ALog.d(TAG, String.format("Itinerary parsed in %s ms", after - before));

        if (updatableProgress != null) {
            // Progress receives the item-type name rather than a count.
            updatableProgress.updateGraphicProgress(FixedXMLProperties.ITEM_TYPE.TYPE_KML.name());
        }

        return null;
    }
}
