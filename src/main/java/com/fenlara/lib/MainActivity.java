/*
 * Hosts the app's tab bar and shows each screen as a child activity inside the shared content area
 * managed by MainActivityGroup. onCreate installs an HTTP response cache, builds the tabs from a
 * bundled JSON asset, sets up trackers and opens the first tab. Every later navigation (tab
 * clicks, lists, items, maps, search, view intents) builds an Intent and goes through
 * startChildActivity, which also re-syncs the highlighted tab. Permission results go to a pending
 * Wikitude builder if one is set, otherwise to a caller held by weak reference. onResume starts an
 * update check and marks the app running, and onDestroy clears that flag.
 */
package com.fenlara.lib;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.appevents.AppEventsLogger;
import com.fenlara.lib.addons.trackers.M2ATrackersBusiness;
import com.fenlara.lib.app.HomeActivity;
import com.fenlara.lib.app.HomeGridPager;
import com.fenlara.lib.app.ImageGrid;
import com.fenlara.lib.app.SearchActivity;
import com.fenlara.lib.app.WebViewActivity;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.data.Itinerary;
import com.fenlara.lib.dialogs.presenters.UpdateDialogPresenter;
import com.fenlara.lib.tasks.M2AThreadPoolExecutorHelper;
import com.fenlara.lib.util.AssetHelper;
import com.fenlara.lib.util.GraphicUtils;
import com.fenlara.lib.util.Log;
import com.fenlara.lib.util.UpdateCheckTask;
import com.fenlara.lib.widget.TabBar;
import com.fenlara.lib.widget.TabButton;
import com.fenlara.lib.wikitude.WikitudeMainActivity;
import com.fenlara.m2acore.addons.M2AddonsConstants;
import com.fenlara.m2acore.helpers.M2AAlertDialogHelper;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.helpers.PermissionHelper;
import com.fenlara.wikitudelib.WikitudeActivity;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The main activity hosting inside a tabbar. Every tab child activity is hosted in a common view.
 */

