/*
 * Shows the detail screen for one item taken from the parent ItemTabActivity. onCreate reads the
 * item once and sets up the header image, audio player, video button, date, address, contact
 * buttons, extra info, HTML description and website link, hiding views whose data is missing.
 * Buttons that open another screen first call stopAudio, which stops the player and reloads the
 * audio through AudioLoader. Text-to-speech is created in onCreate or onStart and released in
 * onStop, and onInit shows the speak button only after the engine accepts the app language.
 * onStart reports the screen to the trackers and to the Facebook logger that onCreate creates
 * last.
 */
package com.fenlara.lib.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.fenlara.lib.ItemTabActivity;
import com.fenlara.lib.M2aApp;
import com.fenlara.lib.MainActivity;
import com.fenlara.lib.R;
import com.fenlara.lib.addons.trackers.M2ATrackersBusiness;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.data.Category;
import com.fenlara.lib.data.Item;
import com.fenlara.lib.data.Media;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.util.AssetHelper;
import com.fenlara.lib.util.ImageHelper;
import com.fenlara.lib.util.StringHelper;
import com.fenlara.lib.widget.AudioPlayer;
import com.fenlara.lib.widget.ItemDistance;
import com.fenlara.m2acore.addons.M2AddonsConstants;

import java.io.File;
import java.io.Serializable;
import java.util.List;
import java.util.Locale;

/**
 * Runs inside ItemTabActivity, whose own parent is MainActivity; click handlers cast getParent()
 * and getParent().getParent() to those types, so any other host throws ClassCastException. It also
 * receives TTS engine readiness through onInit.
 */
public class ItemInfoActivity extends Activity implements TextToSpeech.OnInitListener {
	/**
	 * Set in onCreate from item.naudios; stopAudio reads it to decide whether to queue another
	 * AudioLoader.
	 */
	private boolean hasAudio;
	/**
	 * Key used by startVideo and AudioLoader to query the item's media.
	 */
	private String itemKey;
	private AudioPlayer player;
	/**
	 * Null when TTS is disabled, stopped, failed or has no language support; every use checks for
	 * null first.
	 */
	private TextToSpeech myTTS;
	/**
	 * Kept so onStart and onInit, which run after onCreate, can reach the same item.
	 */
	private Item myItem;
	
