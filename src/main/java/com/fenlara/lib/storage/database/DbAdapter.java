/*
 * Reads and writes a SQLite database through DbHelper and turns lookuptable rows, with their item,
 * category, itinerary, media and message rows, into data objects or cursors. Most reads build SQL
 * around SELECT_LOOKUPTABLE_FIELDS, join lookuptable as l to a detail table on key, and hand the
 * text to the helper's select method. Cursors are closed after their rows are copied into objects,
 * but methods that return a Cursor leave closing it to the caller. Lookups on key or parentkey
 * often use MATCH with the key wrapped in double quotes. Both constructors catch any exception, so
 * a failed construction leaves fields null and later calls fail with a NullPointerException.
 */
package com.fenlara.lib.storage.database;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;
import android.util.Log;

import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.data.Category;
import com.fenlara.lib.data.Coord;
import com.fenlara.lib.data.Item;
import com.fenlara.lib.data.Itinerary;
import com.fenlara.lib.data.MainProvider;
import com.fenlara.lib.data.Media;
import com.fenlara.lib.data.Message;
import com.fenlara.m2acore.helpers.M2ALog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter per il database
 * 
 */
public class DbAdapter {

    /**
     * Helper that owns the database; every instance method reaches the data through it or through
     * a database it hands out.
     */
    DbHelper mOpenHelper;
    /**
     * Maps column names a caller may request to "expression AS name" strings; only query() uses
     * it, so search-suggestion columns resolve to lookuptable columns.
     */
    private HashMap<String, String> mColumnMap;
    private static final String TAG = DbAdapter.class.getName();

    /**
     * Shared projection for lookuptable reads: each FROM clause using it must alias lookuptable as
     * l, and each column comes out under its bare name.
     */
    private static final String SELECT_LOOKUPTABLE_FIELDS =
                    "l.key AS key, " +
                    "l.parentkey AS parentkey, " +
                    "l.title AS title, " +
                    "l.type AS type, " +
                    "l.style AS style, " +
                    "l.summary AS summary, " +
                    "l.iconSquare AS iconSquare, " +
                    "l.iconMap AS iconMap, " +
                    "l.iconFull AS iconFull, " +
                    "l.latitude AS latitude, " +
                    "l.longitude AS longitude, " +
                    "l.altitude AS altitude, " +
                    "l.rating AS rating, " +
                    "l.nimages as nimages, " +
                    "l.naudios as naudios, " +
                    "l.nvideos AS nvideos, " +
                    "l.startdate as startdate, " +
                    "l.enddate as enddate, " +
                    "l.expiration as expiration, " +
                    "l.position as position, " +
                    "l.isfave as isfave, " +
                    "l.augmentedReality as augmentedReality, " +
                    "l.availabilityStatus as availabilityStatus, " +
                    "l.externalId as externalId";

    public static final String TABLE_LOOKUP = "lookuptable";
    public static final String TABLE_MEDIA = "media";
    public static final String TABLE_CATEGORY = "category";
    public static final String TABLE_ITEM = "item";
    public static final String TABLE_ITINERARY = "itinerary";
    public static final String TABLE_ITINERARY_POINTS = "itinerary_points";

    /**
     * Fully qualified because these are placed straight into the projection expressions that
     * SQLiteQueryBuilder puts into SQL over lookuptable.
     */
    private static final String COL_KEY = "lookuptable.key";
    private static final String COL_TYPE = "lookuptable.type";
    private static final String COL_TITLE = "lookuptable.title";
    private static final String COL_SUMMARY = "lookuptable.summary";

    public DbAdapter(Context context) {
        try {
            // The column map is built before the helper, so if buildColumnMap throws, no helper is
            // created.
            mColumnMap = buildColumnMap(context);
            mOpenHelper = new DbHelper(context);
        } catch (Exception ex) {
            M2ALog.e(TAG,"Error creating a DbAdapter: " + android.util.Log.getStackTraceString(ex));
        }

    }

    /**
     * used to set an external database
     * @param context 	        an application context
     * @param dabaseName        name of an external database
     * @param databaseVersion   database version number
     */
    public DbAdapter(Context context,String dabaseName,int databaseVersion) {
        try {
            mColumnMap = buildColumnMap(context);
            // Same as the default constructor, but the helper opens the named database at the
            // given version.
            mOpenHelper = new DbHelper(context,dabaseName,databaseVersion);
        }   catch(Exception ex) {
            M2ALog.e(TAG,"Error creating a DbAdapter: " + android.util.Log.getStackTraceString(ex));
        }
    }

