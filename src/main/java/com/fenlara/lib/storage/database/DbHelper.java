/*
 * Owns the SQLite database that holds the content tables and a small prefs table of named text
 * values. A rebuild runs in two calls. initialSetup saves the keys of favourite lookup rows, then
 * drops and recreates the content tables. finalizeSetup, called once new content is stored, marks
 * those keys as favourites again and records the content language and the build timestamp.
 * hasToRunInitializzation compares those stored values with the app resources and the device
 * locale to decide whether a rebuild is needed.
 */
package com.fenlara.lib.storage.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;
import android.util.Log;

import com.fenlara.lib.M2aApp;
import com.fenlara.lib.R;
import com.fenlara.lib.util.LocaleHelper;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.helpers.M2APreferenceHelper;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class DbHelper extends SQLiteOpenHelper {
    /**
     * Version used by the one-argument constructor; onUpgrade does nothing, so a version change
     * alone alters no table.
     */
    private static final int MASTER_DATABASE_VERSION = 1;
    private static final String MASTER_DATABASE_NAME = "fenlara.db";
    private static final String TABLE_PREFS = "prefs";
    /**
     * Pref holding the language the stored content was built for.
     */
    protected static final String PREF_CLANG = "currentlang";
    private static final String TAG = "DbHelper";

    /**
     * Pref holding the resource timestamp of the last finished setup; absent or zero means no
     * setup has finished.
     */
    private static final String PREF_TSTAMP = "buildtstamp";
    public static final String CREATE_CATEGORY_TABLE_SQL = String.format("CREATE TABLE %s(key TEXT PRIMARY KEY, url TEXT, banner TEXT, description TEXT, availability TEXT, itinerary TEXT);", "category");
    public static final String CREATE_ITINERARY_TABLE_SQL = String.format("CREATE TABLE %s (_id INTEGER PRIMARY KEY AUTOINCREMENT, parentkey TEXT, color INTEGER, alpha INTEGER, thickness INTEGER);", "itinerary");
    public static final String CREATE_ITEM_TABLE_SQL = String.format("CREATE TABLE %s(key TEXT PRIMARY KEY, description TEXT, banner TEXT, email TEXT, telephone TEXT, price TEXT, hours TEXT, url TEXT, street TEXT, city TEXT, country TEXT, zipcode TEXT, more TEXT, bookingLink TEXT); ", "item");
    /**
     * Full-text (fts3) table with the searchable fields of every entry, including the isfave flag
     * that backupFaves and restoreFaves carry across rebuilds.
     */
    public static final String CREATE_LOOK_VIRTUAL_TABLE_SQL = "CREATE VIRTUAL TABLE lookuptable " +
            "USING fts3(_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, parentkey TEXT, depth INTEGER, " +
            "title TEXT, externalId INTEGER, type INTEGER, style TEXT, summary TEXT, position INTEGER, iconSquare TEXT, iconMap TEXT, iconFull TEXT, " +
            "latitude INTEGER, longitude INTEGER, altitude INTEGER, " +
            "nimages INTEGER, naudios INTEGER, nvideos INTEGER, " +
            "startdate TEXT, enddate TEXT, expiration TEXT, " +
            "rating INTEGER, augmentedReality INTEGER, availabilityStatus INTEGER, isfave INTEGER); ";
    private Context context;
    // the favourites of the content being replaced, marked again once the new content is stored
    private List<String> favKeys;

    public DbHelper(Context context) throws IOException {
        super(context, MASTER_DATABASE_NAME, null, MASTER_DATABASE_VERSION);
        this.context = context;
    }

    public DbHelper(Context context, String DATABASE_NAME, int DATABASE_VERSION) throws IOException {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Linear, case-insensitive search that returns -1 when the language is absent; for {"it","en"}
     * and "EN" it returns 1.
     */
    private static int getIndexOfLangSupported(String[] supportedLangList, String currentLang) {
        for (int i = 0; i < supportedLangList.length; i++) {
            if (supportedLangList[i].equalsIgnoreCase(currentLang)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only prefs is created here; the content tables come from dropAndCreate during setup.
        db.execSQL("CREATE TABLE IF NOT EXISTS prefs(name TEXT PRIMARY KEY, txtValue TEXT)");
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        M2ALog.d(TAG, "On upgrade");
    }

    /**
     * Must be followed by finalizeSetup on the same instance, which reads the keys kept in
     * favKeys.
     */
    public void initialSetup() {
        SQLiteDatabase db = getWritableDatabase();

        // A missing or unparsable timestamp counts as 0.
        int tstampPrefs = 0;
        try {
            tstampPrefs = Integer.parseInt(getPref(PREF_TSTAMP, "0"));
        } catch (NumberFormatException e) {
            M2ALog.e(TAG, Log.getStackTraceString(e));
        }

        favKeys = null;
        // With timestamp 0 no setup has finished, so there is no lookup table whose favourites
        // could be saved.
        if (tstampPrefs != 0) {
            favKeys = backupFaves();
        }
        // Favourites must be read before this drop erases lookuptable.
        dropAndCreate(db);
    }

    public void finalizeSetup() {
        restoreFaves(favKeys);
        // Stores the language chosen by getDbLang, which isLangChanged later compares with the
        // device.
        setPref(PREF_CLANG, getDbLang());

        int tstampConfig = M2aApp.getInstance().
                getResources().
                getInteger(R.integer.tsamp_database);

        // Written after the favourites and language, so the timestamp marks only a setup that
        // reached its end.
        setPref(PREF_TSTAMP, tstampConfig + "");

        // Free memory SQLite no longer needs
        SQLiteDatabase.releaseMemory();
        M2ALog.d(TAG, "DB setup complete");
    }

    private String getCurrentLang() {
        return getPref(PREF_CLANG, "");
    }

    public String getDbLang() {
        // The normalised device language is used only when listed in supported_langs, otherwise
        // default_lang. With "it,en", default "en" and a French device, the result is "en".
        String rightLang = LocaleHelper.fixUnsupportedLanguageCodes(Locale.getDefault().getLanguage());
        String[] supportedLangList = M2aApp.getInstance().getResources().getString(R.string.supported_langs).split(",");
        String defaultLang = context.getResources().getString(R.string.default_lang);
        boolean isLanguageSupported = getIndexOfLangSupported(supportedLangList, rightLang) >= 0;
        String targetLang = isLanguageSupported ? rightLang : defaultLang;
        return targetLang;
    }


    public boolean hasToRunInitializzation() {
        int tstampConfig = M2aApp.getInstance().
                getResources().
                getInteger(R.integer.tsamp_database);
        int tstampPrefs = 0;
        try {
            tstampPrefs = Integer.parseInt(getPref(PREF_TSTAMP, "0"));
        } catch (NumberFormatException e) {
            M2ALog.e(TAG, Log.getStackTraceString(e));
        }


        // A rebuild is needed when the resource timestamp is newer than the stored one, when the
        // language changed, or when the skipped-initialization preference is set. On a fresh
        // database the stored value is 0, so any positive resource timestamp triggers it.
        return (tstampPrefs < tstampConfig) || isLangChanged() || M2APreferenceHelper.isInitializationSkipped(M2aApp.getInstance());
    }

    private boolean isLangChanged() {
        String rightLang = LocaleHelper.fixUnsupportedLanguageCodes(Locale.getDefault().getLanguage());
        String currentLang = getCurrentLang();
        String defaultLang = M2aApp.getInstance().getResources().getString(R.string.default_lang);

        String[] supportedLangList = context.getResources().getString(R.string.supported_langs).split(",");

        M2ALog.d(TAG, String.format("currentLang: %s, rightLang %s, defaultLang %s", currentLang, rightLang, defaultLang));

        // A different device language forces a rebuild only if it is supported or the content is
        // not already in the default language. With default "en": content "en" and device "fr"
        // give false, since a rebuild would pick "en" again. Content "it" and device "fr" give
        // true, and the rebuild switches to "en".
        return isLangDifferentThanCurrent(rightLang, currentLang) && (isLangSupported(rightLang, supportedLangList) || !isCurrentLangDefault(currentLang, defaultLang));
    }

    private boolean isCurrentLangDefault(String currentLang, String defaultLang) {
        return currentLang.equals(defaultLang);
    }

    private boolean isLangSupported(String rightLang, String[] supportedLangList) {
        return getIndexOfLangSupported(supportedLangList, rightLang) > -1;
    }

    private boolean isLangDifferentThanCurrent(String rightLang, String currentLang) {
        return !rightLang.equalsIgnoreCase(currentLang);
    }

    protected String getPref(String prefName, String defaultValue) {
        // At most one row can match, since name is the primary key of prefs.
        String query = "SELECT txtValue FROM " + TABLE_PREFS + " WHERE name='" + prefName + "'";

        Cursor c = select(query);

        if (c != null) {
            // No row and a failed query both fall through to defaultValue.
            if (c.getCount() == 0) {
                c.close();
            } else {
                c.moveToFirst();
                String result = c.getString(c.getColumnIndex("txtValue"));
                c.close();
                return result;
            }
        }
        return defaultValue;
    }

    protected void setPref(String prefName, final String value) {
        // INSERT OR REPLACE overwrites the row with the same name, so each pref keeps a single
        // value.
        final String sql = "INSERT OR REPLACE INTO " + TABLE_PREFS +
                " (name, txtValue) " +
                "VALUES (?, ?)";

        final SQLiteDatabase db = getWritableDatabase();

        db.execSQL(sql, new Object[]{prefName, value});
    }

    protected List<String> backupFaves() {
        String query = "SELECT key FROM "
                + "lookuptable"
                + " WHERE isfave=1";

        List<String> favKeys = new LinkedList<String>();
        Cursor c = select(query);
        if (c != null) {
            // select has already moved to the first row; on an empty result isAfterLast is true at
            // once and the list stays empty.
            while (!c.isAfterLast()) {
                favKeys.add(c.getString(c.getColumnIndex("key")));
                c.moveToNext();
            }
            c.close();
        }

        return favKeys;
    }

    protected void restoreFaves(List<String> favKeys) {
        // Nothing to restore after a first setup or when no entry was a favourite.
        if (favKeys == null || favKeys.size() == 0) {
            return;
        }

        final StringBuilder q = new StringBuilder(256);
        q.append("UPDATE ");
        q.append("lookuptable");
        q.append(" SET isfave=1 WHERE ");
        q.append("key=?");
        // One placeholder per key, joined by OR: three keys give key=? OR key=? OR key=?, matching
        // the array passed below.
        for (int i = 1; i < favKeys.size(); i++) {

            q.append(" OR ");
            q.append("key=?");
        }

        final String query = q.toString();
        com.fenlara.lib.util.Log.d(TAG, "Q: " + query);
        final SQLiteDatabase db = getWritableDatabase();

        // Keys missing from the new content match no row and so are not restored.
        db.execSQL(query, favKeys.toArray());
    }

    protected Cursor select(String sql) {
        return select(sql, null);
    }

    protected Cursor select(String sql, String[] selectionArgs) {
        Cursor c = null;

        M2ALog.v(TAG, "Q: " + sql);
        try {
            c = getReadableDatabase().rawQuery(sql, selectionArgs);
            // The cursor is returned on its first row, so callers read it without moving first.
            if (c != null)
                c.moveToFirst();
        } catch (SQLiteException ex) {
            M2ALog.e(TAG, "Error executing query: " + ex.getMessage());
            c = null;
        }
        return c;
    }

    /**
     * Recreates the content tables empty. prefs is left alone, and messages is created only when
     * missing, so its rows survive every rebuild.
     */
    public void dropAndCreate(SQLiteDatabase db) {
        M2ALog.d(TAG, "Drop and create");

        dropAndCreateTable(db, buildDropSql("lookuptable"), CREATE_LOOK_VIRTUAL_TABLE_SQL);

        dropAndCreateTable(db, buildDropSql("item"), CREATE_ITEM_TABLE_SQL);

        dropAndCreateTable(db, buildDropSql("category"), CREATE_CATEGORY_TABLE_SQL);

        dropAndCreateTable(db, buildDropSql("itinerary"), CREATE_ITINERARY_TABLE_SQL);

        dropAndCreateTable(db, "DROP TABLE if EXISTS itinerary_points", "CREATE TABLE itinerary_points(key INTEGER, latitude INTEGER, altitude INTEGER, longitude INTEGER);");

        dropAndCreateTable(db, buildDropSql("media"), "CREATE TABLE media(key TEXT, caption TEXT, shortname TEXT, extension TEXT, type TEXT, contentType TEXT, source TEXT, thumb TEXT, duration INTEGER, url TEXT);");

        db.execSQL("CREATE TABLE if NOT EXISTS messages(type TEXT, title TEXT, published DATETIME, read BOOLEAN);");
    }

    @NonNull
    public static String buildDropSql(String tableName) {
        // IF EXISTS lets the first setup drop tables that were never created.
        return String.format("DROP TABLE if EXISTS %s", tableName);
    }

    /**
     * Runs the drop statement before the create statement, so callers pass them in that order.
     */
    public static void dropAndCreateTable(@NonNull SQLiteDatabase db, @NonNull String sql1, @NonNull String sql2) {
        db.execSQL(sql1);
        db.execSQL(sql2);
    }


}