	private final String TAG = "ItemInfo";
	private AssetHelper assetHelper;
	/**
	 * Created at the end of onCreate; onStart logs to it, which works because onStart always
	 * follows onCreate.
	 */
	private AppEventsLogger logger;

	
	/*
	 * Tracked events.
	 */
	private static final String PHONETO = "phoneto";	

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.item_info);
		
		assetHelper = AssetHelper.getInstance(this);
	
		// The item comes from the parent tab activity, and the anonymous listeners below capture
		// this local rather than the field.
		Item item = ((ItemTabActivity) getParent()).getItem();
		myItem = item;
		itemKey = item.key;
		// The header has three layouts: a wide cover photo when there are images and a full icon,
		// a square icon header for POIs, events or items with contacts, or no header at all. With
		// images but no full icon, none of these branches runs and the header keeps its layout
		// defaults.
		if (item.nimages > 0) {
			if (item.iconFull != null) {
				// Resize main container to be 1/2 screen width (horizontal
				// photo)
				RelativeLayout topContainer = (RelativeLayout) findViewById(R.id.top_container);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topContainer.getLayoutParams();
				Display display = getWindowManager().getDefaultDisplay();
				int screenWidth = display.getWidth();
				// Height is half the screen width, a 2:1 box; for example, a 1080 px wide screen
				// gives a 540 px tall header.
				params.height = (int) ((float) screenWidth / 2.0f);
				topContainer.setLayoutParams(params);

				// Hide square icon thumb
				findViewById(R.id.icon_thumb).setVisibility(View.INVISIBLE);

				DataAdapter ds = DataAdapter.getInstance(this);
				// The database must return at least one image for this key whenever nimages is
				// positive, because get(0) is called on the result.
				List<Media> images = ds.getMedia(item.key, Media.TYPE_IMAGE);
				ImageView thumb = (ImageView) findViewById(R.id.thumb);

				int previewImageIndex = 0;
				// The bitmap is fetched off the UI thread, and the setter hands the drawable to
				// ImageHelper for cropping instead of setting it as is.
				assetHelper.fetchBitmapOnThread(this, images.get(previewImageIndex).url, thumb,
				            new AssetHelper.ImageSetter() {
			                    @Override
			                    public void setImage(ImageView thumb, Drawable i) {
			                        ImageHelper.transformImageToCropBottom(thumb, i);
			                    }
				            });

				// The overlay is hidden only for stories that have neither an email nor a
				// telephone.
				if (item.isStory() && !item.hasEmail() && !item.hasTelephone()) {
					findViewById(R.id.thumb_overlay).setVisibility(View.INVISIBLE);
				}
				// Add link to full view screen
				thumb.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						stopAudio();
						// One image opens ImageDetailActivity with the item passed as a
						// Serializable extra, so Item must implement Serializable. Two or more
						// images open the grid in MainActivity.
						if (item.nimages == 1) {
							Intent intent = new Intent(ItemInfoActivity.this,ImageDetailActivity.class);
							intent.putExtra("com.fenlara.extra.galleryitem", (Serializable) item);
							startActivity(intent);
						} else if (item.nimages > 1) {
							MainActivity main = ((MainActivity) getParent().getParent());
							main.showImageGrid(item);
						}
					}
				});
			}
		} else if (item.iconSquare != null
				&& (item.isPoi() || item.isEvent() || item.hasEmail() || item.hasTelephone()) ){
			// Resize main container to head size and hide partial overlay
			RelativeLayout topContainer = (RelativeLayout) findViewById(R.id.top_container);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topContainer.getLayoutParams();
			// WRAP_CONTENT lets the header shrink to fit the square icon and the text lines.
			params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			topContainer.setLayoutParams(params);
			findViewById(R.id.thumb_overlay).setVisibility(View.INVISIBLE);

			// Display square icon
			ImageView thumb = (ImageView) findViewById(R.id.icon_thumb);
			assetHelper.fetchBitmapOnThread(this, (item.iconSquare), thumb, null);
			
			// Change text color for the header
			int txtColor = R.drawable.config_color_iteminfo_font;
			// In this branch nimages is always zero, so only nvideos matters: with a video, the
			// header is later painted black, and white text stays readable on it.
			if (item.nvideos > 0 && item.nimages == 0){
				txtColor = android.R.color.white;
			}
			((ItemDistance)  findViewById(R.id.distance)).setTextColor(getResources().getColor(txtColor));
			((TextView)  findViewById(R.id.address)).setTextColor(getResources().getColor(txtColor));
			((TextView)  findViewById(R.id.event)).setTextColor(getResources().getColor(txtColor));
		} else {
			// No cover image: completely hide header banner
			findViewById(R.id.top_container).setVisibility(View.GONE);
		}

		// Setup audio player
		player = (AudioPlayer) findViewById(R.id.player);
 
		// The container is shown at once, while the audio URL and caption arrive later through
		// onPostExecute.
		if (item.naudios > 0) {
			hasAudio = true;
			// Retrieve audio url and caption asynchronously :
			new AudioLoader().execute(); 

			findViewById(R.id.player_container).setVisibility(View.VISIBLE);
		} else {
			hasAudio = false;
			findViewById(R.id.player_container).setVisibility(View.GONE);
		}
		
		
		// Checks if TTS should be enabled from res/values/bools.xml
		if (getResources().getBoolean(R.bool.config_enable_tts)){         
		    // Setup TTS
		    myTTS = new TextToSpeech(getApplicationContext(), this);
		}
		
        // Show or hide video button and black video container.
        ImageView videoIcon = (ImageView) findViewById(R.id.video_icon);
        RelativeLayout topContainer = (RelativeLayout) findViewById(R.id.top_container);
        
        // Runs after the header branches, so a video makes the header visible again even if it was
        // set to GONE above, and paints it black.
        if (item.nvideos > 0) {
            topContainer.setVisibility(View.VISIBLE);
            topContainer.setBackgroundColor(Color.BLACK);
            videoIcon.setVisibility(View.VISIBLE);
            videoIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startVideo();
                }
            });
        } else {
            videoIcon.setVisibility(View.GONE);
            topContainer.setBackgroundColor(Color.TRANSPARENT);
        }
		

		// Display date information if available
		TextView event = ((TextView) findViewById(R.id.event));
		// endDate may be null; it is passed to StringHelper unchanged.
		if (item.startDate != null) { 
			String dateString = StringHelper.eventToString(item.startDate, item.endDate);
			event.setText(dateString);
		} else {
			event.setVisibility(View.GONE);
		}

		// Set address + distance views
		TextView address = ((TextView) findViewById(R.id.address));
		ItemDistance distance = (ItemDistance) findViewById(R.id.distance);
		ImageView map = (ImageView) findViewById(R.id.map);
		ImageView drive = (ImageView) findViewById(R.id.drive);
		// Only POIs show the address, distance, map and drive views; any other item hides all
		// four.
		if (item.isPoi()) {

			address.setText(item.getAddress());
			distance.setItem(item); // this will compute/set distance
			//
			// Detail view buttons actions
			//
			map.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					stopAudio();

					MainActivity main = ((MainActivity) getParent().getParent());
					BaseItemList list = new BaseItemList();
					// The map screen takes a list, so the single item is wrapped in a one-entry
					// BaseItemList.
					list.add(item);
					main.showMap(list, null);

				}
			});

			drive.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					stopAudio();

					// Builds a navigation URI from the coordinates; latitude 48.85 and longitude
					// 2.35 give "google.navigation:q=48.85,2.35". If no app handles it, a toast is
					// shown instead of crashing.
					String intent_uri = "google.navigation:q="+item.latitude+","+item.longitude;
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(intent_uri));
					try{
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(ItemInfoActivity.this,
								R.string.service_unavailable,
								Toast.LENGTH_LONG).show();
					}
				}
			});

		} else {
			address.setVisibility(View.GONE);
			
			distance.setVisibility(View.GONE);
			map.setVisibility(View.GONE);
			drive.setVisibility(View.GONE);
		}

		ImageView email = (ImageView) findViewById(R.id.email);
		// A null or empty address hides the button. ACTION_SEND receives the address as a
		// one-entry recipient array.
		if (item.email != null && item.email.length() > 0) {
			email.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					stopAudio();

					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.putExtra(Intent.EXTRA_EMAIL, new String[] { item.email });
					intent.setType("plain/text");

					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(ItemInfoActivity.this,
								R.string.service_unavailable,
							    Toast.LENGTH_LONG).show();
					}
				}
			});
		} else {
			email.setVisibility(View.GONE);
		}

		ImageView tel = (ImageView) findViewById(R.id.tel);
		if (item.telephone != null && item.telephone.length() > 0) {
			tel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					stopAudio();

					Intent intent = new Intent(Intent.ACTION_DIAL,
							Uri.parse("tel:" + item.telephone));
					// The call is tracked before the dialer starts, so it is logged even when no
					// dialer app is found.
					M2ATrackersBusiness trackers = new M2ATrackersBusiness();
					trackers.trackEventWithAllTrackers(item.categoryTitle, item.title, PHONETO, null, null);
					
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(ItemInfoActivity.this,
								R.string.service_unavailable,
								Toast.LENGTH_LONG).show();
					}
				}
			});
		} else {
			tel.setVisibility(View.GONE);
		}

		ImageView slideshow = (ImageView) findViewById(R.id.slideshow);
		// The grid button needs two or more images; a single image is reached by tapping the
		// thumb.
		if (item.nimages > 1) {
			slideshow.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					stopAudio();

					MainActivity main = ((MainActivity) getParent().getParent());
					main.showImageGrid(item);
				}
			});
		} else {
			slideshow.setVisibility(View.GONE);
		}

		//
		// Other info (time, price, more)
		//
		LinearLayout time_container = (LinearLayout) findViewById(R.id.timeContainer);
		if (item.hours != null && item.hours.length() > 0) {
			TextView time_txt = (TextView) findViewById(R.id.time_txt);
			time_txt.setText(item.hours);
		} else {
			time_container.setVisibility(View.GONE);
		}

		LinearLayout price_container = (LinearLayout) findViewById(R.id.price_container);
		if (item.price != null && item.price.length() > 0) {
			TextView price_txt = (TextView) findViewById(R.id.price_txt);
			price_txt.setText(item.price);
		} else {
			price_container.setVisibility(View.GONE);
		}

		LinearLayout more_container = (LinearLayout) findViewById(R.id.more_container);
		if (item.more != null && item.more.length() > 0) {
			TextView more_txt = (TextView) findViewById(R.id.more_txt);
			more_txt.setText(item.more);
		} else {
			more_container.setVisibility(View.GONE);
		}

		//
		// Main content
		//

		WebView content = (WebView) findViewById(R.id.content);
		if (item.description != null && item.description.length() > 0) {

			// JavaScript is enabled, and the description is wrapped between the HTML header and
			// footer strings from resources before loading with an empty base URL.
			content.getSettings().setJavaScriptEnabled(true);
			content.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			String mime = "text/html";
			String encoding = "utf-8";

			String htmldata = getResources().getString(R.string.config_content_html_header)
							+ item.description
							+ getResources().getString(R.string.config_content_html_footer);

			content.loadDataWithBaseURL("", htmldata, mime, encoding, "");
		} else {
			// Completely hide content view
			content.setVisibility(View.GONE);
		}

		// Website url
		LinearLayout website_container = (LinearLayout) findViewById(R.id.website_container);
		if (item.url != null && item.url.length() > 0) {
			String cleanup = item.url.replaceFirst(";.*", ""); // Strip everything after the first ';'
			String website = item.url.replaceFirst(".*://", "").replaceFirst("www.", "");
			final String finalUrl;
			if (cleanup.startsWith("http://") || cleanup.startsWith("https://")){
				finalUrl=cleanup;
			} else {
				finalUrl = "http://" + cleanup;
			}
			
			TextView website_txt = (TextView) findViewById(R.id.website_txt);
			website_txt.setText(website);
			
			website_container.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					stopAudio();
					
					Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(finalUrl));
					ItemInfoActivity.this.startActivity(browserIntent);
				}
			});
		} else {
			website_container.setVisibility(View.GONE);
		}


		// Facebook url
		LinearLayout facebook_container = (LinearLayout) findViewById(R.id.facebook_container);
		// The Facebook and Twitter rows are hidden whatever the item holds.
		facebook_container.setVisibility(View.GONE);

		// Twitter url
		LinearLayout twitter_container = (LinearLayout) findViewById(R.id.twitter_container);
		twitter_container.setVisibility(View.GONE); // Hidden


		logger = AppEventsLogger.newLogger(this);
	}

	/**
	 * Stops playback, then each call starts a new AudioLoader that loads the first audio track
	 * into the player again.
	 */
	private void stopAudio() {
		if (player != null)
			player.stop();
		if (hasAudio) { // Update audio intent:
			new AudioLoader().execute();
		}
	}

	@Override
	public void onPause() { 
		super.onPause();
		AppEventsLogger.deactivateApp(this, getString(R.string.facebook_app_id));		
		// The player is stopped only when MainActivity's static isAudioStopped flag is set;
		// otherwise it is left running while the screen is paused.
		if (player != null && MainActivity.isAudioStopped) player.stop();
	}

	@Override
	public void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(this, getString(R.string.facebook_app_id));
	}

	@Override
	public void onDestroy() {
		// The player is stopped before super.onDestroy, whatever the MainActivity flag says.
		if (player != null)
			player.stop();
		
		super.onDestroy();
	}

	private void startVideo() {
		DataAdapter ds = DataAdapter.getInstance(this);
		List<Media> videos = ds.getMedia(itemKey, Media.TYPE_VIDEO);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Only the first video returned is opened, so the list must not be empty when nvideos is
		// positive.
		Media video = videos.get(0); // get first video
		Uri uri = Uri.parse(video.url);
		intent.setData(uri);
		startActivity(intent);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Recreates the engine that onStop shut down, so onInit runs again and sets up the speak
		// button again.
		if (myTTS == null && getResources().getBoolean(R.bool.config_enable_tts)) {
			myTTS = new TextToSpeech(getApplicationContext(), this); // shut down at stop
		}
		
		M2ATrackersBusiness tracker = new M2ATrackersBusiness();
		// The screen name is "[Item] " followed by the title and the key in parentheses.
		tracker.trackScreenWithAllTrackers(String.format("[Item] %s (%s)", myItem.title, itemKey));
		
		DataAdapter dataAdapter = DataAdapter.getInstance(this);
		// The category is looked up by the item's parent key, and its title goes into the Facebook
		// event, so the lookup must find one.
		Category itemCat = dataAdapter.getCategory(myItem.parent);

		// Facebook logging
		Bundle params = new Bundle();
		params.putString("FBAppEventParameterNameCategory", itemCat.title);
		params.putString("FBAppEventParameterNameItem", myItem.title);
		logger.logEvent("FBAppEventOpenPoi", params);

		// Adjust logging
		if(!getString(R.string.adjust_event_poi).isEmpty()){
			tracker.trackEvent(getString(R.string.adjust_event_poi), null, null, null, 
					                    null, M2AddonsConstants.TRACKER_NAMES.adjust);	
		}
		
 	}

	@Override
	public void onStop() {
		super.onStop();
		// Don't forget to shutdown!
		if (myTTS != null) {
			// After stop and shutdown, the field is set to null so click handlers and onInit skip
			// the released engine and onStart creates a new one.
			myTTS.stop();
			myTTS.shutdown();
			myTTS = null;
		}
	}

	@Override
	public boolean onSearchRequested() {
		// Search is handled by the parent activity.
		return getParent().onSearchRequested();
	}
	
	/* ================================================================================= */
	/* AUTO AUDIO FEEDBACK */
	
	@Override
	public void onInit(int status) {
		// Called to signal the completion of the TextToSpeech engine
		// initialization
		if (myTTS == null) return; // the screen stopped before the engine was ready
		// Called once the engine finishes starting, possibly after onStop has cleared myTTS, which
		// the check above guards against.
		if (status == TextToSpeech.SUCCESS) {

			// The speech locale is built from the language code that M2aApp reports.
			Locale current = new Locale(
					((M2aApp) getApplication()).getLanguage());

			int result = myTTS.setLanguage(current);

			// Missing data or an unsupported language releases the engine, and the speak button
			// listener is never installed.
			if (result == TextToSpeech.LANG_MISSING_DATA
					|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
				Log.e(TAG, "This Language is not supported");
				myTTS.shutdown();
				myTTS = null;
			} else {
				// The TTS engine has been successfully initialized
				final String text = myItem.description != null ? Html.fromHtml(myItem.description).toString() : "";
				
				View speak = findViewById(R.id.speak_container);
				speak.setVisibility(View.VISIBLE);
				speak.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each tap toggles playback: it stops speech that is in progress, or else
						// starts the text with QUEUE_FLUSH, which drops anything still queued.
						if (myTTS != null && 
							myItem.description != null 
							&& myItem.description.length() > 0) {
							if (myTTS.isSpeaking())
								myTTS.stop();
							else
								myTTS.speak(text, TextToSpeech.QUEUE_FLUSH, null);
						}
					}
				});
			}
		} else {
			// The reference is cleared so that later taps and onStop skip the engine.
			Log.e(TAG, "Initilization Failed!");
			myTTS = null;
		}
	}
	

	
	/* ================================================================================= */
	/* AUDIO PLAYER */
	
	
	private class AudioLoader extends AsyncTask<String, Void, Media> {

		@Override
		protected void onPostExecute(Media audio) {
			// Prefers the cached local file when it exists and is readable, and otherwise streams
			// from the URL; a null result shows "Error" in the player.
			if (audio != null) {
				File cachedAudioFile = assetHelper.getAudioFileFromUrl(audio.url);
				if (cachedAudioFile != null && cachedAudioFile.exists() && cachedAudioFile.canRead()) {
					player.load(cachedAudioFile.getAbsolutePath(), audio.caption);
				} else {
					player.load(audio.url, audio.caption);
				}
			} else {
				player.setTextStatus("Error");
			}
		}

		@Override
		protected Media doInBackground(String... params) {
			// Runs the database query off the UI thread and returns the first audio media, or null
			// when the list is null or empty; params is unused because execute() is called without
			// arguments.
			DataAdapter ds = DataAdapter.getInstance(ItemInfoActivity.this);
			List<Media> audios = ds.getMedia(itemKey, Media.TYPE_AUDIO);
			if (audios != null && audios.size() > 0) {	
				return audios.get(0);
			} else {
				return null;
			}
		}
	}
}
