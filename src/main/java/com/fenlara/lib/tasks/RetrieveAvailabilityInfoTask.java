/*
 * Fetches an availability XML document over HTTP on the pool thread, parses it with
 * AvailableItem.XMLBuilder and hands the list to the callback on the main thread, showing an
 * optional progress bar while it runs.
 */
package com.fenlara.lib.tasks;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.fenlara.lib.data.AvailableItem;
import com.fenlara.m2acore.helpers.M2ALog;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Reads the availability (open, closed, busy) of a category's items from its availability url.
 */
public class RetrieveAvailabilityInfoTask extends AsyncTask<String, Void, List<AvailableItem>> {
    private static final String TAG = RetrieveAvailabilityInfoTask.class.getName();
    /**
     * Milliseconds, used for both the connect and the read timeout, so a stalled server ends the
     * task after about ten seconds in either phase.
     */
    private static final int CONNECTION_TIMEOUT = 10000;

    private final AvailabilityInfoCallback callback;
    private final ProgressBar progressBar;

    public interface AvailabilityInfoCallback {
        void refreshAvailabilityInfoCallback(List<AvailableItem> availableItemList);
    }

    /**
     * Private: tasks start only through execute, which runs them on the shared pool rather than
     * the serial default.
     */
    private RetrieveAvailabilityInfoTask(AvailabilityInfoCallback callback, ProgressBar progressBar) {
        this.callback = callback;
        this.progressBar = progressBar;
    }

    public static void execute(String url, AvailabilityInfoCallback callback, ProgressBar progressBar) {
        new RetrieveAvailabilityInfoTask(callback, progressBar).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    @Override
    protected void onPreExecute() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected List<AvailableItem> doInBackground(String... urls) {
        List<AvailableItem> availableItems = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            connection.setConnectTimeout(CONNECTION_TIMEOUT);
            connection.setReadTimeout(CONNECTION_TIMEOUT);
            // Any status other than 200 leaves the result null without reading the body.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                availableItems = new AvailableItem.XMLBuilder(new InputStreamReader(connection.getInputStream(), "UTF-8")).build();
            }
        } catch (Exception e) {
            M2ALog.e(TAG, "Error reading availability: " + Log.getStackTraceString(e));
        } finally {
            if (connection != null) {
                // Closes the connection on every path, including failures.
                connection.disconnect();
            }
        }
        return availableItems;
    }

    @Override
    protected void onPostExecute(List<AvailableItem> availableItems) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        // Receives null when the request failed, timed out or was not answered with 200, so the
        // callback must handle null.
        callback.refreshAvailabilityInfoCallback(availableItems);
    }
}
