/*
 * Fetches a JSON build summary in the background from the URL in the summary_url string resource.
 * On the main thread it then compares the summary's android.latestBuild number with the installed
 * versionCode and calls exactly one of the two abstract hooks that subclasses implement. The
 * context type is generic so subclasses get their own Context type back from getContext, and
 * setContext lets the owner replace it before the result arrives.
 */
package com.fenlara.lib.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.fenlara.lib.R;
import com.fenlara.m2acore.helpers.M2ALog;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Downloads the summary.json file which contains the
 * latest build info for this app.
 */
public abstract class UpdateCheckTask<C extends Context> extends AsyncTask<Void, Void, JSONObject> {
	private final String TAG = UpdateCheckTask.class.getName();
	private C context;

	public UpdateCheckTask(C context) {
		this.context = context;
	}

	public void setContext(C context) {
		this.context = context;
	}

	protected C getContext() {
		return context;
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		JSONObject updates = null;

		String url = context.getString(R.string.summary_url);
		// A null result makes onPostExecute report no update.
		if(!NetworkHelper.isOnline() || url == null || url.trim().isEmpty()) return null;

		Response response = null;
		try {
			// Starts as an empty object, so a failed response or an unparsable body returns {}
			// rather than null. onPostExecute then finds no android entry and reports no update.
			updates = new JSONObject();
			OkHttpClient client = new OkHttpClient();
			// Both connecting and reading give up after 10 seconds, and the resulting exception is
			// caught below.
			client.setConnectTimeout(10000L, TimeUnit.MILLISECONDS);
			client.setReadTimeout(10000L, TimeUnit.MILLISECONDS);
			Request request = new Request.Builder()
					.url(url)
					.build();
			response = client.newCall(request).execute();

			if (response.isSuccessful()) {
				InputStream is = response.body().byteStream();
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader buffer = new BufferedReader(isr, 2048);
				StringBuilder res = new StringBuilder();
				String s;
				while ((s = buffer.readLine()) != null) {
					res.append(s);
				}
				updates = new JSONObject(res.toString());

				is.close();
				isr.close();
				buffer.close();
			}
		} catch (Exception e) {
			M2ALog.e(TAG, "Error getting summary.json:   " + Log.getStackTraceString(e));
		} finally {
			if (response != null) {
				try {
					// Closing the body releases the connection even when reading or parsing
					// failed.
					response.body().close();
				} catch (IOException ignored) {
				}
			}
		}


		return updates;
	}

	@Override
	protected void onPostExecute(JSONObject updates) {
		// With no result these defaults compare MAX_VALUE against 0, which always means no update.
		int curVersion = Integer.MAX_VALUE;
		int newVersion = 0;

		if (updates != null) {
			try {
				// If the lookup fails, curVersion stays MAX_VALUE, so no parsed build can exceed
				// it.
				curVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				// Do nothing, has no effect
			}

			// A missing or malformed android.latestBuild leaves this equal to the installed
			// version, which counts as no update.
			newVersion = curVersion;

			try {
				newVersion = updates.getJSONObject("android").getInt("latestBuild");
			} catch (Exception e) {
				Log.w(TAG, "Cannot parse the update code: " + e.getLocalizedMessage());
			}
		}

		boolean updateExists = false;
		// The comparison is strict. Installed 41 with latest 42 calls onUpdate, while 42 with 42
		// calls onNoUpdate.
		if (newVersion > curVersion) {
			updateExists = true;
		}

		if (updateExists) {
			onUpdate();
		} else {
			onNoUpdate();
		}
	}

	protected abstract void onUpdate();

	protected abstract void onNoUpdate();
}
