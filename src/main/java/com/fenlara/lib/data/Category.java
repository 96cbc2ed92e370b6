/*
 * Represents a category as a BaseItem plus description, url, banner, availability and itinerary
 * text that are read from a cursor and stored in a "category" table row matched by key. insert and
 * update first let BaseItem write its own data, then write this class's columns through the shared
 * getContentValues(), so both write the same set of columns.
 */
package com.fenlara.lib.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenlara.m2acore.helpers.M2ALog;

public class Category extends BaseItem {
	public static final String COL_DESCRIPTION = "description";
	public static final String COL_BANNER = "banner";
	public static final String COL_URL = "url";
	public static final String COL_EMAIL = "email";
	public static final String COL_AVAILABILITY = "availability";
	public static final String COL_ITINERARY = "itinerary";
	
	private static final long serialVersionUID = 3598724429647281500L;
	
	public String description = "";
	public String url = null;
	public String banner = null;
	public String itinerary = null;
	public String availability = null;

	public Category() {
	}

	public Category(Cursor c) {
		super(c);
		fillFromCursor(c);
	}
	
	@Override
	protected void fillFromCursor(Cursor c) {
		if (c == null)
			return;
		
		super.fillFromCursor(c);
		
		// These column names are literals equal to the COL_ constants that getContentValues
		// writes.
		description = c.getString(c.getColumnIndex("description"));
		url = c.getString(c.getColumnIndex("url"));
		banner  = c.getString(c.getColumnIndex("banner"));
		availability = c.getString(c.getColumnIndex("availability"));
		itinerary = c.getString(c.getColumnIndex("itinerary"));
	}

	@Override
	public int compareTo(BaseItem another) {
		// Every call returns 0, so all categories compare equal and a stable sort by natural order
		// keeps them as they are.
		if (another instanceof Category) {

		}
		return 0;
	}

	@Override
	public long insert(SQLiteDatabase db) {
		super.insert(db);
		
		ContentValues values = getContentValues();
		
		// Returns the id of the new category row; the value returned by super.insert is discarded.
		long id = db.insert("category", null, values);
		M2ALog.v(Category.class.getName(), "insert id: " + id);
		
		return id;
	}

	@Override
	public void update(SQLiteDatabase db) {
		super.update(db);

		ContentValues values = getContentValues();		
		// Matches the category row by key, so key must already be set when this is called.
		db.update("category", values, "key=?", new String [] {key});
	}
	
	private ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put("key", key);
		values.put(Category.COL_URL, url);
		values.put(Category.COL_DESCRIPTION, description);
		values.put(Category.COL_AVAILABILITY, availability);
		values.put(Category.COL_BANNER, banner);
		values.put(Category.COL_ITINERARY, itinerary);
		
		return values;
	}

	@Override
	public String toString() {
		final String NL = System.getProperty("line.separator");
		StringBuilder result = new StringBuilder();
		result.append(this.getClass().getName() + " {" + NL);
		result.append(" Description: " + description + NL);
		result.append(" Url: " + url + NL);
		result.append(" Banner: " + banner + NL);
		result.append(" Availability: " + availability + NL);
		result.append(" Itinerary: " + itinerary + NL);
		result.append("}");
		
		// Puts the base description first, then this class's fields.
		return super.toString() + NL + result.toString();
	}
}
