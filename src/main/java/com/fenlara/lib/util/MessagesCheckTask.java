/*
 * Runs off the main thread to fetch a JSON message feed from the URL given as the first execute
 * argument, stores each entry newer than the newest saved message date, and reports back on the
 * main thread. A Last-Modified header equal to the value kept in the "messagePreferences" store
 * skips the body download entirely. A different header value is held in the lastModified field by
 * checkNewJson and written to preferences only after the entries are inserted. When anything was
 * inserted, onPostExecute sets the newMessages flag in the same preferences before calling the
 * listener.
 */
package com.fenlara.lib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.fenlara.lib.data.Message;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.m2acore.helpers.M2ALog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Check if the new user messages are available in server.
 */
public class MessagesCheckTask extends AsyncTask<String, Void, Boolean> {
    private static final String TAG = MessagesCheckTask.class.getName();

    /**
     * Called on the main thread after each completed check, whether messages were found, the
     * device was offline or the request failed.
     */
    public interface MessageListener {
        void onMessagesChecked();
    }

    private Context context;
    private MessageListener listener;
    // the server's Last-Modified, stored once its messages are read and saved
    private String lastModified;

    public MessagesCheckTask(Context context, MessageListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        boolean newMessagesAvailable = false;
        // Offline returns false at once, so onPostExecute still notifies the listener but sets no
        // flag.
        if(!NetworkHelper.isOnline()) return false;

        // params[0] must be present. An empty string comes back both for a failed request and for
        // an unchanged feed, and either one skips parsing.
        String jsonString = loadStringFromUrl(params[0]);
        if(!jsonString.isEmpty()) {
            try {
                // parse json and get last message date
                JSONArray jsonMessages = new JSONObject(jsonString).getJSONArray("entry");

                DataAdapter dataAdapter = DataAdapter.getInstance(context);
                // Read once before the loop, so entries inserted in this pass do not move the
                // cutoff for later entries in the same array.
                String lastMessageDate = dataAdapter.getLastMessageDate();
                for(int i = 0; i < jsonMessages.length(); i++) {
                    Message message = new Message(jsonMessages.getJSONObject(i));
                    if(message.isNewer(lastMessageDate)) {
                        newMessagesAvailable = true;
                        dataAdapter.insertMessage(message);
                    }
                }
                // Reached only if every entry was parsed and inserted without an exception. If one
                // throws, the stored value stays old and the next run downloads the feed again,
                // while entries inserted before the failure remain stored.
                if(lastModified != null) {
                    context.getSharedPreferences("messagePreferences", Context.MODE_PRIVATE).edit().putString("lastModified", lastModified).commit();
                }
            } catch (Exception e) {
                M2ALog.e(TAG, "Problems parsing json or saving data: " + e.getMessage());
            }
        }

        return newMessagesAvailable;
    }

    @Override
    protected void onPostExecute(Boolean newMessages) {
        // This method only ever sets the flag to true, never back to false.
        if(newMessages) {
            SharedPreferences pref = context.getSharedPreferences("messagePreferences", Context.MODE_PRIVATE);
            pref.edit().putBoolean("newMessages", true).commit();
        }

        listener.onMessagesChecked();
    }

    private String loadStringFromUrl(String url) {
        StringBuilder response = new StringBuilder();
        HttpURLConnection urlConnection = null;
        try {
            URL u = new URL(url);
            urlConnection = (HttpURLConnection) u.openConnection();
            urlConnection.setUseCaches(false);
            urlConnection.setRequestProperty("Accept", "application/vnd.map2app.mobile+json");
            // Turns a locale such as en_US into the header form en-US.
            urlConnection.setRequestProperty("Accept-Language", Locale.getDefault().toString().replace('_', '-'));

            // Reading a header opens the connection and sends the request, so the cache setting
            // and request properties must be set before this line.
            String lastModified = urlConnection.getHeaderField("Last-Modified");
            // When checkNewJson returns false the body is never read and the empty builder yields
            // "".
            if(checkNewJson(lastModified)) {
                InputStream in = urlConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
            }
        } catch (Exception e) {
            M2ALog.e(TAG, "Problems requesting json to server: " + e.getMessage());
        } finally {
            // Runs on success and failure alike, so the connection is released even when reading
            // throws.
            if(urlConnection != null) urlConnection.disconnect();
        }

        return response.toString();
    }

    /**
     * Returns true, meaning download, when the server sends no Last-Modified, when none is saved
     * yet, or when the two differ. Only an exact string match returns false. A differing server
     * value is also stored in the field so doInBackground can persist it after saving the
     * messages.
     */
    private boolean checkNewJson(String serverLastModified) {
        boolean result = true;

        if(serverLastModified != null) {
            // unchanged since the stored value means nothing new to download
            SharedPreferences pref = context.getSharedPreferences("messagePreferences", Context.MODE_PRIVATE);
            String savedLastModified = pref.getString("lastModified", null);
            if(savedLastModified != null) {
                if(serverLastModified.equals(savedLastModified)) {
                    result = false;
                }
            }

            if(result) {
                lastModified = serverLastModified;
            }
        }

        return result;
    }
}
