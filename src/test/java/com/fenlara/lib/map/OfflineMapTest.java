/*
 * Checks the map screen when the add-ons enable mapbox: the map tab then hosts the offline
 * fragment, which shows the markers and itinerary and offers to download a fixed region.
 * enableMapbox runs the add-on setup on the JSON constant instead of a file, and it has to run
 * before importContent and openMap so the map tab picks the offline fragment. The helpers wait on
 * the main looper for an exact marker count, check each popup by its message and press its
 * buttons. downloadPartly steps the looper one task at a time so a test can stop while the
 * download is halfway. Tests then check the region definition, the download preferences and the
 * download button, and the add-on singleton is reset after each test so mapbox does not carry into
 * the next one.
 */
package com.fenlara.lib.map;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlara.lib.AppTestCase;
import com.fenlara.lib.ItemTabActivity;
import com.fenlara.lib.M2AMapActivity;
import com.fenlara.lib.MainActivity;
import com.fenlara.lib.R;
import com.fenlara.lib.addons.adapters.M2AddonsAdapter;
import com.fenlara.lib.addons.trackers.M2AddonsBusiness;
import com.fenlara.lib.widget.GenericListActivity;
import com.fenlara.lib.widget.TabBar;
import com.fenlara.m2acore.addons.OfflineMapAddon;
import com.fenlara.m2acore.addons.adapters.AddonsJsonAdapter;
import com.fenlara.m2acore.helpers.LocationHelper;
import com.fenlara.m2acore.helpers.M2APreferenceHelper;
import com.fenlara.m2acore.maps.LMMapControllerFragment;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.SupportMapFragment;
import com.mapbox.mapboxsdk.offline.OfflineRegion;
import com.mapbox.mapboxsdk.offline.OfflineTilePyramidRegionDefinition;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

import it.lastminute.offlinemaps.fragments.OfflineMapFragment;
import it.lastminute.onlinemaps.fragments.OnlineGMapsFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The offline map (Mapbox stand-in) of an app whose addons.json enables mapbox, and the download of its region. */
public class OfflineMapTest extends AppTestCase {
    /**
     * One mapbox add-on with two style parts, a zoom range of 10 to 15 and corners at 46.00, 9.23
     * (top left) and 45.97, 9.29 (bottom right); the tests expect the style URL ending in
     * fenlara/lakeside and these values as the downloaded region.
     */
    private static final String MAPBOX_ADDONS = "[{\"name\": \"mapbox\", \"platform\": \"ANDROID\", \"key\": \"sample\", \"properties\": ["
            + "{\"name\": \"styleUrl1\", \"value\": \"fenlara\"}, {\"name\": \"styleUrl2\", \"value\": \"lakeside\"},"
            + "{\"name\": \"zoomLevelMin\", \"value\": \"10\"}, {\"name\": \"zoomLevelMax\", \"value\": \"15\"},"
            + "{\"name\": \"topLeftLat\", \"value\": \"46.00\"}, {\"name\": \"topLeftLng\", \"value\": \"9.23\"},"
            + "{\"name\": \"bottomRightLat\", \"value\": \"45.97\"}, {\"name\": \"bottomRightLng\", \"value\": \"9.29\"}]}]";
    /**
     * Host activity, built on the first openMap and reused when a test opens the map again.
     */
    private MainActivity main;

    /**
     * OfflineMapAddon keeps a static instance; clearing it stops one test's mapbox setup from
     * reaching a test that runs without it.
     */
    @After
    public void forgetAddon() {
        ReflectionHelpers.setStaticField(OfflineMapAddon.class, "instance", null);
    }

    /** The add-ons set up as the splash sets them up, from an addons.json that enables mapbox. */
    private void enableMapbox() {
        // Only the file read is replaced, so the rest of the setup parses the constant exactly as
        // it would parse addons.json.
        new M2AddonsBusiness() {
            @Override
            public String retrieveJsonFromFile(Context context, String path) {
                return MAPBOX_ADDONS;
            }
        }.setupAddonsFromJsonFile(app, "addons.json", new AddonsJsonAdapter(), new M2AddonsAdapter());
    }