public class MainActivity<T extends AppCompatActivity & PermissionHelper.ActionAfterCheckingPermissionCallback>
        extends MainActivityGroup
        implements ActivityCompat.OnRequestPermissionsResultCallback, PermissionHelper.ActionAfterCheckingPermissionCallback {
    private static final String TAG = "Main";

    /**
     * Key of the last list item opened through showGenericItem that had a non-null key; a later
     * list item with a null key reuses it in its screen name.
     */
    private String gaKey = "";
    AppEventsLogger logger;

    private TabBar tabs;

    /**
     * Public static flag; in this class it is only ever assigned true, on a tab click.
     */
    public static boolean isAudioStopped = false;
    /**
     * Kept so onUpdate can skip building a new dialog while a previous update dialog is still
     * showing.
     */
    private AlertDialog updateAlertDialog;
    private M2ATrackersBusiness m2ATrackersBusiness;

    /**
     * Set by showWikitudeMap and cleared by launchCameraFromMainActivityForCheckPermission; while
     * it is non-null it receives permission results instead of the weakly held caller.
     */
    private WikitudeActivity.Builder wikitudeBuilder;

    /**
     * Weak so that a waiting caller activity is not kept alive by this activity; callbacks to it
     * are dropped once it has been collected.
     */
    private WeakReference<T> permissionCheckCallerRef;

    /**
     * Application context cast to M2aApp in onCreate; onResume and onDestroy use it to toggle the
     * app-running flag.
     */
    protected M2aApp m2aApp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        M2ALog.d(TAG, "Starting main app");

        // save the app instance
        m2aApp = (M2aApp) getApplicationContext();

        // Installed before the first tab is started at the end of onCreate.
        setHttpCache();

        // The layout must be set before initTabBar looks up R.id.tabbar in it.
        setContentView(R.layout.home);

        initTabBar();

        initTrackers();

        customizeWindowGraphics();

        // fire the first tab
        TabButton mainButton = tabs.getButtonAt(0);
        // Opens the first configured tab as the initial screen; the overridden startChildActivity
        // also highlights it through updateNavSelection.
        startChildActivity(mainButton.id, mainButton.getIntent(), mainButton.clearStack);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        M2ALog.d(TAG, "onPostCreate()");

        Handler handler = new Handler();
        // The delay gives layout time to run, because getHeight returns 0 for a view that has not
        // been laid out yet. The bar then gets the first button's height plus 10 pixels, e.g. a 96
        // px button gives a 106 px bar.
        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        // resize the tab bar to fit its buttons
                        tabs.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, tabs.getButtonAt(0).getHeight() + 10));
                    }
                }, 600);
    }

    private void customizeWindowGraphics() {
        // change the color of the statusbar
        GraphicUtils.changeWindowsStatusBarColor(this);
    }

    private void initTrackers() {
        logger = AppEventsLogger.newLogger(this);
        m2ATrackersBusiness = new M2ATrackersBusiness();
    }

    private void initTabBar() {
        tabs = (TabBar) findViewById(R.id.tabbar);

        // The tab bar is filled from the JSON text of the bundled asset tabs/config.json.
        String json = AssetHelper.assetToString(this, "tabs/config.json");
        tabs.generateTabsFromJson(json);

        // tabBarClickListener is a field initializer, so it already exists by the time onCreate
        // reaches this line.
        tabs.setOnButtonClickListener(tabBarClickListener);
    }

    /**
     * Attempt to set an HTTP cache
     */
    private void setHttpCache() {
        // install the http cache through reflection, if available
        try {
            // Uses reflection so the app still runs where HttpResponseCache is absent. Any
            // failure, such as a missing class or method, lands in the catch and is only logged.
            File httpCacheDir = new File(getCacheDir(), "http");
            // 10 * 1024 * 1024 = 10,485,760 bytes.
            long httpCacheSize = 10 * 1024 * 1024; // 10 MiB
            // install is static, hence the null receiver passed to invoke.
            Class.forName("android.net.http.HttpResponseCache")
                    .getMethod("install", File.class, long.class)
                    .invoke(null, httpCacheDir, httpCacheSize);
        }
        catch (Exception httpResponseCacheNotAvailable) {
            Log.i(TAG, "HTTP response cache is not supported");
        }
    }


    /**
     * Runs an UpdateCheckTask on the shared images thread pool. onUpdate shows an update dialog
     * whose positive button uses UpdateDialogPresenter's go-to-store listener, and onNoUpdate only
     * logs. Because onResume calls this on every resume, the isShowing check keeps repeated
     * resumes from stacking dialogs.
     */
    private void checkForUpdates(final Activity activity) {
        UpdateCheckTask<MainActivity> updateCheckTask = new UpdateCheckTask<MainActivity>(this) {
            @Override
            protected void onUpdate() {
                M2ALog.d(TAG, "onUpdate");

                if (activity != null) {
                    // A new dialog is built only when none exists yet or the last one is no longer
                    // showing.
                    if (updateAlertDialog == null || !updateAlertDialog.isShowing()) {
                        AlertDialog.Builder alertBuilder = M2AAlertDialogHelper.getBuilder(activity, R.style.M2ADialogTheme)
                                .setTitle("Update")
                                .setMessage(R.string.update_available)
                                .setPositiveButton(R.string.update_update_now, new UpdateDialogPresenter.OnClickGotoStoreDialogListener(activity));
                        updateAlertDialog = alertBuilder.create();
                        updateAlertDialog.show();
                    }
                }
            }

            @Override
            protected void onNoUpdate() {
                M2ALog.d(TAG, "onNoUpdate");
            }
        };
        updateCheckTask.executeOnExecutor(M2AThreadPoolExecutorHelper.M2A_IMAGES_THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean onSearchRequested() {
        Log.d(TAG, "Search Requested");
        return super.onSearchRequested();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The base class finishes the top child or shows the exit prompt; the tab selection is
        // then re-synced to whatever id is now current.
        updateNavSelection();
    }

    /**
     * Shows a list. If the list item model has a style of "grid" will be open a HomeGridPager.
     * @param category A BaseItem of any type.
     * @throws NullPointerException
     */
    public void showList(BaseItem category) throws NullPointerException {
        // determine list style
        Intent i = null;
        // A list opens as HomeGridPager only when its style equals the layout_grid_style_id string
        // resource; a null style or any other value falls back to HomeActivity. A null category
        // throws the NullPointerException that callers catch.
        if (category.style != null && category.style.equals(this.getResources().getString(R.string.layout_grid_style_id))) {
            i = new Intent(MainActivity.this, HomeGridPager.class);

            // send over the extras set on the first tab
            Intent tabIntent = tabs.getButtonAt(0).getIntent();
            // The first tab's extras are copied only in the grid case, and only when that tab has
            // an intent carrying extras.
            if (tabIntent != null && tabIntent.getExtras() != null) {
                i.putExtras(tabIntent.getExtras());
            }
        }

        // default
        if (i == null) {
            i = new Intent(MainActivity.this, HomeActivity.class);
        }

        // pass over the key, title, and type so the list can load data
        i.putExtra("com.fenlara.extra.key", category.key);
        i.putExtra("com.fenlara.extra.title", category.title);
        i.putExtra("com.fenlara.extra.type", category.type);

        // The category key doubles as the child id, so opening the same key again while it is on
        // top replaces that stack entry instead of adding a second one.
        startChildActivity(category.key, i, false);
    }

    /**
     * Performs a search given a search phrase. The search results will be displayed adjacent to the tabs.
     */
    public void doSearch(String query) {
        Intent i = new Intent(MainActivity.this, SearchActivity.class);
        i.putExtra("com.fenlara.extra.search", query);

        // The id includes the query, e.g. searching museum gives id search_museum, so each
        // distinct query gets its own stack entry.
        startChildActivity("search_" + query, i, false);
    }

    /**
     * Shows an item. Items could be a list, a WebView, or a basic item.
     */
    public void showGenericItem(BaseItem item) {
        // determine if the item is a list
        if (BaseItem.isList(item.type)) {
            // gaKey is overwritten only by a non-null key. With a null key the screen name reuses
            // the previous list's key, e.g. "[Category] Parks (k42)".
            if (item.key != null) {
                gaKey = item.key;
            }

            m2ATrackersBusiness.trackScreenWithAllTrackers(String.format("[Category] %s (%s)", item.title, gaKey));

            //add log event
            Bundle params = new Bundle();
            params.putString("FBAppEventParameterNameCategory", item.title);
            logger.logEvent("FBAppEventOpenCategory", params);

            //track event
            if (!getString(R.string.adjust_event_category).isEmpty()) {
                m2ATrackersBusiness.trackEvent(getString(R.string.adjust_event_category),
                        null, null, null, null, M2AddonsConstants.TRACKER_NAMES.adjust);
            }

            // showList's NullPointerException is caught and logged, so a bad item leaves the
            // current screen in place instead of crashing.
            try {
                showList(item);
            }
            catch (NullPointerException e) {
                M2ALog.e(TAG, android.util.Log.getStackTraceString(e));
            }
        }
        else if (item.type == BaseItem.TYPE_LINK) {
            // Link items open their key in the WebView child; every other non-list type goes to
            // ItemTabActivity.
            showWebView(item.key);
        }
        else {
            showItem(item);
        }
    }

    /**
     * Passes the whole item as a Serializable extra, so the runtime BaseItem must implement
     * Serializable or the cast throws ClassCastException. The item key serves as the child id.
     */
    public void showItem(BaseItem item) {
        Intent tabActivityIntent = new Intent(MainActivity.this, ItemTabActivity.class);
        tabActivityIntent.putExtra("com.fenlara.extra.baseitem", (Serializable) item);

        startChildActivity(item.key, tabActivityIntent, false);
    }

    /**
     * Both map entry points use the fixed id offlineMaps, so opening a map while a map is on top
     * replaces that entry. Geo items are passed only when the list is non-empty; a null or empty
     * list sends null.
     */
    public void showMap(BaseItemList itemsList, ArrayList<Itinerary> itineraries) {
        ArrayList<BaseItem> geoItems = null;
        Intent offlineMapIntent;

        Log.d(TAG, "launchMap");

        if (itemsList != null && !itemsList.get().isEmpty()) {
            geoItems = (ArrayList) itemsList.get();
        }

        String mapTabJson = null;
        // Only the options object of the tab bar's map tab JSON is passed on; with no tab bar or
        // no map tab, the map receives null.
        if ((tabs != null) && (tabs.getMapTabJson() != null)) {
            mapTabJson = tabs.getMapTabJson().optJSONObject("options").toString();
        }

        offlineMapIntent = M2AMapActivity.buildIntent(this, geoItems, itineraries, mapTabJson);

        startChildActivity("offlineMaps", offlineMapIntent, false);
    }

    /**
     * Tracks an augmented reality event only when m2aApp is set. It then keeps the builder in
     * wikitudeBuilder so that onRequestPermissionsResult can route the camera permission result
     * back to it.
     */
    public void showWikitudeMap(BaseItemList itemsList) {
        Log.d(TAG, "ShowMap");

        if (m2aApp != null) {
            M2ATrackersBusiness m2ATrackersBusiness = new M2ATrackersBusiness();
            m2ATrackersBusiness.trackEventWithAllTrackers("[map]", "AugmentedReality", "enable", String.valueOf(1), null);
        }

        wikitudeBuilder = new WikitudeMainActivity.Builder(this, null, WikitudeMainActivity.class, itemsList);
        wikitudeBuilder.startWikitudeWorldWithCheck();
    }

    /**
     * Same flow as showMap, but with no itineraries and with the map JSON supplied by the caller.
     */
    public void showOfflineMap(@Nullable BaseItemList itemsList, String mapTabJson) {
        ArrayList<BaseItem> geoItems = null;
        Intent offlineMapIntent;

        if (itemsList != null && !itemsList.get().isEmpty()) {
            geoItems = (ArrayList) itemsList.get();
        }

        offlineMapIntent = M2AMapActivity.buildIntent(this, geoItems, null, mapTabJson);

        startChildActivity("offlineMaps", offlineMapIntent, false);
    }

    public void showImageGrid(BaseItem galleryItem) {
        Intent imageGridIntent = new Intent(MainActivity.this, ImageGrid.class);
        imageGridIntent.putExtra("com.fenlara.extra.galleryitem", (Serializable) galleryItem);

        // Fixed id imagegrid, so opening a second gallery while one is on top replaces that stack
        // entry.
        startChildActivity("imagegrid", imageGridIntent, false);
    }

    private void showWebView(String itemKey) {
        Intent webViewIntent = new Intent(MainActivity.this, WebViewActivity.class);
        webViewIntent.putExtra("com.fenlara.extra.webview.itemkey", itemKey);

        // Fixed id webview, so a link opened while a WebView child is on top replaces that entry.
        startChildActivity("webview", webViewIntent, false);
    }

    @Override
    public void finishFromChild(Activity child) {
        super.finishFromChild(child);
        // The base class pops the stack and shows the previous child; the tab bar is then
        // re-synced to the new current id.
        updateNavSelection();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // An ACTION_VIEW intent carries a content URI. The queried cursor is turned into a
        // BaseItem and shown as a list or an item, just like a normal selection.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            ContentResolver cr = getContentResolver();
            BaseItem b = new BaseItem(cr.query(intent.getData(), null, null, null, null));

            try {
                if (BaseItem.isList(b.type)) {
                    showList(b);
                }
                else {
                    showItem(b);
                }
            }
            catch (NullPointerException e) {
                M2ALog.e(TAG, android.util.Log.getStackTraceString(e));
            }
        }
        else if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            // ACTION_SEARCH hands the SearchManager.QUERY text to doSearch; any other action is
            // ignored.
            String query = intent.getStringExtra(SearchManager.QUERY);
            // perform query here

            doSearch(query);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so the update check repeats each time the activity returns to the
        // foreground.
        checkForUpdates(this);

        m2aApp.setAppRunning(true);
    }

    @Override
    protected void onDestroy() {
        // The running flag is cleared before super.onDestroy runs.
        m2aApp.setAppRunning(false);

        super.onDestroy();
    }

    @Override
    public void startChildActivity(String id, Intent intent, boolean stack) {
        // Every navigation path in this class ends here, so the highlighted tab is re-synced after
        // each start by the base class.
        super.startChildActivity(id, intent, stack);
        updateNavSelection();
    }

    private View.OnClickListener tabBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Set on any click, before the view type is checked.
            isAudioStopped = true;

            // Requires an exact class match, so a subclass of TabButton would be ignored.
            if (TabButton.class.equals(v.getClass())) {
                final TabButton tb = (TabButton) v;
                Log.d(TAG, "Nav Click: " + tb.title + ", id: " + tb.id);
                // The tab's clearStack flag decides whether the existing child stack is discarded
                // before the tab opens.
                startChildActivity(tb.id, tb.getIntent(), tb.clearStack);
            }
        }
    };

    /**
     * Flushes the installed HTTP cache before stopping. getInstalled returns null when
     * setHttpCache installed nothing, and reflection failures are ignored.
     */
    @Override
    protected void onStop() {
        // flush the HTTP response cache, if installed

        try {
            Object cache = Class.forName("android.net.http.HttpResponseCache").getMethod("getInstalled").invoke(null);
            if (cache != null) {
                Class.forName("android.net.http.HttpResponseCache")
                        .getMethod("flush")
                        .invoke(cache);
            }
        }
        catch (Exception httpResponseCacheNotAvailable) {
            // ignore
        }

        super.onStop();
    }

    /**
     * Update the nav selection to the id at the top of the view.
     */
    private void updateNavSelection() {
        // getCurrentId is the id of the child the LocalActivityManager last started; the tab with
        // that id is marked selected.
        LocalActivityManager lam = this.getLocalActivityManager();
        tabs.setSelected(lam.getCurrentId());
    }

    /**
     * To be called in order to check permission based on the caller.
     */
    public void launchCameraFromMainActivityForCheckPermission(T caller) {
        // The caller is remembered weakly and the Wikitude builder is cleared, so that
        // onRequestPermissionsResult sends the camera result to this caller.
        this.permissionCheckCallerRef = new WeakReference<>(caller);
        this.wikitudeBuilder = null;

        // The result comes back through onRequestPermissionsResult below.
        PermissionHelper.checkAndStartOperations(this, PermissionHelper.CAMERA_PERMISSION_REQUEST, "android.permission.CAMERA");
    }

    @Override
    public void doActionPostPermissionCallback(Object... params) {
        // Forwards to the weakly held caller; the call is dropped if no caller was set or if it
        // has been collected.
        if (permissionCheckCallerRef != null) {
            if (permissionCheckCallerRef.get() != null) {
                permissionCheckCallerRef.get().doActionPostPermissionCallback(params);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A pending Wikitude builder takes priority over the stored caller, so whichever of
        // showWikitudeMap and launchCameraFromMainActivityForCheckPermission ran last decides who
        // gets the result.
        if (wikitudeBuilder != null) {
            // camera permission callback on WikitudeMainActivity
            wikitudeBuilder.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        else if (permissionCheckCallerRef != null) {
            if (permissionCheckCallerRef.get() != null) {
                permissionCheckCallerRef.get().onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
}
