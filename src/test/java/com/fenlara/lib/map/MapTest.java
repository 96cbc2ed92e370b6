/*
 * Drives the app's map screens with Robolectric and checks what the map shows. A test builds
 * MainActivity once, optionally taps list rows to reach a category or an item page, and then
 * switches to the map tab. The GoogleMap the map fragment hands out through getMapAsync is then
 * checked for markers, polylines, camera updates, dialogs and info windows. The helpers keep
 * running the main looper and its clock until lists, itineraries or an exact marker count appear,
 * so assertions only run after loading settles. The main field is shared by every helper and is
 * set only by open, so open must run before current or openMapTab.
 */
package com.fenlara.lib.map;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlara.core.model_adapters.LMItinerariesAdapter;
import com.fenlara.core.model_adapters.LMPoiItemAdapter;
import com.fenlara.lib.AppTestCase;
import com.fenlara.lib.ItemTabActivity;
import com.fenlara.lib.M2AMapActivity;
import com.fenlara.lib.MainActivity;
import com.fenlara.lib.R;
import com.fenlara.lib.app.CategoryPickerActivity;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.widget.GenericListActivity;
import com.fenlara.lib.widget.TabBar;
import com.fenlara.lib.widget.popup.InfosPopupBean;
import com.fenlara.m2acore.helpers.LocationHelper;
import com.fenlara.m2acore.helpers.M2APreferenceHelper;
import com.fenlara.m2acore.maps.LMMapControllerFragment;
import com.fenlara.m2acore.maps.models.LMItineraryItem;
import com.fenlara.m2acore.maps.models.LMMapStyle;
import com.fenlara.m2acore.maps.models.LMPoiItem;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;
import com.squareup.okhttp.mockwebserver.MockResponse;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import it.lastminute.onlinemaps.business.OnMapPoiAndItinerariesLoadBusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The map (Google Maps stand-in) as a user opens it from the tabs, lists, item pages and the category filter. */
public class MapTest extends AppTestCase {
    /**
     * Host activity whose LocalActivityManager holds the tab screens; null until open first runs,
     * and since JUnit makes a new instance for every test, no test sees another's.
     */
    private MainActivity main;

    /**
     * LocationHelper keeps its last fix in the static lastGood field, so without this reset a
     * location simulated in one test would leak into another test's distance text or camera.
     */
    @After
    public void forgetLocation() {
        ReflectionHelpers.setStaticField(LocationHelper.class, "lastGood", null);
    }

    /**
     * Returns the screen shown inside the tab host rather than main itself; callers cast it, so
     * each cast assumes which screen the previous step left on top.
     */
    private Activity current() {
        return main.getLocalActivityManager().getCurrentActivity();
    }

    /** Opens the app behind the import and taps the row of the current list (-1: none), waiting for what it opens. */
    private void open(int row) throws Exception {
        // Built lazily so a test can call open twice, as open(0) then open(1), to go from the
        // start list into a category and then into one of its items without rebuilding the app.
        if (main == null) {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        // A negative row, as in open(-1), only builds the app and taps nothing.
        if (row >= 0) {
            ListView list = ((GenericListActivity) current()).getListView();
            // Waits until the adapter has at least row + 1 entries, so for row 1 it needs a count
            // of 2 or more before the click.
            idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > row);
            list.performItemClick(list, row, row);
            // Advances the main looper's clock by 400 ms so that work the tap posts with a delay
            // can run before polling starts.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            // The tap opens either an item page or another list; both load their itineraries after
            // the click, and a list also loads its items, so this waits until those are non-null
            // before the map tab reads them.
            idleUntil(() -> current() instanceof ItemTabActivity ? ((ItemTabActivity) current()).getItineraries() != null
                    : ((GenericListActivity) current()).getList() != null && ((GenericListActivity) current()).getItineraries() != null);
        }
    }

    /**
     * Taps the tab bar's button at index 1 and casts the screen that follows, so the map activity
     * is expected to be current as soon as the click returns.
     */
    private M2AMapActivity openMapTab() {
        ((TabBar) main.findViewById(R.id.tabbar)).getButtonAt(1).performClick();
        return (M2AMapActivity) current();
    }