    /**
     * Function used to restore an External Rss Category and delete all items in it.
     * @param parentKey         Rss Category key value
     * @param db                the database
     */
    public static void emptyRssCategory(String parentKey, SQLiteDatabase db) {
        com.fenlara.lib.util.Log.d(TAG,"Deleting all items of the RSS category with key: "+parentKey);
        // Child keys are collected first and their item rows deleted one by one, before the
        // lookuptable rows that link them to parentKey are removed.
        Cursor c = db.query(TABLE_LOOKUP,new String[]{"key"},"parentkey=?",new String[]{parentKey},null,null,null);
        // With a null or empty cursor nothing is deleted, not even lookuptable rows.
        if( c != null && c.moveToFirst()) {
            int keyIndex = c.getColumnIndex("key");
            while(!c.isAfterLast()) {
                db.delete(TABLE_ITEM,"key=?",new String[]{c.getString(keyIndex)});
                c.moveToNext();
            }
            c.close();
            //delete everything else
            db.delete(TABLE_LOOKUP,"parentkey=?",new String[]{parentKey});
        }
    }

    private static HashMap<String, String> buildColumnMap(Context context) {
        HashMap<String, String> map = new HashMap<String, String>();

        // The intent data column becomes a SQL string literal of the content URI with "item"
        // appended, so every suggestion row carries the same URI and the row's key travels
        // separately in the intent data id column.
        String contenturi = MainProvider.getContentUri(context).toString();

        // _id is mapped to SQLite's implicit rowid so suggestion cursors have the _id column that
        // Android cursor adapters expect.
        addAlias(map, BaseColumns._ID, "rowid");

        addAlias(map, SearchManager.SUGGEST_COLUMN_TEXT_1, COL_TITLE);
        addAlias(map, SearchManager.SUGGEST_COLUMN_TEXT_2, COL_SUMMARY);
        addAlias(map, SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID, COL_KEY);
        addAlias(map, SearchManager.SUGGEST_COLUMN_INTENT_DATA, "'" + contenturi + "item'");

        addAlias(map, SearchManager.SUGGEST_COLUMN_TEXT_1, COL_TITLE);
        addAlias(map, SearchManager.SUGGEST_COLUMN_TEXT_2, COL_SUMMARY);

        addAlias(map, "title", COL_TITLE);
        addAlias(map, "type", 		COL_TYPE);

        return map;
    }

    /**
     * Stores "item AS Alias" under Alias, e.g. title maps to "lookuptable.title AS title"; a later
     * call with the same alias replaces the entry.
     */
    private static void addAlias(HashMap<String, String> map, String Alias, String item) {
        map.put(Alias, item + " AS " + Alias);

    }

    /*
     * wrapper sul db helper
     */
    public void initialSetup() {
        // Delegates to the helper, so it needs a constructor that succeeded.
        mOpenHelper.initialSetup();
    }

    public Cursor getBaseItem(String baseKey) {
        // Unlike getItem and getCategory, this compares key with = and binds the key as given, and
        // the open cursor is returned for the caller to close.
        String query =
                "SELECT "+ SELECT_LOOKUPTABLE_FIELDS+
                        " FROM "+TABLE_LOOKUP+" AS l "+
                        " WHERE key=?";
        return mOpenHelper.select(query, new String[]{baseKey});

    }

    public Item getItem(String baseKey) {
        // Inner join on key: a key with a lookuptable row but no item row yields null.
        String sql = "SELECT " + SELECT_LOOKUPTABLE_FIELDS + ", "+
                "i.description AS description, "+
                "i.banner AS banner, "+
                "i.email AS email, "+
                "i.telephone AS telephone, "+
                "i.price AS price, "+
                "i.hours AS hours, "+
                "i.url AS url, "+
                "i.street AS street, "+
                "i.city AS city, "+
                "i.country AS country, "+
                "i.zipcode AS zipcode, "+
                "i.more AS more, "+
                "i.bookingLink AS bookingLink "+
                " FROM "+TABLE_LOOKUP+" AS l, "+TABLE_ITEM+" AS i "+
                " WHERE l.key = i.key "+
                " AND l.key MATCH ? "+
                " LIMIT 1";

        Item i = null;
        // The key is wrapped in double quotes so MATCH treats it as one phrase rather than
        // splitting it into separate terms or operators.
        Cursor c = mOpenHelper.select(sql, new String[]{"\""+baseKey+"\""});
        if(c != null) {
            // The count is checked first so an empty result returns null instead of building an
            // Item from no row.
            if(c.getCount()>0) {
                c.moveToFirst();
                i = new Item(c);
            }
            c.close();
        }
        return i;
    }

