/*
 * Shows the detail screen for one item taken from the parent tab activity: images, video, event
 * dates, audio, HTML description, hours, price, contact buttons, and an overlay for favourites,
 * booking or calling, and the map. onCreate builds each section from the item's fields, hides
 * views whose data is missing, and wires click listeners that stop audio before handing off to the
 * dialer, mail, browser, navigation or the grandparent MainActivity. Audio is fetched by an
 * AsyncTask and reloaded after each stop. Text-to-speech is created when configured, shut down in
 * onStop and recreated in onStart. onStart reports the screen to the trackers and the app events
 * logger, which onCreate must have created first.
 */
package com.fenlara.lib.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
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
import com.fenlara.lib.util.StringHelper;
import com.fenlara.lib.widget.AudioPlayer;
import com.fenlara.lib.widget.AvailableView;
import com.fenlara.lib.widget.ItemDistance;
import com.fenlara.m2acore.addons.M2AddonsConstants;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.helpers.M2APreferenceHelper;

import java.io.File;
import java.io.Serializable;
import java.util.List;
import java.util.Locale;

/**
 * Implements OnInitListener so the text-to-speech engine reports readiness through onInit.
 */
public class ItemInfoNewActivity extends Activity implements OnInitListener{		

	/**
	 * Log tag used for the text-to-speech errors.
	 */
	private final String TAG = "ItemInfo";
	/**
	 * Action name sent to all trackers when the book-now overlay button is pressed.
	 */
	private static final String BOOKNOW = "booknow";
	/**
	 * Action name sent to all trackers when either phone button is pressed.
	 */
	private static final String PHONETO = "phoneto";
	
	/**
	 * Null whenever text-to-speech is disabled, failed, unsupported for the language, or stopped;
	 * every use checks for null.
	 */
	private TextToSpeech myTTS; 

