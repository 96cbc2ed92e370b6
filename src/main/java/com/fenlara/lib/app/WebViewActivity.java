/*
 * Shows one stored item, looked up by key from the intent, as a web page in a WebView, with a nav
 * bar and optional action overlay around it. onCreate picks one of two layouts from a style
 * resource, applies any style override from the options JSON, and sets the nav bar buttons. For
 * the gallery layout it calls setNewItemResources, which fills the title, event, distance and
 * action overlay through GateOverlayHelper. BasicWebViewClient reveals the page and hides
 * whichever progress bar was chosen once loading finishes. Geolocation requests are granted only
 * to pages on the same origin as the item's URL.
 */
package com.fenlara.lib.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlara.lib.M2aApp;
import com.fenlara.lib.MainActivity;
import com.fenlara.lib.R;
import com.fenlara.lib.addons.trackers.M2ATrackersBusiness;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.data.Category;
import com.fenlara.lib.data.Item;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.util.AssetHelper;
import com.fenlara.lib.util.StringHelper;
import com.fenlara.lib.widget.ItemDistance;
import com.fenlara.lib.widget.NavBar;
import com.fenlara.m2acore.helpers.M2APreferenceHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends Activity {

    private final String TAG = "WebView";
    public static final String EXTRA_ITEM_KEY = "com.fenlara.extra.webview.itemkey";
    private WebView webView;
    private ProgressBar progress;
    private NavBar topBar;
    /**
     * Action label passed to the trackers when the call button is pressed.
     */
    private static final String PHONETO = "phoneto";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same flag decides the layout here and whether setNewItemResources runs below, so
        // both must stay in step.
        boolean newItem = getResources().getString(R.string.layout_item_style_id).equals("itemGallerySquare");
        if (newItem) {
            setContentView(R.layout.web_new);
        } else {
            setContentView(R.layout.web);
        }

        topBar = (NavBar) findViewById(R.id.topbar);
        Item item = null;
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            String itemKey = extras.getString(EXTRA_ITEM_KEY);
            DataAdapter dataAdapter = DataAdapter.getInstance(this);
            // A missing or unknown key leaves item null; the screen then keeps only its layout,
            // with no page loaded and webView left null.
            item = dataAdapter.getItem(itemKey);
            if (item != null && extras.containsKey("com.fenlara.extra.options")) {
                try {
                    final JSONObject options = new JSONObject(extras.getString("com.fenlara.extra.options"));
                    Log.d(TAG, "Got options: " + options);
                    // An options styleId overrides the item's own style, which stays as it was
                    // when the option is absent.
                    item.style = options.optString("styleId", item.style);
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        }
        if (item != null) {
            // The trimmed key is saved as the last map-clicked item.
            M2APreferenceHelper.saveMapClickedItem(M2aApp.getInstance(), item.key.trim());

            if (!AssetHelper.hasFavourites(this)) {
                // With favourites off, an item that offers no phone, booking or map action hides
                // the whole overlay, while one that does hides only the favourite control.
                if (!item.hasTelephone() && !item.hasBookingLink() && !item.isPoi()) {
                    View overlay = findViewById(R.id.gate_overlay);
                    // These views may be missing from the chosen layout, so they are null-checked
                    // before hiding.
                    if (overlay != null) {
                        overlay.setVisibility(View.GONE);
                    }
                    overlay = findViewById(R.id.dummy_image);
                    if (overlay != null) {
                        overlay.setVisibility(View.GONE);
                    }
                } else {
                    View favorite = findViewById(R.id.fav_container);
                    favorite.setVisibility(View.GONE);
                }
            }


            // The nav bar's spinner is the default; when the hidden-nav-bar style applies it is
            // swapped for the in-page one, since the hidden bar's spinner would never be seen.
            progress = (ProgressBar) topBar.findViewById(R.id.progress);
            if (item.style != null && item.style.equals(getResources().getString(R.string.layout_hiddennavbar_style_id))) {
                topBar.setVisibility(View.GONE);
                progress = (ProgressBar) findViewById(R.id.webprogress);
            }
            progress.setVisibility(View.VISIBLE);

            if (item.isPoi()) {
                final Item poiItem = item;
                // Opens turn-by-turn navigation to the item's coordinates, e.g.
                // "google.navigation:q=45.1,7.6"; a toast is shown when no app handles the intent.
                topBar.setRightAltBtnAction(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse("google.navigation:q=" + poiItem.latitude + "," + poiItem.longitude));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(WebViewActivity.this, R.string.service_unavailable, Toast.LENGTH_LONG).show();
                        }
                    }
                });
                topBar.setRightBtnAction(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Assumes this activity runs inside MainActivity as its parent; the map is
                        // shown with a one-item list.
                        MainActivity main = (MainActivity) getParent();
                        BaseItemList data = new BaseItemList();
                        data.add(poiItem);
                        main.showMap(data, null);
                    }
                });
            } else {
                topBar.hideRightAltBtn();
                topBar.hideRightBtn();
                ((NavBar) findViewById(R.id.topbar)).setTitle(item.title);
            }

            if (newItem) {
                setNewItemResources(item);
            }

            webView = (WebView) findViewById(R.id.webview);
            // set to enable JavaScript
            WebSettings settings = webView.getSettings();
            // JavaScript stays enabled because the item pages are loaded as full web pages.
            settings.setJavaScriptEnabled(true); // JavaScript
            settings.setBuiltInZoomControls(true); // zoom controls
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            webView.setWebViewClient(new BasicWebViewClient()); // set the web client
            final String itemUrl = item.url;
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                    // Permission is granted only when the requesting origin matches the item's
                    // URL, and the final false keeps the decision from being remembered, so each
                    // request is judged again.
                    callback.invoke(origin, isSameOrigin(origin, itemUrl), false);
                }
            });
            webView.loadUrl(item.url); // load the url
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // webView is null when no item was found, so the lifecycle calls are guarded.
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    /**
     * Fills the parts of the gallery layout that the plain layout lacks. It assumes every view it
     * looks up exists there and that the item's parent category is in the database.
     */
    private void setNewItemResources(final Item item) {
        DataAdapter dataAdapter = DataAdapter.getInstance(this);

        /////////////////////////////////////////////////////////////////////////////
        // Top Bar and its title
        topBar = (NavBar) findViewById(R.id.topbar);
        Category categoryItem = dataAdapter.getCategory(item.parent);
        // The bar shows the parent category's title rather than the item's.
        topBar.setTitle(categoryItem.title);

        ///////////////////////////////////////////////////////////////////////////////
        // Main title container
        findViewById(R.id.title_container).setBackgroundColor(Color.WHITE);
        ((TextView) findViewById(R.id.web_title)).setTextColor(Color.BLACK);


        ///////////////////////////////////////////////////////////////////////////////
        // Event info
        // event_container
        // event
        final LinearLayout eventBar = (LinearLayout) findViewById(R.id.event_container);
        if (item.isEvent()) {
            final TextView event = (TextView) findViewById(R.id.event);
            // An event without a start date keeps the bar visible but leaves its text unchanged.
            if (item.startDate != null) {
                event.setText(StringHelper.eventToString(item.startDate, item.endDate));
            }
        } else {
            eventBar.setVisibility(View.GONE);
        }

        ///////////////////////////////////////////////////////////////////////////////
        // Item title
        final TextView title = (TextView) findViewById(R.id.web_title);
        if (item.title != null) {
            title.setText(item.title);
        }

        ///////////////////////////////////////////////////////////////////////////////
        // Distance and drive
        if (item.isPoi()) {
            final ItemDistance distance = (ItemDistance) findViewById(R.id.distance);
            // Distance and drive controls only make sense for an item with coordinates, so non-POI
            // items hide the drive row.
            distance.setItem(item);

            // drive
            final ImageView drive = (ImageView) findViewById(R.id.drive);
            final LinearLayout drive_container = (LinearLayout) findViewById(R.id.drive_container);
            View.OnClickListener onClick =
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                    Uri.parse("google.navigation:q=" + item.latitude + "," + item.longitude));
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(WebViewActivity.this, R.string.service_unavailable, Toast.LENGTH_LONG).show();
                            }
                        }
                    };
            // The icon and its container share one listener so either can be tapped.
            drive.setOnClickListener(onClick);
            drive_container.setOnClickListener(onClick);
        } else {
            final LinearLayout drive_container = (LinearLayout) findViewById(R.id.drive_container);
            drive_container.setVisibility(View.GONE);
        }

        final GateOverlayHelper overlayHelper = new GateOverlayHelper();

        ///////////////////////////////////////////////////////////////////////////////
        // Favourites ///////
        if (item.isfave) {
            // The selector starts unselected, so one switch at setup brings it in line with a
            // saved favourite.
            overlayHelper.switchFavSelector();
        }
        View.OnClickListener favListener = new View.OnClickListener() {
            public void onClick(View v) {
                // The database is written with the toggled value before the local flag flips, so
                // both end up holding the new state.
                DataAdapter.getInstance(v.getContext()).setFave(item.key, !item.isfave);
                item.isfave = !item.isfave;
                overlayHelper.switchFavSelector();
            }
        };
        overlayHelper.setFavListener(favListener);

        ///////////////////////////////////////////////////////////////////////////////
        // Booking now /////
        if (item.hasBookingLink()) { //show booknow option
            View.OnClickListener bookingListener = new View.OnClickListener() {
                public void onClick(View v) {
                    String url = formatUrl(item.bookingLink);
                    //open external chrome/browser for booking link
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browserIntent);
                }
            };
            overlayHelper.setBookNowListener(bookingListener);

            // The price replaces the button text only when it has 1 to 7 characters, so longer
            // prices keep the default label.
            if (item.price != null && item.price.length() > 0 && item.price.length() < 8) {
                overlayHelper.setBookingNowText(item.price);
            }
        } else if (item.hasTelephone()) {
            overlayHelper.setBookingNowImage(R.drawable.ico_new_phone);
            overlayHelper.setBookingNowText(R.string.overlay_call_text);

            View.OnClickListener callListener = new View.OnClickListener() {
                public void onClick(View v) {
                    // ACTION_DIAL only fills the dialer with the number; the user still places the
                    // call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + item.telephone));
                    M2ATrackersBusiness tracker = new M2ATrackersBusiness();
                    // The category is sent in brackets, e.g. a category "Hotels" is tracked as
                    // "[Hotels]", with the item title and PHONETO.
                    tracker.trackEventWithAllTrackers(String.format("[%s]", item.categoryTitle), item.title, PHONETO, null, null);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(WebViewActivity.this, R.string.service_unavailable, Toast.LENGTH_LONG).show();
                    }
                }
            };
            overlayHelper.setBookNowListener(callListener);

            // A short price also replaces the call text set above, so a priced phone item shows
            // the price instead of the call label.
            if (item.price != null && item.price.length() > 0 && item.price.length() < 8) {
                overlayHelper.setBookingNowText(item.price);
            }
        } else {
            overlayHelper.hideBookNow();
        }

        ///////////////////////////////////////////////////////////////////////////////
        // Map ///////
        if (item.isPoi()) {
            View.OnClickListener showMapListener = new View.OnClickListener() {
                public void onClick(View v) {
                    MainActivity main = (MainActivity) getParent();
                    BaseItemList data = new BaseItemList();
                    data.add(item);
                    main.showMap(data, null);

                }
            };
            overlayHelper.setShowMapListener(showMapListener);
        } else {
            overlayHelper.hideShowMap();
        }

    }

    private static boolean isSameOrigin(String origin, String url) {
        if (origin == null || url == null) {
            return false;
        }
        Uri o = Uri.parse(origin);
        Uri u = Uri.parse(url);
        return o.getScheme() != null && o.getScheme().equalsIgnoreCase(u.getScheme())
                && o.getHost() != null && o.getHost().equalsIgnoreCase(u.getHost())
                && portOf(o) == portOf(u);
    }

    private static int portOf(Uri uri) {
        // Uri.getPort returns -1 when the URL has no explicit port, so a scheme default is used
        // instead.
        if (uri.getPort() != -1) {
            return uri.getPort();
        }
        // Any scheme other than https, including none, falls back to 80.
        return "https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80;
    }

    private String formatUrl(String bookingLink) {

        String url = null;
        if (bookingLink != null && bookingLink.length() > 0) {
            url = bookingLink.replaceFirst(";.*", "");

            if (!url.startsWith("http://") && !url.startsWith("https://"))
                url = "http://" + url;
        }
        return url;
    }

    /**
     * Wraps the overlay views of the gallery layout; each method looks its views up on every call
     * instead of caching them.
     */
    protected class GateOverlayHelper {
        /**
         * Reads the current selected state to choose the label and then flips it. A selected image
         * gets the select text in white; an unselected one gets the unselect text in white at
         * about 80% opacity (alpha 0xCC).
         */
        public void switchFavSelector() {
            final ImageButton overlay_fav_image = (ImageButton) findViewById(R.id.fav_image);
            final TextView overlay_fav_text = (TextView) findViewById(R.id.fav_text);

            if (overlay_fav_image.isSelected()) {
                overlay_fav_text.setText(R.string.overlay_fav_select_text);
                overlay_fav_text.setTextColor(Color.WHITE);
            } else {
                overlay_fav_text.setText(R.string.overlay_fav_unselect_text);
                overlay_fav_text.setTextColor(0xCCFFFFFF);
            }
            overlay_fav_image.setSelected(!overlay_fav_image.isSelected());
        }

        /**
         * Sets literal text, such as a price.
         */
        public void setBookingNowText(String value) {
            final TextView booknow_text = (TextView) findViewById(R.id.booknow_text);
            booknow_text.setText(value);
        }

        /**
         * This overload takes a string resource id instead of literal text.
         */
        public void setBookingNowText(int value) {
            final TextView booknow_text = (TextView) findViewById(R.id.booknow_text);
            booknow_text.setText(value);
        }

        public void setBookingNowImage(int value) {
            final ImageButton booknow_image = (ImageButton) findViewById(R.id.booknow_image);
            // The icon is set as the button's background resource, not its image.
            booknow_image.setBackgroundResource(value);

        }

        public void hideBookNow() {
            View view = findViewById(R.id.booknow_container);
            view.setVisibility(View.GONE);
        }

        public void hideShowMap() {
            View view = findViewById(R.id.showmap_container);
            view.setVisibility(View.GONE);
        }

        /**
         * Both the container and the image get the listener so a tap on either counts.
         */
        public void setFavListener(View.OnClickListener listener) {
            View view = findViewById(R.id.fav_container);
            view.setOnClickListener(listener);
            view = findViewById(R.id.fav_image);
            view.setOnClickListener(listener);
        }

        public void setBookNowListener(View.OnClickListener listener) {
            View view = findViewById(R.id.booknow_container);
            view.setOnClickListener(listener);
            view = findViewById(R.id.booknow_image);
            view.setOnClickListener(listener);
        }

        public void setShowMapListener(View.OnClickListener listener) {
            View view = findViewById(R.id.showmap_container);
            view.setOnClickListener(listener);
            view = findViewById(R.id.showmap_image);
            view.setOnClickListener(listener);
        }

    }

    private class BasicWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // The page view and the chosen progress bar are switched only here, so the progress
            // bar stays visible until the first page finishes.
            webView.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);
        }
    }

}