    public void emptyRssCategory(String parentKey) {
        // Instance form of the static method, using the helper's writable database.
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        DbAdapter.emptyRssCategory(parentKey, db);
    }

    public Category getCategory(String baseKey) {
        // Same pattern as getItem but joined to the category table; returns null when no category
        // row shares the key.
        String sql = "SELECT " + SELECT_LOOKUPTABLE_FIELDS + ", "+
                "c.description AS description, "+
                "c.url AS url, "+
                "c.banner AS banner, "+
                "c.availability AS availability, "+
                "c.itinerary AS itinerary "+
                " FROM "+TABLE_LOOKUP+" AS l, "+TABLE_CATEGORY+" AS c "+
                " WHERE l.key = c.key "+
                " AND l.key MATCH ?"+
                " LIMIT 1";

        Category i = null;
        Cursor c = mOpenHelper.select(sql, new String[]{"\""+baseKey+"\""});
        if(c != null) {
            if(c.getCount()>0) {
                c.moveToFirst();
                i = new Category(c);
            }
            c.close();
        }
        return i;
    }

    public List<String> getCategoryParentList(String baseKeyList) {
        // baseKeyList goes inside one pair of single quotes, so several keys must arrive as a','b
        // to form in ('a','b'); a single key needs no quotes.
        String sql = "SELECT l.parentkey"+
                " FROM "+TABLE_LOOKUP+" AS l, "+TABLE_CATEGORY+" AS c "+
                " WHERE l.key = c.key "+
                " AND l.key in ('"+baseKeyList+"') ";
        List<String> ret = new ArrayList<String>();
        Cursor c = mOpenHelper.select(sql);
        if(c != null) {
            // Reads from the cursor's current position without calling moveToFirst, adding column
            // 0 (parentkey) once per matching row, duplicates kept.
            while(!c.isAfterLast()) {
                ret.add(c.getString(0));
                c.moveToNext();
            }
            c.close();
        }
        return ret;
    }

    public List<String> getCategoryList(String baseKeyList) {
        // Same key-list format as getCategoryParentList, but returns each matching category's
        // title.
        String sql = "SELECT l.title"+
                " FROM "+TABLE_LOOKUP+" AS l, "+TABLE_CATEGORY+" AS c "+
                " WHERE l.key = c.key "+
                " AND l.key in ('"+baseKeyList+"') ";
        List<String> ret = new ArrayList<String>();
        Cursor c = mOpenHelper.select(sql);
        if(c != null) {
            while(!c.isAfterLast()) {
                ret.add(c.getString(0));
                c.moveToNext();
            }
            c.close();
        }
        return ret;
    }

    public Cursor getCatPickerList(String filter) {
        // filter is raw SQL in parentheses, so an OR inside it cannot escape the join condition.
        String sql = "SELECT "+ SELECT_LOOKUPTABLE_FIELDS+
                " FROM "+TABLE_LOOKUP+" AS l, "+TABLE_CATEGORY+" AS c "+
                " WHERE l.key = c.key"+
                " AND ("+filter+")";
        Cursor c = mOpenHelper.select(sql);
        /* remove the cursor is there aren't items*/
        if(c == null) {
            c = null;
        } else {
            // A cursor with no rows is closed and null returned, so callers get either null or a
            // cursor already on its first row.
            if(!c.moveToFirst()) {
                c.close();
                c = null;
            }
        }
        return c;
    }


