/*
 * Read-only content provider that looks up its authority in a string resource when created, builds
 * a URI matcher for item lookups and search suggestion and shortcut paths, and answers queries
 * through the DataAdapter singleton. onCreate must run before getType or query, because it sets
 * the authority and matcher fields they both use. Insert, update and delete always throw
 * UnsupportedOperationException.
 */
package com.fenlara.lib.data;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.fenlara.lib.R;
import com.fenlara.lib.storage.database.DataAdapter;

public class MainProvider extends ContentProvider
{
	String TAG = "MainProvider";
	public String AUTHORITY;
	public Uri CONTENT_URI;

	/**
	 * Returned by getType for "item/<key>" URIs, which query answers with a single item's cursor.
	 */
	public final static String ITEM_MIME_TYPE = "vnd.android.cursor.item/vnd.fenlara.item";
	public final static String LIST_MIME_TYPE = "vnd.android.cursor.dir/vnd.fenlara.list";

	public static final int URI_FETCH_KEY = 1;
	public static final int URI_SEARCH_SUGGEST = 2;
	public static final int URI_SEARCH_SHORTCUT = 3;
	public static final int URI_FETCH_ONLINE_KEY = 4;
	private UriMatcher	sURIMatcher;

	/**
	 * Reads the AUTHORITY field, so it must run after that field is set. Each suggest and shortcut
	 * path is registered both bare and with one extra segment, so both forms map to the same code.
	 */
	private UriMatcher buildUriMatcher()
	{
		UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

		matcher.addURI(AUTHORITY, "item/*", URI_FETCH_KEY);
		matcher.addURI(AUTHORITY, "onlinekey/*", URI_FETCH_ONLINE_KEY);
		matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY, URI_SEARCH_SUGGEST);
		matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", URI_SEARCH_SUGGEST);
		matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT, URI_SEARCH_SHORTCUT);
		matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT + "/*", URI_SEARCH_SHORTCUT);
		return matcher;
	}

	@Override
	public boolean onCreate()
	{
		// AUTHORITY must be assigned before buildUriMatcher runs, or every path would be
		// registered under a null authority.
		AUTHORITY = getAuthority(getContext());
		CONTENT_URI = getContentUri(getContext());
		sURIMatcher = buildUriMatcher();
		return true;
	}

	private static String getAuthority(Context context)
	{
		return context.getResources().getString(R.string.provider_name);
	}

	public static Uri getContentUri(Context context)
	{
		return Uri.parse("content://" + getAuthority(context) + "/"); 
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public String getType(Uri uri)
	{
		String type;
		switch (sURIMatcher.match(uri))
		{
			case URI_FETCH_KEY: type = ITEM_MIME_TYPE; break;
			case URI_SEARCH_SUGGEST: type = SearchManager.SUGGEST_MIME_TYPE; break;
			case URI_SEARCH_SHORTCUT: type = SearchManager.SHORTCUT_MIME_TYPE; break;
			default: throw new IllegalArgumentException("Unknown URL " + uri); 
		}
		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		Cursor cursor = null;
		DataAdapter mDatabase = DataAdapter.getInstance(getContext());
		switch (sURIMatcher.match(uri))
		{
			case URI_FETCH_KEY:
			{
				String key = uri.getLastPathSegment();
				cursor = mDatabase.getBaseItem(key);
				break;
			}
			case URI_SEARCH_SUGGEST:
			{
				// Only selectionArgs[0] is used as the search text.
				if (selectionArgs == null)
				{
					throw new IllegalArgumentException( "selectionArgs must be provided for the Uri: " + uri);
				}
				cursor = getSuggestions(selectionArgs[0]);
				break;
			}
			default:
			{
				throw new IllegalArgumentException("Unknown Uri: " + uri);
			}
		}
		return cursor;
	}

	/**
	 * Lowercases the text in the default locale, then asks the adapter for matches in the five
	 * standard suggestion columns the search framework reads.
	 */
	private Cursor getSuggestions(String query)
	{
		query = query.toLowerCase();
		String[] columns = new String[] { BaseColumns._ID,
			SearchManager.SUGGEST_COLUMN_TEXT_1,
			SearchManager.SUGGEST_COLUMN_TEXT_2,
			SearchManager.SUGGEST_COLUMN_INTENT_DATA,
			SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID };

		DataAdapter mDatabase = DataAdapter.getInstance(getContext());
		return mDatabase.getItemMatches(query, columns);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		throw new UnsupportedOperationException();
	}
}
