/*
 * Refreshes the stored items of an RSS-type category from a JSON feed once its end date has
 * passed. It fetches over HTTP, parses the body into a BaseItemList, replaces the category's rows
 * and saves new start and end dates. Expiry comes from the Last-Modified and Cache-Control max-age
 * headers. Network and parse failures are logged and give an empty reply, so the category stays
 * unchanged and is tried again on the next call.
 */
package com.fenlara.lib.data;

import android.database.sqlite.SQLiteDatabase;

import com.fenlara.lib.storage.database.DbAdapter;
import com.fenlara.lib.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class RSSAdapter
{
	private static final String TAG = "RSSAdapter";
	static final String LastModified = "Last-Modified";
	static final String CacheControl = "Cache-Control";

	public static void refreshIfNeeded(Category cat, SQLiteDatabase db)
	{
		Date expire = cat.endDate;
		Date now = new Date();
		// Refreshes only RSS types whose end date is missing or not after now, so an end date
		// equal to now also counts as expired.
		if (BaseItem.isRss(cat.type) && ( (expire == null) || (!expire.after(now)) ) )
		{
			RssReply reply = getRss(cat.url);
			// list is null after a non-200 status or an exception, and then nothing is written.
			if (reply.list != null)
			{
				updateItems(cat.key, reply.list, db);
				cat.startDate = (reply.lastModified != null) ? reply.lastModified : now;
				cat.endDate = (reply.expire != null) ? reply.expire : now;
				// The category becomes the geo variant when any fetched item has a point of
				// interest.
				cat.type = reply.list.hasPoi() ? BaseItem.TYPE_GEORSSLIST : BaseItem.TYPE_RSSLIST;
				cat.update(db);
			}
		}
	}

	private static RssReply getRss(String url)
	{
		HttpURLConnection conn = null;
		RssReply reply = new RssReply();
		try
		{
			URL u = new URL(url);
			conn = (HttpURLConnection) u.openConnection();
			conn.setConnectTimeout(10000);
			int status = conn.getResponseCode();
			Log.d(TAG, "HTTP" + status + " " + url);
			if (status == HttpURLConnection.HTTP_OK)
			{
				Date lastModified = getLastModified(conn);
				Date expire = getExpire(conn);
				BaseItemList list = getItemList(conn);
				reply = new RssReply(lastModified, expire, list);
			}
		}
		catch (Exception ex)
		{
			Log.d(TAG, "Could not get JSON feed: " + ex.getMessage());
		}
		finally
		{
			if (conn != null)
				conn.disconnect();
		}
		return reply;
	}

	private static void updateItems(String key, BaseItemList list, SQLiteDatabase db)
	{
		// Old rows are deleted before the new items are inserted under the same parent key.
		DbAdapter.emptyRssCategory(key, db);
		for(BaseItem item : list)
		{
			item.parent = key;
			item.insert(db);
		}
	}

	private static BaseItemList getItemList(HttpURLConnection conn) throws IOException, JSONException
	{
		InputStream is = conn.getInputStream();
		Reader r = new InputStreamReader(is);
		// readLine drops line breaks, so lines are joined without separators before parsing.
		BufferedReader bufferReader = new BufferedReader(r, 2048);
		String s;
		StringBuilder builder = new StringBuilder();
		while ( (s = bufferReader.readLine()) != null )
		{
			builder.append(s);
		}
		return new BaseItemList(new JSONObject(builder.toString()));
	}

	private static Date getLastModified(HttpURLConnection conn)
	{
		// Falls back to the current time when the header is missing or cannot be parsed.
		return new Date(conn.getHeaderFieldDate(LastModified, System.currentTimeMillis()));
	}

	/**
	 * For "public, max-age=600" the value is "600", so expiry is Last-Modified plus 600000 ms.
	 * Without max-age, expiry equals Last-Modified, so the category is already stale on the next
	 * check.
	 */
	private static Date getExpire(HttpURLConnection conn)
	{
		Date expire;
		Date lastModified = getLastModified(conn);
		expire = lastModified;
		String cache = conn.getHeaderField(CacheControl);
		if (cache != null)
		{
			if (cache.matches("^(.+,)*\\s*max-age=[0-9]+(,.+)*$"))
			{
				int start = cache.indexOf("max-age=") + "max-age=".length();
				int end = cache.indexOf(",", start);
				// When no comma follows the number, indexOf gives -1 and the value runs to the end
				// of the header.
				end = (end>0) ? end : cache.length();
				String s = cache.substring(start, end);
				// Multiplying by 1000L keeps the millisecond product in long arithmetic.
				expire = new Date(lastModified.getTime() + (Integer.parseInt(s) * 1000L));
			}
		}
		return expire;
	}

	/**
	 * The no-argument form, with all fields null, stands for a failed fetch.
	 */
	static class RssReply
	{
		public final Date lastModified;
		public final Date expire;
		public final BaseItemList list;

		public RssReply()
		{
			this.lastModified = null;
			this.expire = null;
			this.list = null;
		}

		public RssReply(Date lastModified, Date expire, BaseItemList list)
		{
			this.lastModified = lastModified;
			this.expire = expire;
			this.list = list;
		}
	}
}