    public ArrayList<Itinerary> getItinerariesByQuery(String query, String... selectionArgs) {
        // query is a WHERE clause over alias i, with ? placeholders filled from selectionArgs in
        // order.
        String sql = "SELECT i._id AS _id, "+
                "i.parentkey AS parentkey, "+
                "i.color AS color, "+
                "i.alpha AS alpha, "+
                "i.thickness AS thickness "+
                " FROM "+TABLE_ITINERARY+" AS i "+
                " WHERE "+query;
        ArrayList<Itinerary> itineraryList = new ArrayList<Itinerary>();
        Cursor c = mOpenHelper.select(sql, selectionArgs);
        Itinerary itinerary;
        if(c != null) {
            while(!c.isAfterLast()) {
                itinerary = new Itinerary(c);
                // contains uses Itinerary.equals, so a row equal to one already collected is
                // skipped and its points are not loaded again.
                if(!itineraryList.contains(itinerary)) {
                    try {

                        // A failure while loading points is logged and the itinerary is still
                        // added without the new point list.
                        ArrayList<Coord> pointsList = getItineraryPoints(itinerary.id);
                        itinerary.setPointList(pointsList);

                    } catch (Exception e) {
                        M2ALog.e(TAG, android.util.Log.getStackTraceString(e));
                    }
                    itineraryList.add(itinerary);
                }
                c.moveToNext();
            }
            c.close();
        }
        return itineraryList;
    }

    public ArrayList<Itinerary> getItineraryListByKeys(String... keys) {
        // One parentkey=? clause per key, joined with OR: two keys give "parentkey=? OR
        // parentkey=?" and bind in order. With no keys the selection is empty, so no WHERE is
        // applied and every itinerary row is read.
        final String whereCondition="parentkey=?";
        StringBuilder selection = new StringBuilder("");
        for (int i = 0; i < keys.length; i++) {
            if (i > 0) {
                selection = selection.append(" OR ");
            }
            selection = selection.append(whereCondition);
        }
        SQLiteDatabase database = mOpenHelper.getReadableDatabase();
        Cursor c = database.query(TABLE_ITINERARY,null,selection.toString(),keys,null,null,null);
        ArrayList<Itinerary> itineraryList = new ArrayList<Itinerary>();
        if(c != null) {
            Itinerary itinerary;
            // The cursor starts before the first row, so moveToNext visits each row once.
            while(c.moveToNext()) {
                itinerary = new Itinerary(c);
                if(!itineraryList.contains(itinerary)) {
                    // Points are read with one extra query per new itinerary; unlike
                    // getItinerariesByQuery, an exception here is not caught.
                    itinerary.setPointList(getItineraryPoints(itinerary.id));
                    itineraryList.add(itinerary);
                }
            }
            c.close();
        }
        return itineraryList;
    }

    public ArrayList<Itinerary> getItinerariesOfCategory(String catKey) {
        // Delegates with the category key bound to i.parentkey.
        return getItinerariesByQuery("i.parentkey=? ", catKey);
    }

    public ArrayList<Coord> getItineraryPoints(long baseKey) {
        SQLiteDatabase database = mOpenHelper.getReadableDatabase();
        // Points are stored under the itinerary's numeric id as text, and come back in the order
        // the query yields them, since there is no ORDER BY.
        Cursor c = database.query(TABLE_ITINERARY_POINTS,null,"key=?",new String[]{String.valueOf(baseKey)},null,null,null);

        ArrayList<Coord> pointsList = new ArrayList<Coord>();
        if(c != null) {
            double lat;
            double lon;
            Coord point;
            while(c.moveToNext()) {
                lat	= c.getDouble(c.getColumnIndex("latitude"));
                lon = c.getDouble(c.getColumnIndex("longitude"));

                point = new Coord(lat, lon);
                pointsList.add(point);
            }
            c.close();
        }
        return pointsList;
    }

    public List<Media> getMedia(String key,String type) {
        // Both key and type must match exactly; unlike the lookuptable reads, the key is compared
        // with = and bound without quotes.
        String sql = "SELECT "+
                "key, "+
                "caption, "+
                "type, "+
                "contentType, "+
                "extension, "+
                "url, "+
                "thumb, "+
                "source, "+
                "duration "+
                " FROM "+TABLE_MEDIA+
                " WHERE key = ?"+
                " AND type = ?"
                ;
        com.fenlara.lib.util.Log.d(TAG,"sql");

        List<Media> mediaList = new ArrayList<Media>();
        Cursor c = mOpenHelper.select(sql, new String[]{key, type});
        Media media;
        if(c != null) {
            while(!c.isAfterLast()) {
                media = new Media(c);
                // Media equal to one already listed is dropped, so the list keeps distinct entries
                // in cursor order.
                if(!mediaList.contains(media)) {
                    mediaList.add(media);
                }
                c.moveToNext();
            }
            c.close();
        }
        return mediaList;
    }

