/*
 * Holds one message's type, title, published text and read flag, built either from a server JSON
 * entry, which is always unread, or from a database row; getReadInt turns the flag back into 1 or
 * 0 for storage.
 */
package com.fenlara.lib.data;

import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message to the app's users: read from the messages server's json entries and stored in the messages table.
 * Its published date is an ISO 8601 text, so it sorts as text.
 */
public class Message {
    private final String type;
    private final String title;
    private final String published;
    private final boolean read;

    public Message(JSONObject json) throws JSONException {
        // type is optional and becomes an empty string when absent; title and published are
        // required, and getString throws JSONException when either is missing.
        type = json.optString("type");
        title = json.getString("title");
        published = json.getString("published");
        read = false;
    }

    public Message(Cursor c) {
        type = c.getString(c.getColumnIndex("type"));
        title = c.getString(c.getColumnIndex("title"));
        published = c.getString(c.getColumnIndex("published"));
        read = c.getInt(c.getColumnIndex("read")) != 0;
    }

    public boolean isNewer(String lastPublished) {
        // A null lastPublished counts every message as newer; otherwise the texts are compared
        // character by character.
        return lastPublished == null || published.compareTo(lastPublished) > 0;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getPublishedString() {
        return published;
    }

    public boolean isRead() {
        return read;
    }

    public int getReadInt() {
        return read ? 1 : 0;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Message)) {
            return false;
        }
        Message other = (Message) o;
        // String.valueOf turns a null type into "null" so it can be compared; the read flag is
        // ignored, and hashCode uses only title and published, which equal messages share.
        return String.valueOf(type).equals(String.valueOf(other.type)) && title.equals(other.title) && published.equals(other.published);
    }

    @Override
    public int hashCode() {
        return (title + published).hashCode();
    }
}
