/*
 * Opens the augmented reality screen as a user does, from the map of the Sights category, and
 * checks what reaches the ArchitectView. That covers the world path, the POI JSON passed in
 * World.loadPoisFromJsonData scripts and the device location. It also covers the url callbacks
 * that open an item page, hide the progress or show a message. Other tests cover the category
 * picker that narrows the points, the empty-list warning, and refusal when permissions, the camera
 * or the compass are missing. main hosts every screen, and answered keeps tapAr from answering the
 * same permission request twice.
 */
package com.fenlara.lib.wikitude;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.wikitude.architect.ArchitectView;
import com.fenlara.lib.AppTestCase;
import com.fenlara.lib.ItemTabActivity;
import com.fenlara.lib.M2AMapActivity;
import com.fenlara.lib.MainActivity;
import com.fenlara.lib.R;
import com.fenlara.lib.app.CategoryPickerActivity;
import com.fenlara.lib.app.HomeActivity;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.wikitudelib.WikitudeConstants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The augmented reality view as a user opens it from a map: the AR button, the permissions, the device check, the
 * points given to the AR engine (stand-in), the world's callbacks and the category picker.
 */
public class WikitudeMainActivityTest extends AppTestCase {

    /**
     * Prefix of the script that hands points to the world; pois strips it and the closing ");" to
     * reach the JSON array.
     */
    private static final String LOAD_POIS = "World.loadPoisFromJsonData(";
    /**
     * Features of a compatible device; one test removes one at a time to see the AR view refused.
     */
    private static final String[] DEVICE = {PackageManager.FEATURE_CAMERA, PackageManager.FEATURE_SENSOR_GYROSCOPE,
            PackageManager.FEATURE_LOCATION, PackageManager.FEATURE_SENSOR_ACCELEROMETER, PackageManager.FEATURE_SENSOR_COMPASS};

    private MainActivity main;
    /**
     * The last request passed to onRequestPermissionsResult; the shadow keeps returning the latest
     * request, so without this a later tap would answer an old one again.
     */
    private ShadowActivity.PermissionsRequest answered;