    /**
     * The map controller fragment sits in fl_map_container; the actual map view is a child
     * fragment inside it.
     */
    private static LMMapControllerFragment fragmentOf(M2AMapActivity map) {
        return (LMMapControllerFragment) map.getSupportFragmentManager().findFragmentById(R.id.fl_map_container);
    }

    /** The map the screen's map fragment shows, once it holds the given number of markers. */
    private static GoogleMap googleMapOf(M2AMapActivity map, int markers) throws Exception {
        // A one-element array lets the getMapAsync lambda hand the map back, since a lambda may
        // only capture effectively final locals.
        GoogleMap[] googleMap = {null};
        // The child SupportMapFragment can only be looked up once the controller fragment has a
        // view.
        idleUntil(() -> fragmentOf(map).getView() != null);
        ((SupportMapFragment) fragmentOf(map).getChildFragmentManager().findFragmentById(R.id.mapview))
                .getMapAsync(m -> googleMap[0] = m);
        // Waits for an exact marker count, not just for the map, because markers are added after
        // the map is ready and some icons arrive late.
        waitFor(() -> googleMap[0] != null && googleMap[0].getMarkers().size() == markers);
        return googleMap[0];
    }

    /** Runs the looper and the clock (Picasso hands its images over after a delay) until the condition holds. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each poll first advances the clock by 100 ms, so work posted with a delay is eventually
        // run even though nothing else moves time forward.
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }

    /**
     * A tolerance of 1e-5 degrees is about a metre of latitude, enough to absorb float rounding of
     * stored coordinates.
     */
    private static void assertAt(double latitude, double longitude, LatLng at) {
        assertEquals(latitude, at.latitude, 1e-5);
        assertEquals(longitude, at.longitude, 1e-5);
    }

    @Test
    public void theMapTabAfterACategoryShowsItsPoisAndItineraryAndFitsThem() throws Exception {
        // The favourite is set after importing and before opening, so the category's first POI
        // gets the favourite icon.
        importContent();
        DataAdapter.getInstance(app).setFave("villamelzi", true);
        open(0);

        // The first category's three POIs; the map tab shows what the list opened just before it
        // holds.
        GoogleMap map = googleMapOf(openMapTab(), 3);

        List<Marker> markers = map.getMarkers();
        assertEquals("Villa Melzi Gardens", markers.get(0).getTitle());
        assertAt(45.9794, 9.2588, markers.get(0).getPosition());
        // The favourite's icon is set from a resource id, while the other markers below carry a
        // bitmap (215 px wide for the basilica).
        assertEquals(it.lastminute.onlinemaps.R.drawable.icon_favorite, markers.get(0).getOptions().getIcon().getResourceId());
        // the map SDK decodes a marker's resource as a bitmap
        assertTrue(app.getResources().getDrawable(it.lastminute.onlinemaps.R.drawable.icon_favorite, null) instanceof BitmapDrawable);
        assertEquals("Basilica of San Giacomo", markers.get(1).getTitle());
        assertAt(45.9861, 9.2603, markers.get(1).getPosition());
        assertEquals(215, markers.get(1).getOptions().getIcon().getBitmap().getWidth());
        assertEquals("Punta Spartivento", markers.get(2).getTitle());
        assertAt(45.9905, 9.2617, markers.get(2).getPosition());

        assertEquals(1, map.getPolylines().size());
        PolylineOptions walk = map.getPolylines().get(0).getOptions();
        assertEquals(6, walk.getPoints().size());
        assertAt(45.9815, 9.2592, walk.getPoints().get(1));
        // Opaque green in ARGB, taken from the itinerary, as opposed to the red default tested
        // further down.
        assertEquals(0xff33aa33, walk.getColor());
        assertEquals(4f, walk.getWidth(), 0);

        // The camera fits bounds over the three markers: southwest is the lowest latitude and
        // longitude (45.9794, 9.2588, Villa Melzi) and northeast the highest (45.9905, 9.2617,
        // Punta Spartivento).
        CameraUpdate camera = map.getLastCameraUpdate();
        assertAt(45.9794, 9.2588, camera.getLatLngBounds().southwest);
        assertAt(45.9905, 9.2617, camera.getLatLngBounds().northeast);
    }

