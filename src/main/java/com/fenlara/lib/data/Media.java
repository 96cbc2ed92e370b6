/*
 * Media record with key, caption, URL, thumbnail, type, content type, extension, duration and
 * source. It is either read from a cursor row or written as a row of the "media" table, and both
 * directions use the same column-name constants. A cursor-built instance has source SOURCE_BLOB,
 * while the no-argument constructor leaves it at 0.
 */
package com.fenlara.lib.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenlara.m2acore.M2aGlobalConstants;

import java.io.Serializable;

public class Media implements Comparable<Media>, Serializable
{
	public static final String PATH_IMG = "img";
	/**
	 * Type strings are the enum constant names of FILE_TYPE, so they match whatever names that
	 * enum declares.
	 */
	public static final String TYPE_IMAGE = M2aGlobalConstants.FILE_TYPE.image.name();
	public static final String TYPE_AUDIO = M2aGlobalConstants.FILE_TYPE.audio.name();
	public static final String TYPE_VIDEO = M2aGlobalConstants.FILE_TYPE.video.name();
	public static final int SOURCE_BLOB = 1;

	public static final String COL_KEY = "key";
	public static final String COL_CAPTION = "caption";
	public static final String COL_URL = "url";
	public static final String COL_THUMB = "thumb";
	public static final String COL_TYPE = "type";
	public static final String COL_CTYPE = "contentType";
	public static final String COL_EXTENSION = "extension";
	public static final String COL_DURATION = "duration";
	public static final String COL_SOURCE = "source";

	public String key;
	public String caption;
	public String url;
	public String thumb;
	public String type;
	public String contentType;
	public String extension;
	/**
	 * Stays 0 unless fillFromCursor runs on a non-null cursor, which sets it to SOURCE_BLOB (1).
	 */
	public int source = 0;
	public int duration = 0; 

	private static final long serialVersionUID = 5768281612812737815L;

	public Media () {} 

	public Media(Cursor cursor)
	{
		fillFromCursor(cursor);
	}

	/**
	 * Treats duration as seconds: 125 gives 125/60 = 2 and 125%60 = 5, printed as "2:05".
	 */
	public String getReadableDuration()
	{
		return String.format("%d:%02d", duration/60, duration%60);
	}

	/**
	 * Reads the cursor's current row, so the caller must position it first. A null cursor leaves
	 * every field unchanged. The stored source column is not read; source is always set to
	 * SOURCE_BLOB instead.
	 */
	protected void fillFromCursor(Cursor curs)
	{
		if (curs != null)
		{
			key = curs.getString(curs.getColumnIndex(COL_KEY));
			caption = curs.getString(curs.getColumnIndex(COL_CAPTION));
			url = curs.getString(curs.getColumnIndex(COL_URL));
			thumb = curs.getString(curs.getColumnIndex(COL_THUMB));
			type = curs.getString(curs.getColumnIndex(COL_TYPE));
			contentType = curs.getString(curs.getColumnIndex(COL_CTYPE));
			extension = curs.getString(curs.getColumnIndex(COL_EXTENSION));
			duration = curs.getInt(curs.getColumnIndex(COL_DURATION));
			source = SOURCE_BLOB;
		}
	}

	/**
	 * Every pair compares as equal, so any sort based on this ordering sees all media as equal.
	 */
	@Override
	public int compareTo(Media another)
	{
		return 0;
	}

	public String toString()
	{
		// Uses the platform line separator, so the output differs between systems.
		final String NL = System.getProperty("line.separator");
		String message = this.getClass().getName() + " {" + NL;
		message += ( " Key: " + key + NL );
		message += ( " Caption: " + caption + NL );
		message += ( " Url: " + url + NL );
		message += ( " Thumb: " + thumb + NL );
		message += ( " Type: " + type + NL );
		message += ( " ContentType: " + contentType + NL );
		message += ( " Extension: " + extension + NL );
		message += ( " Duration: " + duration + NL );
		message += ( "}" );
		return message;
	}

	/**
	 * Writes all nine columns, source included, into "media"; the row id that insert returns is
	 * not used.
	 */
	public void insert(SQLiteDatabase db)
	{
		ContentValues values = new ContentValues();
		values.put(COL_KEY, key);
		values.put(COL_CAPTION, caption);
		values.put(COL_URL, url);
		values.put(COL_THUMB, thumb);
		values.put(COL_TYPE, type);
		values.put(COL_CTYPE, contentType);
		values.put(COL_EXTENSION, extension);
		values.put(COL_DURATION, duration);
		values.put(COL_SOURCE, source);
		db.insert("media", null, values);
	}
}