    @Test
    public void theArButtonOfTheMapOpensTheWorldWithItsPoisAndATappedPointOpensItsPage() throws Exception {
        Activity map = openMapOfSights();
        assertEquals(View.VISIBLE, map.findViewById(R.id.button_left_alt).getVisibility());

        Activity ar = tapAr(map, true);
        assertTrue(ar instanceof WikitudeMainActivity);
        // The AR screen is hosted in MainActivity's LocalActivityManager under the id "wikitude".
        assertEquals("wikitude", main.getLocalActivityManager().getCurrentId());
        ArchitectView view = (ArchitectView) ar.findViewById(R.id.architectView);
        assertEquals(WikitudeConstants.WORLD_URL, view.getWorldPath());
        // Opening the world path from the assets throws if the file is not packaged.
        app.getAssets().open(view.getWorldPath()).close();

        JSONArray pois = poisGiven(view, 0);
        // The three points of Sights, in list order, keyed by myId.
        assertEquals(Arrays.asList("villamelzi", "sangiacomo", "spartivento"), keys(pois));
        JSONObject villa = pois.getJSONObject(0);
        assertEquals("Villa Melzi Gardens", villa.getString("title"));
        assertEquals("English-style gardens on the lakeshore", villa.getString("subtitle"));
        // Coordinates are passed to the world as strings, hence the parse.
        assertEquals(45.9794, Double.parseDouble(villa.getString("latitude")), 1e-5);
        assertEquals(9.2588, Double.parseDouble(villa.getString("longitude")), 1e-5);
        // image is a file URI to an image the import cached, so it must exist on disk.
        assertTrue(new File(URI.create(villa.getString("image"))).isFile());
        assertEquals("2", villa.getString("availabilityStatus"));
        assertEquals("Unknown", villa.getString("availabilityLabel"));

        // the device location reaches the engine
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(45.98);
        here.setLongitude(9.26);
        shadowOf((LocationManager) ar.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // Runs the queued location callback on the main looper before the view's location is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(45.98, view.getLocation().getLatitude(), 1e-6);

        // A markerselected url with myId opens that item's page in the same host.
        assertTrue(worldInvokes(ar, "architectsdk://markerselected?myId=sangiacomo"));
        Activity page = main.getLocalActivityManager().getCurrentActivity();
        assertTrue(page instanceof ItemTabActivity);
        assertEquals("sangiacomo", ((ItemTabActivity) page).getItem().key);
    }

    @Test
    public void theCategoryButtonGivesTheWorldOnlyThePickedPointsAndTheWorldsMessagesShow() throws Exception {
        Activity map = openMapOfSights();
        // The favourite is what makes a Favourites row appear in the picker below.
        DataAdapter.getInstance(app).setFave("villamelzi", true);
        Activity ar = tapAr(map, true);
        ArchitectView view = (ArchitectView) ar.findViewById(R.id.architectView);
        poisGiven(view, 0);

        // The right button starts the picker; startedIntent finds its intent among the recorded
        // starts.
        ar.findViewById(R.id.button_right).performClick();
        Intent pick = startedIntent(CategoryPickerActivity.class);
        CategoryPickerActivity picker = Robolectric.buildActivity(CategoryPickerActivity.class, pick).setup().get();
        ListView choices = picker.getListView();
        // Waits until the list is filled and its first row, Sights, shows as checked.
        idleUntil(() -> choices.getAdapter() != null && choices.isItemChecked(0));
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < choices.getCount(); i++) {
            titles.add(((BaseItem) choices.getItemAtPosition(i)).title);
        }
        assertEquals(Arrays.asList("Sights", "Events", "Favourites"), titles);
        // Clicking all three rows toggles them: Sights off, Events and Favourites on.
        choices.performItemClick(choices, 0, 0);
        choices.performItemClick(choices, 1, 1);
        choices.performItemClick(choices, 2, 2);
        picker.findViewById(R.id.okbtn).performClick();

        // Scripts given so far, so only those the result triggers are looked at.
        int given = view.getJavascripts().size();
        // Hands the picker's result back to the AR screen as the system would.
        shadowOf(ar).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue(progress().isShowing());
        // Four scripts: two removeMarker calls, then one load per picked category, Events with
        // concert and market, Favourites with villamelzi.
        idleUntil(() -> view.getJavascripts().size() == given + 4);
        List<String> scripts = view.getJavascripts().subList(given, given + 4);
        assertEquals(Arrays.asList("World.removeMarker();", "World.removeMarker();"), scripts.subList(0, 2));
        List<String> shown = keys(pois(scripts.get(2)));
        shown.addAll(keys(pois(scripts.get(3))));
        assertEquals(Arrays.asList("concert", "market", "villamelzi"), shown);

        // loaded_pois tells the app the world finished loading, which hides the progress dialog.
        assertTrue(worldInvokes(ar, "architectsdk://markerselected?loaded_pois=true"));
        assertFalse(progress().isShowing());

        assertTrue(worldInvokes(ar, "architectsdk://markerselected?messagePoiDistance=true"));
        assertEquals(app.getString(R.string.alert_pois_far_msg), dialogMessage());
    }

    @Test
    public void withoutPoisTheWorldGetsNoneAndTheEmptyListWarningShows() throws Exception {
        importContent();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        device(DEVICE);
        // The map gets no list and no itineraries, so the AR view has no points to give.
        main.showMap(null, null);
        Activity ar = tapAr(main.getLocalActivityManager().getCurrentActivity(), true);

        assertTrue(ar instanceof WikitudeMainActivity);
        assertEquals(app.getString(R.string.warning_pois_empty_msg), ShadowToast.getTextOfLatestToast());
        assertTrue(((ArchitectView) ar.findViewById(R.id.architectView)).getJavascripts().isEmpty());
        assertFalse(progress().isShowing());
    }

    @Test
    public void theArViewIsNotOpenedWithoutPermissionsCameraOrCompass() throws Exception {
        Activity map = openMapOfSights();
        assertTrue(tapAr(map, false) instanceof M2AMapActivity);
        assertEquals(app.getString(R.string.warning_msg_permission_needed), ShadowToast.getTextOfLatestToast());

        // Each pass clears the features and fakes a device missing just one of them.
        for (String missing : new String[]{PackageManager.FEATURE_CAMERA, PackageManager.FEATURE_SENSOR_COMPASS}) {
            List<String> features = new ArrayList<>(Arrays.asList(DEVICE));
            features.remove(missing);
            shadowOf(app.getPackageManager()).clearSystemAvailableFeatures();
            device(features.toArray(new String[0]));
            // missing is the failure message, naming the feature the pass removed.
            assertTrue(missing, tapAr(map, true) instanceof M2AMapActivity);
            assertEquals(app.getString(R.string.warn_device_not_compatible_msg), dialogMessage());
        }
    }