    @Test
    public void theMapTabWithoutPoisOpensOnTheTabOptionsAndExplainsItsButtons() throws Exception {
        importContent();
        // With -1 no category is picked, so the map tab has no POIs to show.
        open(-1);

        GoogleMap map = googleMapOf(openMapTab(), 0);

        assertEquals(0, map.getPolylines().size());
        // With nothing to fit, the camera falls back to a fixed centre at zoom 15, the same
        // latitude and zoom the map style holds in the item page test below.
        assertAt(45.985, 9.2605, map.getLastCameraUpdate().getTarget());
        assertEquals(15f, map.getLastCameraUpdate().getCameraPosition().zoom, 0);
        // On the first opening a dialog lists three rows explaining the map's buttons, the first
        // one the category list button.
        AlertDialog infos = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView rows = (ListView) infos.findViewById(android.R.id.list);
        assertEquals(3, rows.getAdapter().getCount());
        assertEquals(app.getString(R.string.map_infos_dialog_categorylist_desc), ((InfosPopupBean) rows.getAdapter().getItem(0)).text);
        infos.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> !infos.isShowing());
        // Confirming the dialog stores a preference, which is what keeps it from showing again on
        // later openings.
        assertTrue(M2APreferenceHelper.isMapInfosDialogAlreadyShown(app));
    }

    @Test
    public void theMapTabAfterAnEventPageZoomsOnItsOnlyPoi() throws Exception {
        importContent();
        // Row 1 of the start list opens an event page whose only POI becomes the map's single
        // marker.
        open(1);

        GoogleMap map = googleMapOf(openMapTab(), 1);

        assertEquals("Summer concert on the lake", map.getMarkers().get(0).getTitle());
        assertAt(45.9869, 9.2610, map.getLastCameraUpdate().getTarget());
        // With a single POI the camera targets that point at the selected-item zoom level instead
        // of fitting bounds.
        assertEquals(LMMapControllerFragment.MAP_ZOOM_SELECTED_ITEM_LEVEL, map.getLastCameraUpdate().getCameraPosition().zoom, 0);
    }

    @Test
    public void theMapButtonOfAnItemPageShowsItsCategoryWithTheMapTabStyle() throws Exception {
        importContent();
        // First the category, then row 1 inside it, which is the basilica's page.
        open(0);
        open(1);
        ItemTabActivity page = (ItemTabActivity) current();
        assertEquals("sangiacomo", page.getItem().key);

        // The map button lives in the page's embedded info activity, not in the tab page itself.
        page.getLocalActivityManager().getActivity("info").findViewById(R.id.map).performClick();

        M2AMapActivity mapActivity = (M2AMapActivity) current();
        // The item's map shows its whole category (three markers, with the basilica at index 1)
        // rather than the item alone.
        GoogleMap map = googleMapOf(mapActivity, 3);
        assertEquals("Basilica of San Giacomo", map.getMarkers().get(1).getTitle());
        assertEquals(1, map.getPolylines().size());
        assertAt(45.9905, 9.2617, map.getLastCameraUpdate().getLatLngBounds().northeast);
        // The style carries its latitude as the string "45.9850" and an integer zoom of 15, as the
        // map tab uses.
        assertEquals("45.9850", fragmentOf(mapActivity).mapStyle.getLatitude());
        assertEquals(15, fragmentOf(mapActivity).mapStyle.getZoomLevel());
    }

    @Test
    public void aMarkerShowsTheItemInItsInfoWindowWhoseTapOpensTheItemPage() throws Exception {
        importContent();
        // Permissions and a one-time location request come first so that the simulated fix reaches
        // LocationHelper before the info window computes a distance.
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        LocationHelper.requestLocationOnce(app);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(45.9850);
        here.setLongitude(9.2605);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        open(0);
        GoogleMap map = googleMapOf(openMapTab(), 3);
        Marker basilica = map.getMarkers().get(1);

        basilica.showInfoWindow();
        View window = map.getInfoWindowAdapter().getInfoWindow(basilica);

        assertEquals("Basilica of San Giacomo", ((TextView) window.findViewById(R.id.title)).getText().toString());
        assertEquals("Romanesque church in the old town", ((TextView) window.findViewById(R.id.list_item_description)).getText().toString());
        // From the device at 45.9850, 9.2605 to the basilica at 45.9861, 9.2603 is about 123.3 m
        // (about 122 m north and 15 m west), which is 134.8 yards.
        assertEquals("134.8 yd", ((TextView) window.findViewById(R.id.distance).findViewById(R.id.text)).getText().toString());
        ImageView picture = (ImageView) window.findViewById(R.id.icon);
        // The picture is loaded asynchronously, so the clock has to move before a drawable is set.
        waitFor(() -> picture.getDrawable() != null);
        // Showing the info window also moved the camera onto the marker.
        assertAt(45.9861, 9.2603, map.getLastCameraUpdate().getTarget());

        // The info window's tap opens the item's page in the tab host.
        map.getOnInfoWindowClickListener().onInfoWindowClick(basilica);

        idleUntil(() -> current() instanceof ItemTabActivity);
        assertEquals("sangiacomo", ((ItemTabActivity) current()).getItem().key);
    }

    @Test
    public void backFromAnItemPageOpenedFromTheMapShowsTheSameMarkersAndItinerary() throws Exception {
        importContent();
        open(0);
        GoogleMap map = googleMapOf(openMapTab(), 3);
        map.getOnInfoWindowClickListener().onInfoWindowClick(map.getMarkers().get(1));
        idleUntil(() -> current() instanceof ItemTabActivity);

        // Down and up are both sent to the host activity, which is where the tabs handle back.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

        idleUntil(() -> current() instanceof M2AMapActivity);
        // The map screen rebuilt after back still shows the three markers and the itinerary.
        GoogleMap back = googleMapOf((M2AMapActivity) current(), 3);
        assertEquals("Basilica of San Giacomo", back.getMarkers().get(1).getTitle());
        assertEquals(1, back.getPolylines().size());
    }

    @Test
    public void theTypeButtonSwitchesToSatelliteAndMyPositionCentresOnTheDevice() throws Exception {
        importContent();
        open(0);
        M2AMapActivity mapActivity = openMapTab();
        GoogleMap map = googleMapOf(mapActivity, 3);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());

        mapActivity.findViewById(R.id.typebtn).performClick();
        // Called with a condition that already holds, so its only effect is whatever idling it
        // does before checking, which lets the type dialog show.
        idleUntil(() -> true);
        ListView types = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Satellite", types.getAdapter().getItem(1));
        // Row 1 is Satellite; picking it changes the map type at once.
        types.performItemClick(types, 1, 1);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());

        // The first tap has no permission and no fix, so the screen only shows the looking-for-GPS
        // toast.
        mapActivity.findViewById(R.id.button_left).performClick();
        assertEquals(app.getString(R.string.looking_for_gps), ShadowToast.getTextOfLatestToast());
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(45.9800);
        here.setLongitude(9.2500);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // After the permission is granted and a GPS fix at 45.98, 9.25 is simulated, the same
        // button centres the camera there.
        mapActivity.findViewById(R.id.button_left).performClick();
        assertAt(45.98, 9.25, map.getLastCameraUpdate().getTarget());
    }

    @Test
    public void theCategoryFilterShowsOnlyThePoisOfThePickedCategoriesAndFavourites() throws Exception {
        importContent();
        DataAdapter.getInstance(app).setFave("villamelzi", true);
        open(0);
        M2AMapActivity mapActivity = openMapTab();
        googleMapOf(mapActivity, 3);

        mapActivity.findViewById(R.id.button_right).performClick();
        // The map starts the picker with an intent; the test builds the picker itself from that
        // intent, since Robolectric does not launch it.
        CategoryPickerActivity picker = Robolectric.buildActivity(CategoryPickerActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ListView categories = picker.getListView();
        idleUntil(() -> categories.getAdapter() != null);
        assertEquals(3, categories.getAdapter().getCount());
        assertEquals("Sights", ((BaseItem) categories.getAdapter().getItem(0)).title);
        // The current category, Sights, comes checked; tapping row 0 unchecks it and rows 1 and 2
        // check the other two.
        assertTrue(categories.isItemChecked(0));
        categories.performItemClick(categories, 0, 0);
        categories.performItemClick(categories, 1, 1);
        categories.performItemClick(categories, 2, 2);
        // The picker's result code and intent are then routed back to the map's embedded activity
        // id with request code 0, through the host's dispatchActivityResult.
        picker.findViewById(R.id.okbtn).performClick();
        // the result comes back to the map through the tab host, as on a device
        ReflectionHelpers.callInstanceMethod(Activity.class, main, "dispatchActivityResult",
                ClassParameter.from(String.class, ReflectionHelpers.getField(mapActivity, "mEmbeddedID")),
                ClassParameter.from(int.class, 0), ClassParameter.from(int.class, shadowOf(picker).getResultCode()),
                ClassParameter.from(Intent.class, shadowOf(picker).getResultIntent()),
                ClassParameter.from(Class.forName("android.app.ComponentCaller"), null), ClassParameter.from(String.class, "result"));

        // Two markers remain: the concert from a picked category, and Villa Melzi, kept as a
        // favourite although Sights is no longer picked; with Sights gone, its itinerary is not
        // drawn either.
        GoogleMap map = googleMapOf(mapActivity, 2);
        assertEquals("Summer concert on the lake", map.getMarkers().get(0).getTitle());
        assertEquals("Villa Melzi Gardens", map.getMarkers().get(1).getTitle());
        assertEquals(0, map.getPolylines().size());
    }

    @Test
    public void aPoiWhoseMapIconIsMissingGetsNoMarkerAndTheMapStillOpens() throws Exception {
        // The server answers 404 for this icon path, so POIs whose map icon is fetched from it
        // can't get a marker.
        responses.put("/icons/poi-map.png", new MockResponse().setResponseCode(404));
        importContent();
        DataAdapter.getInstance(app).setFave("villamelzi", true);
        open(0);

        // Only the favourite, whose icon is a local resource, keeps its marker; the itinerary is
        // still drawn and the map opens.
        GoogleMap map = googleMapOf(openMapTab(), 1);

        assertEquals("Villa Melzi Gardens", map.getMarkers().get(0).getTitle());
        assertEquals(1, map.getPolylines().size());
    }

    @Test
    public void anItineraryWithoutColourOrWidthIsDrawnRedTwoPixelsWide() {
        PolylineOptions line = OnMapPoiAndItinerariesLoadBusiness.buildPolylineOptions(new LMItineraryItem(), new LatLng[0]);

        assertEquals(Color.RED, line.getColor());
        assertEquals(2f, line.getWidth(), 0);
    }

    @Test
    public void aMapStyleWithZoomAndRegionGoesIntoABundleAndComesBack() {
        // Latitude and longitude are JSON strings, while the zoom is read from the "@text" entry
        // of an object and comes back as the int 15.
        LMMapStyle style = LMMapStyle.Builder.build("{\"latitude\": \"45.9850\", \"longitude\": \"9.2605\", \"zoom\": {\"@text\": \"15\"}}");
        // The fourth argument comes back as the west longitude 9.23.
        style.setRegionBounds(new LMMapStyle.Bounds(46.00, 45.97, 9.29, 9.23));
        Bundle bundle = new Bundle();
        bundle.putSerializable("style", style);
        // A Bundle keeps the object itself until it is parcelled, so only a write to a Parcel and
        // a read back forces real serialization of the style and its bounds.
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(bundle);
        // Rewinds the parcel so the read starts at the bundle just written.
        parcel.setDataPosition(0);

        LMMapStyle back = (LMMapStyle) parcel.readBundle(getClass().getClassLoader()).getSerializable("style");

        assertEquals(15, back.getZoomLevel());
        assertEquals(9.23, back.getRegionBounds().getLonWest(), 0);
    }

    @Test
    public void theInfoWindowOfARatedPoiAfterAnUnratedOneShowsItsStarsAndCentresTheMapKeepingItsZoom() throws Exception {
        importContent();
        open(0);
        M2AMapActivity mapActivity = openMapTab();
        GoogleMap map = googleMapOf(mapActivity, 3);
        // First builds the info window for the unrated concert, so the check below shows that the
        // rating view is made visible again for a rated POI.
        mapActivity.getInfoWindow(LMPoiItemAdapter.convertBaseItemIntoLmPoiItem(DataAdapter.getInstance(app).getItem("concert")));
        Marker basilica = map.getMarkers().get(1);

        // Showing the basilica's window moves the camera onto it.
        basilica.showInfoWindow();

        View window = map.getInfoWindowAdapter().getInfoWindow(basilica);
        assertEquals(View.VISIBLE, window.findViewById(R.id.rating).getVisibility());
        CameraUpdate move = map.getLastCameraUpdate();
        assertAt(45.9861, 9.2603, move.getTarget());
        // the centre moves and the zoom stays (a camera position without zoom would zoom out to the whole world)
        assertNull(move.getCameraPosition());
    }

    @Test
    public void aMapStartedOnItsOwnStaysOpenWhenItsArButtonOrAnInfoWindowIsTapped() throws Exception {
        importContent();
        DataAdapter data = DataAdapter.getInstance(app);
        ArrayList<BaseItem> sights = new ArrayList<>(data.getList(data.getCategory("sights")).get());
        // A plain launcher activity, so the map runs on its own and not inside the tab host.
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        M2AMapActivity mapActivity = Robolectric.buildActivity(M2AMapActivity.class,
                M2AMapActivity.buildIntent(launcher, sights, null, null)).setup().get();
        GoogleMap map = googleMapOf(mapActivity, 3);

        // The alternative left button is tapped first; the map must stay open after it too.
        mapActivity.findViewById(R.id.button_left_alt).performClick();
        map.getOnInfoWindowClickListener().onInfoWindowClick(map.getMarkers().get(1));
        // the item is looked up in the background: wait for it, then let its result reach the screen
        CountDownLatch looked = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs its tasks one at a time in order, so this countdown runs only after
        // the lookup that the info window tap queued there has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(looked::countDown);
        assertTrue(looked.await(20, TimeUnit.SECONDS));
        // Idling then delivers the lookup's result to the main thread, where it opens the item.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(mapActivity.isFinishing());
        // The map is still open and still holds its three markers.
        assertEquals(3, map.getMarkers().size());
    }

    @Test
    public void thePoisAndTheItineraryOfTheMapAreRefreshedEachWithoutClearingTheOther() throws Exception {
        importContent();
        open(0);
        GenericListActivity sights = (GenericListActivity) current();
        M2AMapActivity mapActivity = openMapTab();
        GoogleMap map = googleMapOf(mapActivity, 3);

        // Refreshing the POIs with the same list rebuilds the markers but must leave the
        // itinerary's polyline in place.
        fragmentOf(mapActivity).refreshPOIs((ArrayList<LMPoiItem>) LMPoiItemAdapter.buildPoiItemListFromBaseItemList(sights.getList().get()), false, null);
        waitFor(() -> map.getMarkers().size() == 3);
        assertEquals(1, map.getPolylines().size());

        // Refreshing the itineraries then leaves the three markers and redraws the one polyline.
        fragmentOf(mapActivity).refreshItineraries(LMItinerariesAdapter.buildLMItinerariesListFromItineraries(sights.getItineraries()), false, null);
        assertEquals(3, map.getMarkers().size());
        assertEquals(1, map.getPolylines().size());
    }
}