    public Cursor getItemMatches(String query, String[] columns) {
        String selection = SearchManager.SUGGEST_COLUMN_TEXT_1 + " MATCH ?";
        // A trailing * makes MATCH a prefix search, e.g. cas is bound as cas*.
        String[] selectionArgs = new String[] {query+"*"};
        return query(selection, selectionArgs, columns);
    }

    public void setFave(String key, boolean fave) {

        // Stored as 1 or 0, the same values getFaves tests with isfave=1.
        int faveInt = fave ? 1 : 0;
        // the key is bound as a quoted FTS phrase
        String updateTableSql = "UPDATE lookuptable SET isfave="+faveInt+" WHERE key MATCH ?";
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        com.fenlara.lib.util.Log.d(TAG,"Q: "+updateTableSql);
        db.execSQL(updateTableSql, new Object[]{"\""+key+"\""});
    }

    public BaseItemList getFaves() {
        String query = "SELECT "+ SELECT_LOOKUPTABLE_FIELDS+
                " FROM "+TABLE_LOOKUP+" AS l "+
                " WHERE isfave=1";
        Cursor c = mOpenHelper.select(query);
        BaseItemList list;
        // A null cursor gives an empty list rather than null.
        if(c ==null) list = new BaseItemList();
        else {
            list = new BaseItemList(c);
            c.close();
        }
        return list;
    }

    public BaseItemList getListByQuery(String queryWhere) {
        // queryWhere is raw SQL after WHERE and may refer to columns through the l alias.
        String query = "SELECT "+ SELECT_LOOKUPTABLE_FIELDS+
                " FROM "+TABLE_LOOKUP+" AS l "+
                " WHERE "+queryWhere;
        Cursor c = mOpenHelper.select(query);
        BaseItemList list;
        if(c ==null) list = new BaseItemList();
        else {
            list = new BaseItemList(c);
            c.close();
        }
        return list;
    }

    /////////////////// GETTER/SETTER //////////////////////////
    public SQLiteDatabase getReadableDatabase() {
        // Hands out the helper's database for callers that run their own statements.
        return mOpenHelper.getReadableDatabase();
    }

    public SQLiteDatabase getWritableDatabase() {
        return mOpenHelper.getWritableDatabase();
    }
    ///////////////// end GETTER/SETTER ////////////////////////

    protected BaseItemList getUnsortedList(String baseKey) {
        M2ALog.d(TAG, String.format("getUnsortedList() with baseKey: %s", baseKey));

        // Children are found with parentkey MATCH on the quoted key, in the order the table
        // returns them.
        String sqlQuery = String.format("SELECT %s FROM %s AS l WHERE parentkey MATCH ?", SELECT_LOOKUPTABLE_FIELDS, TABLE_LOOKUP);
        Cursor c = mOpenHelper.select(sqlQuery, new String[]{"\""+baseKey+"\""});
        BaseItemList list;
        if(c ==null) list = new BaseItemList();
        else {
            list = new BaseItemList(c);
            c.close();
        }

        // skip expired items
        BaseItemList newList = new BaseItemList();
        // An item is kept if it has no expiration or expires now or later: one whose
        // expirationDate was yesterday is dropped, one equal to now is kept.
        Date now = new Date();
        for(BaseItem bi: list)
            if(bi.expirationDate==null || bi.expirationDate.compareTo(now)>=0)
                newList.add(bi);

        return newList;

    }

    protected BaseItemList unsortedSearch(String stringQuery) {
        String query = "SELECT "+ SELECT_LOOKUPTABLE_FIELDS+
                " FROM "+TABLE_LOOKUP+" AS l "+
                "WHERE title LIKE ?";
        Log.v(TAG,query);
        // Substring match on title: the text is wrapped in %, so art finds Cartography; SQLite's
        // LIKE ignores ASCII case by default.
        return getBaseItemsFromQuery(query, "%"+stringQuery+"%");
    }

    protected BaseItemList unsortedGlobalSearchWithAllChecks(String stringQuery) {
        String query_search_from_item = DbQuery.Builder.buildQueryForTotalSearch_FromLocation(stringQuery);
        String query_search_from_title_and_summary = DbQuery.Builder.buildQueryForTotalSearch_FromTitleAndSummary(stringQuery);
        // The title/summary query and the location query are combined by DbQuery's union builder
        // and run as one statement.
        String completeQuery = DbQuery.Builder.buildUnionBetweenQueries(query_search_from_title_and_summary,query_search_from_item);

        return getBaseItemsFromQuery(completeQuery);
    }