    /** A device with these features and OpenGL ES 2. */
    private void device(String... features) {
        for (String feature : features) {
            FeatureInfo info = new FeatureInfo();
            info.name = feature;
            shadowOf(app.getPackageManager()).addSystemAvailableFeature(info);
        }
        ConfigurationInfo configuration = new ConfigurationInfo();
        // reqGlEsVersion packs the major version in the upper 16 bits, so 0x20000 is version 2.0.
        configuration.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(configuration);
    }

    /** Home > Sights, then the map of its points (as an item's map button opens it). */
    private Activity openMapOfSights() throws Exception {
        importContent();
        device(DEVICE);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView home = ((HomeActivity) main.getLocalActivityManager().getCurrentActivity()).getListView();
        idleUntil(() -> home.getAdapter() != null && home.getAdapter().getCount() > 0);
        main.showGenericItem((BaseItem) home.getItemAtPosition(0));
        HomeActivity sights = (HomeActivity) main.getLocalActivityManager().getCurrentActivity();
        // Sights holds three points, which the map then shows.
        idleUntil(() -> sights.getListView().getAdapter() != null && sights.getListView().getAdapter().getCount() == 3);
        main.showMap(sights.getList(), sights.getItineraries());
        return main.getLocalActivityManager().getCurrentActivity();
    }

    /** Taps the map's AR button and answers the permission request; returns the screen shown then. */
    private Activity tapAr(Activity map, boolean allow) throws Exception {
        map.findViewById(R.id.button_left_alt).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf((Activity) main).getLastRequestedPermission();
        // Answers only a new request; when none is made, the last recorded one is the one already
        // answered.
        if (request != null && request != answered) {
            assertTrue(Arrays.asList(request.requestedPermissions).containsAll(Arrays.asList(
                    android.Manifest.permission.CAMERA, android.Manifest.permission.ACCESS_FINE_LOCATION)));
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            if (allow) {
                // Grants on the app as well, so later checks pass without a new request.
                shadowOf(app).grantPermissions(request.requestedPermissions);
            }
            answered = request;
            main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return main.getLocalActivityManager().getCurrentActivity();
    }

    /** The world calls back the app through the url listener it registered on the engine. */
    private boolean worldInvokes(Activity ar, String url) {
        View view = ar.findViewById(R.id.architectView);
        // The listener is a private field of the view; reflection calls it as the world's
        // JavaScript would.
        ArchitectView.ArchitectUrlListener listener = ReflectionHelpers.getField(view, "urlListener");
        // urlWasInvoked returns whether the app handled the url.
        boolean handled = listener.urlWasInvoked(url);
        shadowOf(Looper.getMainLooper()).idle();
        return handled;
    }

    private JSONArray poisGiven(ArchitectView view, int index) throws Exception {
        idleUntil(() -> view.getJavascripts().size() > index);
        return pois(view.getJavascripts().get(index));
    }

    private static JSONArray pois(String script) throws Exception {
        // The script itself is the failure message.
        assertTrue(script, script.startsWith(LOAD_POIS) && script.endsWith(");"));
        // Cuts the prefix and the two trailing characters ");".
        return new JSONArray(script.substring(LOAD_POIS.length(), script.length() - 2));
    }

    private static List<String> keys(JSONArray pois) throws Exception {
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < pois.length(); i++) {
            keys.add(pois.getJSONObject(i).getString("myId"));
        }
        return keys;
    }

    private Intent startedIntent(Class<?> screen) {
        Intent intent;
        do {
            // Walks the recorded starts in order, skipping any without a component, until one
            // targets the class; assertNotNull fails if none is left.
            intent = shadowOf(app).getNextStartedActivity();
            assertNotNull(intent);
        } while (intent.getComponent() == null || !intent.getComponent().getClassName().equals(screen.getName()));
        return intent;
    }

    /** The AR view's progress dialog. */
    private static Dialog progress() {
        Dialog progress = null;
        // Keeps the last ProgressDialog among those shown, or null when there is none.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog) {
                progress = dialog;
            }
        }
        return progress;
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails unless the latest dialog is still showing.
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