    /**
     * Reports a connected wifi network; with it, accepting the download starts it with no wifi
     * warning in between.
     */
    private void setWifi() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Screen shown inside the tab host; callers cast it to the screen they expect.
     */
    private Activity current() {
        return main.getLocalActivityManager().getCurrentActivity();
    }

    /** Opens the app (and the first category, if asked) and its map tab. */
    private M2AMapActivity openMap(boolean category) throws Exception {
        // Reused when a test switches tabs and opens the map again, so dialogs shown earlier still
        // count.
        if (main == null) {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        if (category) {
            ListView list = ((GenericListActivity) current()).getListView();
            // Waits for at least one row before clicking row 0.
            idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
            list.performItemClick(list, 0, 0);
            // Moves the clock 400 ms so work the tap posts with a delay runs before the wait for
            // the list and its itineraries.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            idleUntil(() -> ((GenericListActivity) current()).getList() != null && ((GenericListActivity) current()).getItineraries() != null);
        }
        ((TabBar) main.findViewById(R.id.tabbar)).getButtonAt(1).performClick();
        return (M2AMapActivity) current();
    }

    /**
     * The offline or online map fragment, depending on the add-ons, sits in fl_map_container.
     */
    private static LMMapControllerFragment fragmentOf(M2AMapActivity map) {
        return (LMMapControllerFragment) map.getSupportFragmentManager().findFragmentById(R.id.fl_map_container);
    }

    /** The map the offline fragment shows, once it holds the given number of markers. */
    private static MapboxMap mapboxMapOf(M2AMapActivity map, int markers) throws Exception {
        // One-element array so the getMapAsync lambda can hand the map back.
        MapboxMap[] mapboxMap = {null};
        idleUntil(() -> fragmentOf(map).getView() != null);
        ((SupportMapFragment) fragmentOf(map).getChildFragmentManager().findFragmentById(R.id.mapview)).getMapAsync(m -> mapboxMap[0] = m);
        // Waits for the exact marker count; 0 only requires the map to be delivered.
        waitFor(() -> mapboxMap[0] != null && mapboxMap[0].getMarkers().size() == markers);
        return mapboxMap[0];
    }

    /**
     * Each poll moves the clock 100 ms, so delayed work keeps running while the condition is
     * checked.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }

    /**
     * Also asserts the dialog's message, so a test fails right here if another dialog than
     * expected is on top.
     */
    private static AlertDialog latestAlert(int messageRes) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(dialog.getContext().getString(messageRes), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    /**
     * ProgressDialog extends the platform AlertDialog, not the support one used here, so it needs
     * its own cast to reach its buttons.
     */
    private static void click(Dialog dialog, int button) throws Exception {
        (dialog instanceof ProgressDialog ? ((ProgressDialog) dialog).getButton(button) : ((AlertDialog) dialog).getButton(button)).performClick();
        // Called with a condition that already holds, so its only effect is whatever idling it
        // does before checking, which lets the button's handler take effect.
        idleUntil(() -> true);
    }

    /** Starts the region's download from the dialog and runs it until the progress dialog shows some progress. */
    private static ProgressDialog downloadPartly(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs one task at a time instead of idling, as idling the looper could run the whole
        // download before the test looks at it.
        while (!(ShadowDialog.getLatestDialog() instanceof ProgressDialog)) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Stops at the first non-zero progress, so the returned dialog shows a download that has
        // started and not finished.
        while (progress.getProgress() == 0) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(progress.isShowing());
        assertTrue(progress.getProgress() < 100);
        return progress;
    }

    @Test
    public void withMapboxTheMapIsTheOfflineMapWhoseRegionDownloadsToTheEndAndStaysDownloaded() throws Exception {
        enableMapbox();
        importContent();
        M2AMapActivity mapActivity = openMap(true);
        // The first category's three POIs, now drawn on the offline map.
        MapboxMap map = mapboxMapOf(mapActivity, 3);

        assertTrue(fragmentOf(mapActivity) instanceof OfflineMapFragment);
        // The style URL is the mapbox scheme followed by the two style values from the add-on.
        assertEquals("mapbox://styles/fenlara/lakeside", map.getStyleUrl());
        Marker basilica = map.getMarkers().get(1);
        assertEquals("Basilica of San Giacomo", basilica.getTitle());
        assertEquals(9.2603, basilica.getPosition().getLongitude(), 1e-5);
        assertEquals(6, map.getPolylines().get(0).getPoints().size());
        // The camera fits the markers, so its north edge is the northernmost POI at 45.9905.
        assertEquals(45.9905, map.getLastCameraUpdate().getBounds().getLatNorth(), 1e-5);
        View info = map.getInfoWindowAdapter().getInfoWindow(basilica);
        assertEquals("Basilica of San Giacomo", ((TextView) info.findViewById(R.id.title)).getText().toString());
        // the popup explaining the map's buttons answered (the download button shows from then on while the map is not
        // downloaded) and the download offered: not now, the download button stays
        Dialog download = latestAlert(R.string.dialog_downloader_offline_map_msg);
        // The second-to-last shown dialog is the popup explaining the buttons, shown before the
        // download offer.
        click(ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2), DialogInterface.BUTTON_POSITIVE);
        click(download, DialogInterface.BUTTON_NEGATIVE);
        View downloadButton = mapActivity.findViewById(R.id.bt_download_region);
        // Declining the offer leaves the download button showing.
        assertEquals(View.VISIBLE, downloadButton.getVisibility());

        downloadButton.performClick();
        idleUntil(() -> true);
        // The button asks again with the same offer; accepting it without wifi leads to the wifi
        // warning.
        click(latestAlert(R.string.dialog_downloader_offline_map_msg), DialogInterface.BUTTON_POSITIVE);
        ProgressDialog progress = downloadPartly(latestAlert(R.string.offmap_wifi_alert_msg));
        // The progress dialog closes once the region is complete.
        idleUntil(() -> !progress.isShowing());

        assertEquals(100, progress.getProgress());
        assertTrue(M2APreferenceHelper.isOfflineMapDownloaded(app));
        assertEquals(View.GONE, downloadButton.getVisibility());
        // The region definition is read from the fragment's offlineRegion field and must match the
        // add-on: style, north 46.00, east 9.29, zoom 10 to 15.
        OfflineTilePyramidRegionDefinition region = ((OfflineRegion) ReflectionHelpers.getField(fragmentOf(mapActivity), "offlineRegion")).getDefinition();
        assertEquals("mapbox://styles/fenlara/lakeside", region.getStyleURL());
        assertEquals(46.00, region.getBounds().getLatNorth(), 0);
        assertEquals(9.29, region.getBounds().getLonEast(), 0);
        assertEquals(10, region.getMinZoom(), 0);
        assertEquals(15, region.getMaxZoom(), 0);

        // the map opened again neither offers the download nor shows its button; a marker's info window opens the item page
        int dialogs = ShadowDialog.getShownDialogs().size();
        ((TabBar) main.findViewById(R.id.tabbar)).getButtonAt(0).performClick();
        // Going to tab 0 and back builds a new map screen in the same host.
        mapActivity = openMap(true);
        MapboxMap again = mapboxMapOf(mapActivity, 3);
        // No dialog was added, so neither the buttons popup nor the download offer was shown
        // again.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(View.GONE, mapActivity.findViewById(R.id.bt_download_region).getVisibility());
        again.getOnInfoWindowClickListener().onInfoWindowClick(again.getMarkers().get(1));
        idleUntil(() -> current() instanceof ItemTabActivity);
        assertEquals("sangiacomo", ((ItemTabActivity) current()).getItem().key);
    }

    @Test
    public void onWifiTheDownloadStartsAtOnceAndItsCancelStopsItMidwayAndOffersItAgain() throws Exception {
        enableMapbox();
        setWifi();
        importContent();
        M2AMapActivity mapActivity = openMap(false);
        MapboxMap map = mapboxMapOf(mapActivity, 0);
        // With no POIs, the camera shows the add-on's region: north 46.00 and west 9.23.
        LatLngBounds shown = map.getLastCameraUpdate().getBounds();
        assertEquals(46.00, shown.getLatNorth(), 0);
        assertEquals(9.23, shown.getLonWest(), 0);

        // On wifi, accepting the first offer leads straight to the progress dialog.
        ProgressDialog progress = downloadPartly(latestAlert(R.string.dialog_downloader_offline_map_msg));
        // The progress dialog's negative button cancels the download midway.
        click(progress, DialogInterface.BUTTON_NEGATIVE);
        int stoppedAt = progress.getProgress();
        // Lets time pass so that any further progress would show up in the dialog.
        waitFor(() -> true);

        assertFalse(progress.isShowing());
        assertEquals(stoppedAt, progress.getProgress());
        assertTrue(stoppedAt < 100);
        assertFalse(M2APreferenceHelper.isOfflineMapDownloaded(app));
        // The offer is not marked as shown, so the download is offered again.
        assertFalse(M2APreferenceHelper.isOfflineMapDownloadPopupShowed(app));
        assertEquals(View.VISIBLE, mapActivity.findViewById(R.id.bt_download_region).getVisibility());
    }

    @Test
    public void withoutWifiTheUserCanPutTheDownloadOff() throws Exception {
        enableMapbox();
        importContent();
        M2AMapActivity mapActivity = openMap(false);
        mapboxMapOf(mapActivity, 0);
        // Without wifi, accepting the offer brings up the wifi warning.
        click(latestAlert(R.string.dialog_downloader_offline_map_msg), DialogInterface.BUTTON_POSITIVE);

        Dialog wifi = latestAlert(R.string.offmap_wifi_alert_msg);
        // Declining the warning closes it without starting anything, so no region is created and
        // the download button stays visible.
        click(wifi, DialogInterface.BUTTON_NEGATIVE);

        assertFalse(wifi.isShowing());
        assertEquals(wifi, ShadowDialog.getLatestDialog());
        assertNull(ReflectionHelpers.getField(fragmentOf(mapActivity), "offlineRegion"));
        assertFalse(M2APreferenceHelper.isOfflineMapDownloaded(app));
        assertEquals(View.VISIBLE, mapActivity.findViewById(R.id.bt_download_region).getVisibility());
    }

    @Test
    public void withoutMapboxTheMapIsTheOnlineOneWithoutDownload() throws Exception {
        // No add-on setup here, so the map tab uses the online map fragment.
        importContent();
        M2AMapActivity mapActivity = openMap(false);
        idleUntil(() -> fragmentOf(mapActivity).getView() != null);
        waitFor(() -> true);

        assertTrue(fragmentOf(mapActivity) instanceof OnlineGMapsFragment);
        // The online map has no download, so its button is hidden.
        assertEquals(View.GONE, mapActivity.findViewById(R.id.bt_download_region).getVisibility());
        // only the map's buttons explained: no download offered
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void myPositionCentresTheOfflineMapOnTheLastKnownPositionOfTheDevice() throws Exception {
        enableMapbox();
        importContent();
        M2AMapActivity mapActivity = openMap(false);
        MapboxMap map = mapboxMapOf(mapActivity, 0);
        // Permissions are granted and a network fix at 45.98, 9.25 is simulated only after the map
        // is ready, so the tap below uses the device's last known position.
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(45.9800);
        here.setLongitude(9.2500);
        shadowOf((LocationManager) mapActivity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        try {
            mapActivity.findViewById(R.id.button_left).performClick();

            assertEquals(45.98, map.getLastCameraUpdate().getTarget().getLatitude(), 1e-5);
            assertEquals(9.25, map.getLastCameraUpdate().getTarget().getLongitude(), 1e-5);
        } finally {
            // This class has no @After for LocationHelper, so the stored fix is cleared here even
            // when an assertion fails.
            ReflectionHelpers.setStaticField(LocationHelper.class, "lastGood", null);
        }
    }
}
