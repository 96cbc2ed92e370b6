package com.fenlara.m2acore.widgets;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

/**
 * AsyncTask that shows its optional progress bar while it works and hides it when done or cancelled
 */
public abstract class ProgressAsyncTask extends AsyncTask<Object, Void, Object> {

    /**
     * Optional; set it before execute. When null, the task runs without showing progress.
     */
    protected ProgressBar progressBar;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCancelled() {
        // onPostExecute is not called after a cancel, so the bar is hidden here as well.
        super.onCancelled();
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }
}