    protected BaseItemList unsortedSearchItemWithFromLocation(String stringQuery) {
        String query_search_from_item = DbQuery.Builder.buildQueryForTotalSearch_FromLocation(stringQuery);
        // Runs only the location part of the global search.
        return getBaseItemsFromQuery(query_search_from_item);
    }

    protected BaseItemList unsortedSearchFromTitleAndSummary(String stringQuery) {
        String query_search_from_title_and_summary = DbQuery.Builder.buildQueryForTotalSearch_FromTitleAndSummary(stringQuery);
        Log.d(TAG, "unsortedSearchFromTitleAndSummary: " + query_search_from_title_and_summary);
        return getBaseItemsFromQuery(query_search_from_title_and_summary);
    }

    protected BaseItemList getBaseItemsFromQuery(String sqlQuery, String... selectionArgs) {
        Cursor c = mOpenHelper.select(sqlQuery, selectionArgs);
        BaseItemList list;
        if(c ==null) list = new BaseItemList();
        else {
            // Unlike getFaves, getListByQuery and getUnsortedList, the list is built with the
            // extra true argument, so every search result goes through that form.
            list = new BaseItemList(c,true);
            c.close();
        }
        return list;
    }

    private Cursor query(String selection, String[] selectionArgs, String[] columns) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(TABLE_LOOKUP);
        // The projection map rewrites the requested columns, e.g. title becomes lookuptable.title
        // AS title.
        builder.setProjectionMap(mColumnMap);

        // buildQuery only produces the SQL text for the log line; builder.query builds the
        // statement again to run it.
        String sqlQ = builder.buildQuery(columns,
                selection,
                selectionArgs,
                null,
                null,
                null,
                null
        );
        com.fenlara.lib.util.Log.d(TAG,"Q: "+sqlQ);
        Cursor cursor = builder.query(mOpenHelper.getReadableDatabase(),
                columns, selection, selectionArgs, null, null, null);

        // Null and empty results both return null, so a non-null cursor is already on its first
        // row.
        if (cursor == null) {
            return null;
        } else if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        return cursor;
    }


    public Cursor getAllImages() {
        // Gathers image URLs from the three lookuptable icon columns and from media url and thumb;
        // UNION drops duplicates, and the open cursor is returned to the caller.
        String sql = "SELECT DISTINCT * FROM (SELECT DISTINCT iconFull AS url  FROM lookuptable UNION SELECT DISTINCT iconMap AS url  FROM lookuptable UNION SELECT DISTINCT iconSquare AS url  FROM lookuptable UNION SELECT DISTINCT url AS url  FROM media UNION SELECT DISTINCT thumb AS url  FROM media)";
        return mOpenHelper.select(sql);
    }


    public String getContentLanguage() {
        return mOpenHelper.getPref("currentlang","");
    }


    public List<Message> getAllMessages() {
        // Newest first by published; a message equal to one already listed is dropped.
        String sql = "SELECT * FROM messages ORDER BY published DESC";
        List<Message> ret = new ArrayList<Message>();
        Cursor c = mOpenHelper.select(sql);
        if(c != null) {
            while(!c.isAfterLast()) {
                Message m = new Message(c);
                if(!ret.contains(m))
                    ret.add(m);
                c.moveToNext();
            }
            c.close();
        }
        return ret;
    }

    public void insertMessage(Message message) {
        final String TABLE = "messages";
        ContentValues cv = new ContentValues();
        // Only type, title, published and read are stored, with published in the message's string
        // form.
        cv.put("type",message.getType());
        cv.put("title",message.getTitle());
        cv.put("published",message.getPublishedString());
        cv.put("read",message.getReadInt());
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.insert(TABLE, null, cv);
    }

    public void setAllMessagesRead() {
        // No WHERE clause, so every message row is marked read.
        String updateTableSql = "UPDATE messages SET read = 1";
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.execSQL(updateTableSql);
    }

    public String getLastMessageDate() {
        String sql = "SELECT published FROM messages ORDER BY published DESC LIMIT 1";

        Cursor c = mOpenHelper.select(sql);
        // Reads column 0 without moving the cursor, and returns an empty string when there are no
        // messages.
        if(c != null && c.getCount()!=0) {
            String s = c.getString(0);
            c.close();
            return s;
        }
        return "";
    }

}