	/**
	 * Key of the displayed item, used to query its video and audio media.
	 */
	private String itemKey;
	private Item myItem;
	private AssetHelper assetHelper;
	private AudioPlayer player;
	/**
	 * Set in onCreate from item.naudios; stopAudio reloads the player only when it is true.
	 */
	private boolean hasAudio;
	/**
	 * Created at the very end of onCreate, so it is ready for the book-now click and for onStart.
	 */
	private AppEventsLogger logger;
	/**
	 * Parent category of the item; its title is sent with the app events.
	 */
	private Category categoryItem;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_info_new);
		
		
		assetHelper = AssetHelper.getInstance(this);	
				
		// The item comes from the enclosing ItemTabActivity, so this screen only works embedded in
		// that parent.
		final Item item = ((ItemTabActivity) getParent()).getItem();		
		myItem = item;
		itemKey = item.key;

		// Without favourites, an item with a phone, booking link or map position keeps the overlay
		// but loses the favourite button; any other item hides the whole overlay.
		if (!AssetHelper.hasFavourites(this)){
			if(item.hasTelephone() || item.hasBookingLink() || item.isPoi())
				findViewById(R.id.fav_container).setVisibility(View.GONE);
			else
				findViewById(R.id.gate_overlay).setVisibility(View.GONE);
		}
		
		final DataAdapter dataAdapter = DataAdapter.getInstance(this);
		categoryItem = dataAdapter.getCategory(myItem.parent);
		
		manageAvailabilityView(myItem);
		
		final RelativeLayout topContainer = (RelativeLayout) findViewById(R.id.top_container);
		ImageView thumb = (ImageView) findViewById(R.id.thumb);
		// The image only shows when the item has images and iconFull is set; with images but no
		// iconFull, the thumb stays at its layout defaults.
		if (item.nimages > 0){
			if (item.iconFull != null){
				RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) topContainer.getLayoutParams();
				// Set the height of the top_container in order to fit the image dimensions 
				int displayWidth = getWindowManager().getDefaultDisplay().getWidth();
				// The container is made square: width 1080 gives height 1080.
				rlp.height = displayWidth; 
				topContainer.setLayoutParams(rlp);
				int oneBound = displayWidth;
				findViewById(R.id.dummy_image).setVisibility(View.GONE);
				List<Media> list = DataAdapter.getInstance(this).getMedia(item.key, Media.TYPE_IMAGE);
				// Only the first image medium is previewed; the list is assumed non-empty because
				// nimages is positive.
				previewLoader(assetHelper, this, list.get(0).url, thumb, oneBound);


				// Add a click listener
				thumb.setOnClickListener(new OnClickListener(){
					public void onClick(View v) {
						stopAudio();
						
						// One image opens the single-image screen with the item passed as a
						// Serializable extra; more than one goes to the image grid of the
						// grandparent MainActivity.
						if (item.nimages == 1){
							Intent i = new Intent(ItemInfoNewActivity.this, ImageDetailActivity.class);						
							i.putExtra("com.fenlara.extra.galleryitem", (Serializable) item);
							startActivity(i);
						}
						else if (item.nimages > 1){
							MainActivity main = (MainActivity) getParent().getParent();
							main.showImageGrid(item);
						}
					}				
				});
				
			}
			
		}
		else {
			// With no images, the title is restyled black on white and the image buttons row is
			// hidden.
			if (thumb != null) thumb.setVisibility(View.GONE);
			findViewById(R.id.title_container).setBackgroundColor(android.graphics.Color.WHITE);
			((TextView) findViewById(R.id.title)).setTextColor(android.graphics.Color.BLACK);
			findViewById(R.id.button_container).setVisibility(View.GONE);
		}
	
		/**
		 * Display the video layer if there is some video to be displayed
		 */
		ImageView videoIcon = (ImageView) findViewById(R.id.video_icon);		
		final RelativeLayout rl = (RelativeLayout) findViewById(R.id.top_container);
		if (item.nvideos > 0){
			// With video but no image the container was not sized above, so it is made square here
			// to hold the video icon.
			if(item.nimages==0){
				RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) rl.getLayoutParams();
				rlp.height = getWindowManager().getDefaultDisplay().getWidth();
				rl.setLayoutParams(rlp); 
			}
			rl.setVisibility(View.VISIBLE);
		    rl.setBackgroundColor(android.graphics.Color.BLACK);
			videoIcon.setVisibility(View.VISIBLE);
			// Add a click Listener
			videoIcon.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					startVideo();				
				}				
			});			
		}
		else {
		    videoIcon.setVisibility(View.GONE);
		    rl.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		}


		ImageView slideshowButton = (ImageView) findViewById(R.id.slideshow);
		// The slideshow button is only useful with two or more images, so it is hidden otherwise.
		if (item.nimages > 1){
			slideshowButton.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					stopAudio();
					MainActivity main = (MainActivity) getParent().getParent();
					main.showImageGrid(item);
				}				
			});
		}
		else {
			slideshowButton.setVisibility(View.GONE);
		}
		
		LinearLayout eventBar = (LinearLayout) findViewById(R.id.event_container);
		if (item.isEvent()){
			TextView event = (TextView) findViewById(R.id.event);
			
			// With no start date the event bar stays visible with whatever text the layout holds.
			if (item.startDate != null) {			 
				event.setText(StringHelper.eventToString(item.startDate, item.endDate));
			}		
		}
		else {
			eventBar.setVisibility(View.GONE);
		}

		
		manageTitleBar(item);
				
		player = (AudioPlayer) findViewById(R.id.player);
		if (item.naudios > 0) {
			hasAudio = true;
			// The first audio medium is queried off the UI thread and loaded into the player when
			// ready.
			new AudioLoader().execute();
			findViewById(R.id.player_container).setVisibility(View.VISIBLE);
		}
		else {
			hasAudio = false;
			findViewById(R.id.player_container).setVisibility(View.GONE);
		}

		/**
		 * Enable Text to Speech button if it's wanted
		 * 
		 */
		if (getResources().getBoolean(R.bool.config_enable_tts)) {
			myTTS = new TextToSpeech(getApplicationContext(), this);
		}
		
		if (item.isPoi()) {
			TextView address = (TextView) findViewById(R.id.address);
			address.setText(item.getAddress());
		}
		else findViewById(R.id.address).setVisibility(View.GONE);
		
		WebView content = (WebView) findViewById(R.id.content);
		// The description is wrapped in configured HTML header and footer strings and loaded with
		// JavaScript enabled and no base URL.
		if (item.description != null && item.description.length() > 0){
			WebSettings wSettings=content.getSettings();
			wSettings.setJavaScriptEnabled(true);
			content.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
			content.setVisibility(View.VISIBLE);
			
			String htmldata = 
				getResources().getString(R.string.config_content_html_header) +
				item.description.trim() + getResources().getString(R.string.config_content_html_footer);
			
			content.loadDataWithBaseURL(null, htmldata, "text/html", "UTF-8", null);
		}
		else content.setVisibility(View.GONE);

		LinearLayout timeContainer = (LinearLayout) findViewById(R.id.time_container);
		if (item.hours != null && item.hours.length() > 0){
			TextView time = (TextView) findViewById(R.id.time_txt);
			time.setText(item.hours);
		}
		else {
			timeContainer.setVisibility(View.GONE);
		}
		
		LinearLayout priceContainer = (LinearLayout) findViewById(R.id.price_container);
		if (item.price != null && item.price.length() > 0){
			TextView price = (TextView) findViewById(R.id.price_txt);
			price.setText(item.price);
		}
		else {
			priceContainer.setVisibility(View.GONE);
		}

		LinearLayout moreContainer = (LinearLayout) findViewById(R.id.more_container);
		if (item.more != null && item.more.length() > 0){
			TextView more = (TextView) findViewById(R.id.more_txt);
			more.setText(item.more);
		}
		else {
			moreContainer.setVisibility(View.GONE);
		}
				
		/**
		 * phone
		 */
		ImageView telephoneButton = (ImageView) findViewById(R.id.telephone_icon);
		M2aApp.getInstance();
		if (item.hasTelephone()){
			telephoneButton.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					stopAudio();

		            // ACTION_DIAL only fills in the number; the user still confirms the call.
		            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + item.telephone));

		            // log event for "Phone to"
		            M2ATrackersBusiness m2ATrackersBusiness = new M2ATrackersBusiness();
					// The category title is bracketed, so category "Hotels" is sent as "[Hotels]".
					m2ATrackersBusiness.trackEventWithAllTrackers(String.format("[%s]", item.categoryTitle), item.title, PHONETO, null, null);
		            
					// Devices without a dialer throw ActivityNotFoundException; a toast is shown
					// instead of crashing.
					try {							
			            startActivity(intent);
			         } catch(ActivityNotFoundException e) {
			             Toast.makeText(ItemInfoNewActivity.this, R.string.service_unavailable, Toast.LENGTH_LONG).show();
			         }
				}				
			}); 
		}
		else
			telephoneButton.setVisibility(View.GONE);
		
		/**
		 * Email
		 */
		ImageView emailButton = (ImageView) findViewById(R.id.email_icon);
		if (item.hasEmail()){
			emailButton.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					stopAudio();
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.putExtra(Intent.EXTRA_EMAIL, new String[]{item.email});
					// Type and recipient array make mail apps offer themselves for ACTION_SEND.
					intent.setType("plain/text");
					
					try {							
			            startActivity(intent);
			         } catch(ActivityNotFoundException e) {
			             Toast.makeText(ItemInfoNewActivity.this, R.string.service_unavailable, Toast.LENGTH_LONG).show();
			         }
				}				
			});	
		}
		else
			emailButton.setVisibility(View.GONE);
		
		/**
		 * Website
		 */
		ImageView websiteButton = (ImageView) findViewById(R.id.website_icon);
		if (item.hasWebSite()){
			// formatUrl is applied once here, and the listener is only attached when it returns a
			// non-null URL.
			final String urlString = formatUrl(item.url);
			if (urlString != null)
				websiteButton.setOnClickListener(new OnClickListener(){
					public void onClick(View v) {
						stopAudio();
						Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(urlString));
				        startActivity(browserIntent);
						
					}				
				});	
		}
		else websiteButton.setVisibility(View.GONE);

		// Drives the overlay with favourite, book-now and show-map buttons; all helper lookups use
		// this activity's views.
		final GateOverlayHelper overlayHelper = new GateOverlayHelper();
		// The selector starts unselected, so one switch puts a favourite item in the selected
		// state.
		if (item.isfave) overlayHelper.switchFavSelector();
		overlayHelper.setFavListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The database is written first with the negated flag, then the in-memory flag and
				// the selector are flipped, keeping all three in step.
				DataAdapter.getInstance(v.getContext()).setFave(item.key, !item.isfave);
				item.isfave = !item.isfave;
				overlayHelper.switchFavSelector();
			}
		});
		if (item.hasBookingLink()){
			overlayHelper.setBookNowListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// log event for booking now
					M2ATrackersBusiness m2ATrackersBusiness = new M2ATrackersBusiness();
					// Same tracker call as the phone button but with the booknow action.
					m2ATrackersBusiness.trackEventWithAllTrackers(String.format("[%s]", item.categoryTitle), item.title, BOOKNOW, null, null);
					
					Bundle parameters = new Bundle();
					parameters.putString("FBAppEventParameterNameCategory", categoryItem.title);
					parameters.putString("FBAppEventParameterNameItem", myItem.title);
					logger.logEvent("FBAppEventBookNow", parameters);
					
					// The extra tracker event is only sent when the configured event token string
					// is non-empty.
					if(!getString(R.string.adjust_event_book).isEmpty()){
						m2ATrackersBusiness.trackEvent(getString(R.string.adjust_event_book), null, null, null, null, M2AddonsConstants.TRACKER_NAMES.adjust);
					}
					
					String url = formatUrl(item.bookingLink);
					Intent openBrowserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		            startActivity(openBrowserIntent);

				}
			});
			// A short price replaces the button label and the separate price row is hidden: "12
			// EUR" (6 chars) moves, "from 120 EUR" (12) stays in the row.
			if (item.price != null && item.price.length() > 0 && item.price.length() < 8){
				findViewById(R.id.price_container).setVisibility(View.GONE);
				overlayHelper.setBookingNowText(item.price);
			}
		} 
		else {
			// With no booking link, the overlay button becomes a call button and the small phone
			// icon is hidden so the action is not shown twice.
			if (item.hasTelephone()) {
				findViewById(R.id.telephone_icon).setVisibility(View.GONE);
				overlayHelper.setBookingNowImage(R.drawable.ico_new_phone);
				overlayHelper.setBookingNowText(R.string.overlay_call_text);
				overlayHelper.setBookNowListener(new OnClickListener() {
					public void onClick(View v) {
						stopAudio();

			            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + item.telephone));

			            // log event for "Phone to"
			            M2ATrackersBusiness m2ATrackersBusiness = new M2ATrackersBusiness();
						m2ATrackersBusiness.trackEventWithAllTrackers(String.format("[%s]", item.categoryTitle), item.title, PHONETO, null, null);
			            
						try {							
				            startActivity(intent);
				         } catch(ActivityNotFoundException e) {
				             Toast.makeText(ItemInfoNewActivity.this, R.string.service_unavailable, Toast.LENGTH_LONG).show();
				         }
					}				
				});
				// Same short-price rule as for booking: under 8 characters the price becomes the
				// call button label.
				if (item.price != null && item.price.length() > 0 && item.price.length() < 8){
					findViewById(R.id.price_container).setVisibility(View.GONE);
					overlayHelper.setBookingNowText(item.price);
				}
			}
			else {
				// With neither booking link nor phone, the overlay keeps only favourite and map.
				overlayHelper.hideBookNow();
			}
		}
		if (item.isPoi()) {
			overlayHelper.setShowMapListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					stopAudio();
					// The map is shown by the grandparent MainActivity with a one-item list, after
					// the key is stored as the map-clicked item.
					final MainActivity main = (MainActivity) getParent().getParent();
					BaseItemList mlist = new BaseItemList();
					mlist.add(item);
					registerItemInSharedPref(item);
					main.showMap(mlist, null);
				}
			});			
		}
		else {
			overlayHelper.hideShowMap();
		}
		
		// facebook logger
		logger = AppEventsLogger.newLogger(this);
	}
	
	/**
	 * Stores the item key through M2APreferenceHelper using the application instance as context.
	 */
	private void registerItemInSharedPref(Item item) {
        M2APreferenceHelper.saveMapClickedItem(M2aApp.getInstance(), item.key);
	}

	private void manageAvailabilityView(Item item) {
		AvailableView available = (AvailableView) findViewById(R.id.availableview);
		// Tolerates layouts without an availability view; items with externalId 0 have no
		// availability to show.
		if (available != null){
			if (item.externalId != 0){
				available.setAvailabilityStatus(item.availabilityStatus);
			}
			else {
				available.setVisibility(View.GONE);
			}
		}
	}
	
	private void manageTitleBar(Item item){
		TextView title = (TextView) findViewById(R.id.title);
		// A null title leaves the layout's default text.
		if (item.title != null) title.setText(item.title);	
	
		if (item.isPoi()) {
			// Distance, drive button and drive container only apply to points of interest; others
			// lose the whole drive container.
			ItemDistance distance = (ItemDistance) findViewById(R.id.distance);
			distance.setItem(item);
			ImageView driveButton = (ImageView) findViewById(R.id.drive);
			LinearLayout driveContainer = (LinearLayout) findViewById(R.id.drive_container);
			OnClickListener driveListener = new OnClickListener(){
				public void onClick(View v) {
					stopAudio();
					
					// Builds a google.navigation URI such as q=48.85,2.35 from the item's
					// coordinates.
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW,Uri.parse("google.navigation:q=" + item.latitude + "," + item.longitude));            
		        	try {							
			            startActivity(intent);
			         } catch(ActivityNotFoundException e) {
			             Toast.makeText(ItemInfoNewActivity.this, R.string.service_unavailable, Toast.LENGTH_LONG).show();
			         }
					
				}				
			};
			// The same listener goes on the button and its container so either area starts
			// navigation.
			driveButton.setOnClickListener(driveListener);
			driveContainer.setOnClickListener(driveListener);
		}
		else 
			findViewById(R.id.drive_container).setVisibility(View.GONE);
	}
	

	/**
	 * Called before every hand-off so audio does not keep playing. When the item has audio, a new
	 * loader reloads the first track so the player is ready again.
	 */
	private void stopAudio() {
		if (player != null){
			player.stop();
		}
		if (hasAudio)
			new AudioLoader().execute();
	}
	
	@Override
	public void onPause(){
		super.onPause();
		AppEventsLogger.deactivateApp(this, getString(R.string.facebook_app_id));
		// Playback continues across a pause unless MainActivity.isAudioStopped is set.
		if (player != null && MainActivity.isAudioStopped) player.stop();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		AppEventsLogger.activateApp(this, getString(R.string.facebook_app_id));
	}
	
	@Override
	public void onDestroy(){
		// The player is stopped before the activity is torn down.
		if (player != null){
			player.stop();
		}
		super.onDestroy();
	}
	
	/**
	 * Start a video
	 */
	private void startVideo() {
		DataAdapter db = DataAdapter.getInstance(this);
		// Opens the first video medium's URL with whatever app handles ACTION_VIEW; the list is
		// assumed non-empty because the icon only appears when nvideos is positive.
		Media mediaItem = db.getMedia(itemKey, Media.TYPE_VIDEO).get(0);
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mediaItem.url)));
	}

    /**
     * Runs the media query in doInBackground off the UI thread and touches the player only in
     * onPostExecute on the UI thread.
     */
    private class AudioLoader extends AsyncTask<String, Void, Media>{

		@Override
		protected void onPostExecute(Media mediaItem) {
			if (mediaItem != null){
				// A readable cached copy of the audio file is preferred; otherwise the player gets
				// the remote URL.
				File cache = assetHelper.getAudioFileFromUrl(mediaItem.url);
				if (cache != null && cache.exists() && cache.canRead())
					player.load(cache.getAbsolutePath(), mediaItem.caption);
				else {
					player.load(mediaItem.url, mediaItem.caption);				
				}
			}
			else {
				// No audio row for the key leaves the player showing an error status.
				player.setTextStatus("Error");
			}
		}

		@Override
		protected Media doInBackground(String... params) {
			DataAdapter db = DataAdapter.getInstance(ItemInfoNewActivity.this);
			List<Media> audioList = db.getMedia(itemKey, Media.TYPE_AUDIO);
			// Returns only the first audio medium, or null when the list is null or empty.
			if (audioList != null && audioList.size() > 0) return audioList.get(0);
			return null;
		}
    	
    }
    
	@Override
	public void onStart() {
		super.onStart();
		// Recreates the engine after onStop shut it down, and only when text-to-speech is enabled
		// in config.
		if (myTTS == null && getResources().getBoolean(R.bool.config_enable_tts)) {
			myTTS = new TextToSpeech(getApplicationContext(), this); // shut down at stop
		}
		M2ATrackersBusiness m2ATrackersBusiness = new M2ATrackersBusiness();
		
		// Screen name has the form "[Item] title (key)".
		m2ATrackersBusiness.trackScreenWithAllTrackers(String.format("[Item] %s (%s)", myItem.title, itemKey));
		// log event for open POI
		Bundle parameters = new Bundle();
		parameters.putString("FBAppEventParameterNameCategory", categoryItem.title);
		parameters.putString("FBAppEventParameterNameItem", myItem.title);
		logger.logEvent("FBAppEventOpenPoi", parameters);

		// As with booking, the extra tracker event depends on a non-empty configured token.
		if(!getString(R.string.adjust_event_poi).isEmpty()){
			m2ATrackersBusiness.trackEvent(getString(R.string.adjust_event_poi), null, null, null, null, M2AddonsConstants.TRACKER_NAMES.adjust);
		}
		
	}

	
	@Override
	public void onStop() {
		super.onStop();
		// Stopping, shutting down and nulling the engine makes onInit and the speak button ignore
		// it until onStart creates a new one.
		if (myTTS != null) {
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
		

	/**
	 * TTS FUNCTIONS: Init TTS, check if language is supported, if true, 
	 * add listener to the speak button, end 
	 */
	 @Override
	public void onInit(int status) {
		if (myTTS == null) return; // the screen stopped before the engine was ready
		if (status == TextToSpeech.SUCCESS) {
			// The speech language comes from the app's language setting, not the device locale.
			Locale lang = new Locale(((M2aApp)getApplication()).getLanguage());
			int result;
			result = myTTS.setLanguage(lang);
			if( result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED){
				Log.e(TAG, "This Language is not supported");
				// An unsupported language frees the engine and leaves the speak button hidden.
				myTTS.shutdown();
				myTTS = null;
			}else{
				// The spoken text is the description with HTML stripped, computed once when the
				// engine is ready.
				final String text = myItem.description != null ? Html.fromHtml(myItem.description).toString() : "";
				final View speakButton = findViewById(R.id.speak_container);
				speakButton.setVisibility(View.VISIBLE);
				speakButton.setOnClickListener(new OnClickListener(){
					public void onClick(View v) {
						if (myTTS != null){
							if (myItem.description != null && myItem.description.length() > 0){
								// The button toggles: a press while speaking stops, otherwise it
								// speaks the text, replacing anything queued.
								if (myTTS.isSpeaking())
									myTTS.stop();
								else
									myTTS.speak(text,TextToSpeech.QUEUE_FLUSH, null);
							}
						}
					}				
				});
			}
		}else {
			Log.e(TAG,"Initilization Failed!");
			myTTS = null;
		}
	}

	 private String formatUrl(String initialUrl){
		 String resultUrl = null;
		 if (initialUrl != null && initialUrl.length() > 0){
			 resultUrl = initialUrl.replaceFirst(";.*","");
			 
			 if (!resultUrl.startsWith("http://") && !resultUrl.startsWith("https://"))
				 resultUrl = "http://" + resultUrl;
		 }
		 return resultUrl;
	 }
	 
	 /* 
	  *  Load image on screen from preview URL
	  */
	private void previewLoader(Object ... params){
		AssetHelper helper = (AssetHelper) params[0];
		Activity activity = (Activity) params[1];	
		String url = (String)params[2];
		ImageView target = (ImageView) params[3];
		Integer smallBound = (Integer) params[4];
		
		// Log the url
		M2ALog.d(TAG, "ITEM INFO IMAGE URL: " + url);

		
		// Still there's an image, so let's display that
		AssetHelper.getInstance(activity).fetchBitmapOnThread(activity, url, target, null, ScaleType.CENTER_CROP);
	}
	
	/**
	 * Inner class so its lookups find this activity's overlay views; it keeps no state, using the
	 * favourite button's selected flag instead.
	 */
	protected class GateOverlayHelper {
		public void switchFavSelector(){
			ImageButton fiBtn = (ImageButton) findViewById(R.id.fav_image);
			TextView ftTxt = (TextView) findViewById(R.id.fav_text);
			// Reads the current state, sets the label for the opposite state, then flips. Selected
			// becomes unselected with the select text in opaque white; unselected becomes selected
			// with the unselect text in white at alpha 0xCC, about 80%.
			if (fiBtn.isSelected()){
				ftTxt.setText(R.string.overlay_fav_select_text);
				ftTxt.setTextColor(android.graphics.Color.WHITE);				
			}
			else {
				ftTxt.setText(R.string.overlay_fav_unselect_text);
				ftTxt.setTextColor(0xCCFFFFFF);
			}
			fiBtn.setSelected(!fiBtn.isSelected());
		}
		public void setBookingNowText(String str){
			TextView btTxt = (TextView) findViewById(R.id.booknow_text);
			btTxt.setText(str);
		}
		public void setBookingNowText(int strRes){
			TextView btTxt = (TextView) findViewById(R.id.booknow_text);
			btTxt.setText(strRes);						
		}	
		public void setBookingNowImage(int imgRes){
			ImageButton biBtn = (ImageButton) findViewById(R.id.booknow_image);
			biBtn.setBackgroundResource(imgRes);						
		}	
		public void hideBookNow(){
			findViewById(R.id.booknow_container).setVisibility(View.GONE);						
		}	
		public void hideShowMap(){
			findViewById(R.id.showmap_container).setVisibility(View.GONE);						
		}	
		/**
		 * Each setter attaches the listener to both container and image button, since an
		 * ImageButton handles its own clicks and would not pass them to the container.
		 */
		public void setFavListener(OnClickListener listener){
			View fiBtn = findViewById(R.id.fav_container);
			fiBtn.setOnClickListener(listener);
			findViewById(R.id.fav_image).setOnClickListener(listener);
		}
		public void setBookNowListener(OnClickListener listener){
			View bnContainer = findViewById(R.id.booknow_container);
			bnContainer.setOnClickListener(listener);
			findViewById(R.id.booknow_image).setOnClickListener(listener);
		}
		public void setShowMapListener(OnClickListener listener){
			View smContainer = findViewById(R.id.showmap_container);
			smContainer.setOnClickListener(listener);
			findViewById(R.id.showmap_image).setOnClickListener(listener);
		}

	}
	 
}
