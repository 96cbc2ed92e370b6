/*
 * Builds the app's home list screen on top of GenericListActivity, setting its inherited nav bar,
 * key and sort from the launching intent's extras before it starts background loads of the list
 * and itineraries for that key. An optional JSON options extra can hide the nav bar, add a banner
 * header that opens a link tagged with campaign query parameters, and show an info button whose
 * dialog is shared with the grid home screen. A messages button shows a "newMessages" flag from
 * shared preferences and is refreshed after each background message check and on every resume.
 */
package com.fenlara.lib.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.fenlara.lib.MainActivity;
import com.fenlara.lib.R;
import com.fenlara.lib.data.ConfigManager;
import com.fenlara.lib.util.Log;
import com.fenlara.lib.util.MessagesCheckTask;
import com.fenlara.lib.widget.GenericListActivity;
import com.fenlara.m2acore.helpers.M2AAlertDialogHelper;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends GenericListActivity {

	public static final String EXTRA_TYPE = "com.fenlara.extra.type";
	public static final String EXTRA_TITLE = "com.fenlara.extra.title";
	public static final String EXTRA_KEY = "com.fenlara.extra.key";
	private static final String TAG = "Home";

	private SharedPreferences pref;
	private boolean clearstack = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		final Bundle extras = intent.getExtras();

		MainActivity.isAudioStopped = false;
		// Must be opened before setupMessages below, since updateMessagesIcon reads from it.
		pref = this.getSharedPreferences("messagePreferences", Context.MODE_PRIVATE);

		setTitle(getString(R.string.app_name));
		listType = 0;

		if (extras != null) {
			// A list type replaces the default of zero and skips the messages button setup, so
			// only an untyped launch with extras gets it.
			if (extras.containsKey(EXTRA_TYPE)) {
				listType = extras.getInt(EXTRA_TYPE);
			} else {
				setupMessages();
			}

			if (extras.containsKey(EXTRA_TITLE)) {
				setTitle(extras.getString(EXTRA_TITLE));
			}
			if (extras.containsKey(EXTRA_KEY)) {
				key = extras.getString(EXTRA_KEY);
			}
			if (extras.containsKey("com.fenlara.extra.clearstack")) {
				clearstack = extras.getBoolean("com.fenlara.extra.clearstack");
			}

			if (extras.containsKey("com.fenlara.extra.options")) {
				try {
					final JSONObject options = new JSONObject(extras.getString("com.fenlara.extra.options"));
					Log.d(TAG, "Got options: " + options.toString(2));

					// The options' ref replaces any key from EXTRA_KEY, and optString yields an
					// empty string when ref is absent.
					key = options.optString("ref");
					String styleId = options.optString("styleId");

					if (styleId.equals(getResources().getString(R.string.layout_hiddennavbar_style_id))) {
						topBar.setVisibility(View.GONE);
					}

					// A malformed showBanner object throws JSONException into the catch below,
					// which also skips the showInfo handling after it.
					View banner = getBanner(options);
					if(banner != null) {
						getListView().addHeaderView(banner);
					}

					// Only the text "true", in any letter case, shows the info button; a missing
					// value defaults to "false".
					if(options.optString("showInfo", "false").equalsIgnoreCase("true")) {
						topBar.setRightDrawableResource(R.drawable.btn_info);
						topBar.setRightBtnAction(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								onInfoBtnClick(HomeActivity.this);
							}
						});
						topBar.showRightBtn();
					} else {
						topBar.hideRightBtn();
					}
				} catch (JSONException e) {
					Log.e(TAG, "Error parsing tabs config.json: " + e.getMessage());
				}
			}
		}
		
		// The sort is looked up for the final key, so this must follow all extras and options;
		// both tasks use the thread pool so they load in parallel.
		sort = ConfigManager.getInstance().getSort(key);
		DbListTask dbListTask = new DbListTask();
		dbListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, key, sort);
		
		DbItineraryTask dbItneraryTask = new DbItineraryTask();
		dbItneraryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, key);
	}

	private View getBanner(JSONObject options) throws JSONException {
		View banner = null;
		boolean showBanner = false;
		String url = null;

		if (options.optJSONObject("showBanner") != null) {
			showBanner = options.getJSONObject("showBanner").getString("@text").equals("true");
			url = options.getJSONObject("showBanner").getString("@url");
		} else if (options.optString("showBanner", null) != null) {
			showBanner = options.getString("showBanner").equals("true");
		}

		if (showBanner) {
			banner = getLayoutInflater().inflate(R.layout.home_banner, null);
			if (url != null) {
				final Uri uri = createAnalyticsUri(url, "banner");
				banner.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(Intent.ACTION_VIEW, uri));
					}					
				});
			}
		}

		return banner;
	}

	@Override
	public void onResume() {
		super.onResume();
		updateMessagesIcon();
		checkForMessages();
	}

	@Override
	public void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	public void onBackPressed() {
		// Back goes to the hosting parent activity; with no parent nothing happens, because super
		// is not called.
		if(this.getParent() != null)
			this.getParent().onBackPressed();
	}

	/**
	 * Static so other screens can show the same dialog; the HTML author text comes first and the
	 * credits string follows it.
	 */
	public static void onInfoBtnClick(Context context) {
		final Spanned credits = new SpannableString(context.getString(R.string.config_credits_light));
		final CharSequence body_text = TextUtils.concat(Html.fromHtml(context.getString(R.string.info_about_author)), credits);

		AlertDialog.Builder dialogBuilder = M2AAlertDialogHelper.getBuilder(context);
		dialogBuilder.setView(R.layout.info_dialog).setMessage(body_text).create().show();
	}

	/**
	 * If the string is not a valid URL or URI, the error is logged and the plain parse of the
	 * original string is returned.
	 */
	private Uri createAnalyticsUri(String urlString, String term) {
		Uri uri = Uri.parse(urlString);

		try {
			URL url = new URL(urlString);
			URI uriHelper = new URI(url.getProtocol(), 
					url.getUserInfo(), 
					url.getHost(), 
					url.getPort(), 
					url.getPath(), 
					getAnalyticsQuery(url.getQuery(), term),
					url.getRef());

			uri = Uri.parse(uriHelper.toString());
		} catch (Exception e) {
			Log.e(TAG, "Error creating analytics URL: " + e.getMessage());
		}
		return uri;
	}

	/**
	 * For query "a=1" and term "banner" this gives
	 * "a=1&utm_source=mobile&utm_medium=android&utm_campaign=native+app&utm_term=banner&utm_content="
	 * plus the encoded guide title.
	 */
	private String getAnalyticsQuery(String query, String term) {
		StringBuilder analyticsQuery = new StringBuilder(256);
		if (query != null) {
			analyticsQuery.append(query);
			analyticsQuery.append("&");
		}
		analyticsQuery
		.append("utm_source=mobile&utm_medium=android&utm_campaign=native+app");
		try {
			analyticsQuery.append("&utm_term=");
			analyticsQuery.append(URLEncoder.encode(term, "UTF-8"));
			analyticsQuery.append("&utm_content=");
			analyticsQuery.append(URLEncoder.encode(getResources().getString(R.string.guide_title), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// do nothing, remaining params are skipped
		}
		return analyticsQuery.toString();
	}

	/**
	 * An empty messages_url hides the button; otherwise it opens MessagesActivity, shows the
	 * stored flag and starts a check.
	 */
	private void setupMessages() {
		String messagesUri = getString(R.string.messages_url);
		if (!messagesUri.isEmpty()) {
			topBar.setRightAltBtnAction(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(HomeActivity.this, MessagesActivity.class);
					startActivity(i);
				}
			});
			updateMessagesIcon();
			topBar.showRightAltBtn();
			checkForMessages();
		} else {
			topBar.hideRightAltBtn();
		}
	}
		
	/**
	 * Runs on every resume even when the button is hidden; the listener refreshes the icon once
	 * the check reports back.
	 */
	private void checkForMessages() {
		String messagesUri = getResources().getString(R.string.messages_url);
		MessagesCheckTask messagesCheckTask = new MessagesCheckTask(this, new MessagesCheckTask.MessageListener() {
			@Override
			public void onMessagesChecked() {
				updateMessagesIcon();
			}
		});
		messagesCheckTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, messagesUri);
	}

	private void updateMessagesIcon() {
		boolean newMessages = pref.getBoolean("newMessages", false);
		if(newMessages){
			topBar.setRightAltDrawableResource(R.drawable.btn_message_new);
		} else {
			topBar.setRightAltDrawableResource(R.drawable.btn_message);
		}
	}

}
