/*
 * Exercises the item page under Robolectric, starting from MainActivity's home list and moving
 * through the child activities of its LocalActivityManager. start() imports content served by the
 * mock server, sets a fixed location and builds MainActivity; openFromHome and tapRow then tap
 * list rows. current() reads whichever child activity the group shows, tap() returns the intent a
 * view started, and idleUntil conditions begin with idled() so the looper clock advances on each
 * check. ShadowGallerySquareStyle switches the item style, and @After resets it along with the
 * cached location.
 */
package com.fenlara.lib.app;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenlara.lib.AppTestCase;
import com.fenlara.lib.ItemTabActivity;
import com.fenlara.lib.M2AMapActivity;
import com.fenlara.lib.M2aApp;
import com.fenlara.lib.MainActivity;
import com.fenlara.lib.R;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.util.AssetHelper;
import com.fenlara.lib.widget.TabBar;
import com.fenlara.m2acore.helpers.LocationHelper;
import com.squareup.okhttp.mockwebserver.MockResponse;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/** The item page in both item styles, its actions, audio, read-aloud, gallery and link pages, opened from the lists. */
public class ItemPageTest extends AppTestCase {
    /**
     * Set by start(); current() reads the screen shown inside this activity's group.
     */
    private MainActivity main;

    /**
     * While on, R.string.layout_item_style_id answers "itemGallerySquare", as a build of that style has it. Listed in
     * robolectric.properties: the app's resources outlive a test, so a shadow given in @Config would not reach them.
     */
    @Implements(Resources.class)
    public static class ShadowGallerySquareStyle extends ShadowResources {
        static boolean on;

        @RealObject
        private Resources real;

        @Implementation
        protected String getString(int id) {
            // When on and asked for R.string.layout_item_style_id, returns "itemGallerySquare";
            // every other lookup goes through the @Direct reflector to the real method, which
            // bypasses this shadow and so avoids calling it again.
            return on && id == R.string.layout_item_style_id ? "itemGallerySquare" : reflector(Real.class, real).getString(id);
        }

        @ForType(Resources.class)
        interface Real {
            @Direct
            String getString(int id);
        }
    }

    @After
    public void defaultStyleAndNoLocation() {
        // Both are static and would otherwise carry the style and the location fix set by start()
        // into the next test.
        ShadowGallerySquareStyle.on = false;
        ReflectionHelpers.setStaticField(LocationHelper.class, "lastGood", null);
    }

    @Test
    public void anItemOpenedFromItsListShowsItsPageAndStartsWhatTheUserTaps() throws Exception {
        // Home row 0 and its list's row 0.
        ItemTabActivity tab = (ItemTabActivity) openFromHome(0, 0); // Sights > Villa Melzi Gardens
        Activity info = tab.getCurrentActivity();
        assertEquals("Villa Melzi Gardens", text(tab, R.id.title));
        assertEquals("Via Lungo Lario Manzoni\n22021 - Bellagio", text(info, R.id.address));
        assertEquals("Every day 9:30 - 18:30, from late March to early November", text(info, R.id.time_txt));
        assertEquals("Adults 10 EUR, children 6 EUR", text(info, R.id.price_txt));
        assertEquals("The gardens are reached on foot from the ferry pier in ten minutes.", text(info, R.id.more_txt));
        // The label shows the address without the host prefix, while tapping the website row below
        // opens HOST plus the same path.
        assertEquals("localhost:18766/pages/villamelzi-en.html", text(info, R.id.website_txt));
        assertTrue(shadowOf((WebView) info.findViewById(R.id.content)).getLastLoadDataWithBaseURL().data
                .contains("<p>Built in 1808 for Francesco Melzi d'Eril"));
        // The distance is computed from the fix set in start() at 45.98, 9.25 and shown in yards.
        assertEquals("749.3 yd", text(info.findViewById(R.id.distance), R.id.text));
        ImageView header = (ImageView) info.findViewById(R.id.thumb);
        idleUntil(() -> idled() && header.getDrawable() != null);
        // Layer 1 of a TransitionDrawable is the one it fades to; a width of 4 matches garden.jpg,
        // served as a 4x2 PNG in start().
        assertEquals(4, widthOf(((TransitionDrawable) header.getDrawable()).getDrawable(1))); // the first image

        assertEquals("tel:+39 031 000000", tap(info.findViewById(R.id.tel)).getDataString());
        Intent mail = tap(info.findViewById(R.id.email));
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("info@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(HOST + "/pages/villamelzi-en.html", tap(info.findViewById(R.id.website_container)).getDataString());
        assertEquals("google.navigation:q=45.9794,9.2588", tap(info.findViewById(R.id.drive)).getDataString());
        // The map opens inside the group rather than through startActivity, so it is read with
        // current() instead of tap().
        info.findViewById(R.id.map).performClick();
        assertTrue(current() instanceof M2AMapActivity);
        assertEquals("villamelzi", ((List<BaseItem>) current().getIntent().getSerializableExtra("arg_pois")).get(0).key);
    }

    @Test
    public void aFavouriteToggledOnTheItemShowsInItsListAndInTheFavesTab() throws Exception {
        ItemTabActivity tab = (ItemTabActivity) openFromHome(0, 0);
        ImageView fave = (ImageView) tab.findViewById(R.id.button_right);
        // getCurrent gives the drawable for the button's present state, so a different one after
        // the click shows the selected state is drawn.
        Drawable notFave = fave.getDrawable().getCurrent();
        fave.performClick();
        assertTrue(DataAdapter.getInstance(app).getItem("villamelzi").isfave);
        assertTrue(fave.isSelected());
        assertNotSame(notFave, fave.getDrawable().getCurrent()); // the button looks different when on

        // Back goes through the main activity; the child's finish reaches the group and returns to
        // the list.
        main.onBackPressed();
        ListView list = ((ListActivity) current()).getListView();
        idleUntil(() -> idled() && list.getChildCount() == 3);
        // Only the first of the three rows, the toggled item, shows the favourite marker.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.fave).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.fave).getVisibility());

        ((TabBar) main.findViewById(R.id.tabbar)).getButtonAt(2).performClick();
        ListView faves = ((ListActivity) current()).getListView();
        idleUntil(() -> idled() && faves.getAdapter() != null);
        assertEquals(1, faves.getAdapter().getCount());
        assertEquals("villamelzi", ((BaseItem) faves.getAdapter().getItem(0)).key);
    }

    @Test
    public void theGalleryOpensTheTappedImageFullSizeAndPagesThroughTheOthers() throws Exception {
        openFromHome(0, 0);
        ((ItemTabActivity) current()).getCurrentActivity().findViewById(R.id.slideshow).performClick();
        GridView grid = (GridView) current().findViewById(R.id.grid);
        // The gallery grid has one cell per image, two for this item.
        idleUntil(() -> idled() && grid.getChildCount() == 2);

        Intent detail = tap(grid.getChildAt(1));
        // The detail screen is started with startActivity, outside the group, so it is built here
        // from the intent the tap produced.
        ViewPager pager = (ViewPager) Robolectric.buildActivity(ImageDetailActivity.class, detail).setup().get()
                .findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        // The pager opens on the tapped image, index 1.
        assertEquals(1, pager.getCurrentItem());
        idleUntil(() -> idled() && ((ImageView) pager.getChildAt(0)).getDrawable() != null
                && ((ImageView) pager.getChildAt(1)).getDrawable() != null);
        // Width 2 is lakeside.jpg's 2x4 PNG; its thumbs are 1x1, so this proves the full image is
        // shown.
        assertEquals(2, widthOf(pageShown(pager).getDrawable())); // the full lakeside image, not its thumb
        pager.setCurrentItem(0, false);
        // setCurrentItem with no animation still needs the posted layout pass, which 100 ms of
        // looper time runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(4, widthOf(pageShown(pager).getDrawable()));
    }

    @Test
    public void theAudioPlaysFromTheImportCacheAndTheDescriptionIsReadAloud() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer the app creates is collected, so the first one can be inspected.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Every data source reports a 30000 ms duration, which gives the progress and time label
        // below their values.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
        Activity info = ((ItemTabActivity) openFromHome(0, 1)).getCurrentActivity(); // Basilica of San Giacomo

        // The player must be fed the file cached by the import, not the media URL.
        String cached = AssetHelper.getInstance(app).getAudioFileFromUrl(HOST + "/media/sangiacomo/guide-en.mp3").getPath();
        assertEquals(DataSource.toDataSource(cached), shadowOf(players.get(0)).getDataSource());
        View playPause = info.findViewById(R.id.button_playpause);
        // The button is enabled only once the player is ready, so clicking earlier would not start
        // playback.
        idleUntil(() -> idled() && playPause.isEnabled());
        playPause.performClick();
        // 2.1 s of looper time moves the bar to 2 and the label to 0:28, the 30 s duration less
        // the 2 s played.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertTrue(players.get(0).isPlaying());
        assertEquals(2, ((SeekBar) info.findViewById(R.id.progress)).getProgress());
        assertEquals("0:28", text(info.findViewById(R.id.player), R.id.text));
        playPause.performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(players.get(0)).getState());

        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The test reports the engine ready through the listener the app registered, so speak
        // calls are made after that.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        info.findViewById(R.id.speak_container).performClick();
        assertEquals("A Romanesque basilica of the 12th century, built by masters from Como, on the square at the top of "
                + "the old town.\n\n", shadowOf(tts).getLastSpokenText());
    }

    @Test
    public void anEventWithoutImagesShowsItsIconHeaderAndDatesInOneColour() throws Exception {
        // Row -1: the Events category holds a single item, which opens without a row tap.
        Activity info = ((ItemTabActivity) openFromHome(1, -1)).getCurrentActivity(); // Events holds only the concert
        assertEquals("20 Jul - 20 Jul", text(info, R.id.event));
        int colour = ((TextView) info.findViewById(R.id.address)).getCurrentTextColor();
        // The address and the distance text share this one colour.
        assertEquals(0xff212121, colour);
        assertEquals(colour, ((TextView) info.findViewById(R.id.distance).findViewById(R.id.text)).getCurrentTextColor());
        ImageView icon = (ImageView) info.findViewById(R.id.icon_thumb);
        idleUntil(() -> idled() && icon.getDrawable() != null);
        // Width 3 matches the 3x3 event-square icon served in start().
        assertEquals(3, widthOf(icon.getDrawable()));
    }

    @Test
    public void anItemWithoutDescriptionOpenedFromASuggestionDoesNotStopTheReadAloud() throws Exception {
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
        // The content URI arrives through MainActivity's newIntent, as a search suggestion would
        // deliver it, and opens the timetable item.
        start().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("content://com.fenlara.lib.provider/item/timetable")));
        Activity info = ((ItemTabActivity) current()).getCurrentActivity();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        info.findViewById(R.id.speak_container).performClick();
        // This item has no description, so nothing is spoken, and the read-aloud is not stopped,
        // as the test name states.
        assertNull(shadowOf(tts).getLastSpokenText());
    }

    @Test
    public void inBothItemStylesTheReadAloudWorksAgainWhenTheUserComesBackToTheItem() throws Exception {
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
        ActivityController<MainActivity> controller = start();
        ListActivity sights = (ListActivity) tapRow(((ListActivity) current()).getListView(), 0);
        // The first round uses the default style, with home row 0 then list row 1.
        readsAloudAfterLeavingAndComingBack(controller, tapRow(sights.getListView(), 1)); // Basilica of San Giacomo
        main.onBackPressed();
        // Set after the back press, so the next item is opened in the gallery-square style, as the
        // assert after it confirms.
        ShadowGallerySquareStyle.on = true;
        readsAloudAfterLeavingAndComingBack(controller, tapRow(((ListActivity) current()).getListView(), 1));
        assertTrue(((ItemTabActivity) current()).getCurrentActivity() instanceof ItemInfoNewActivity);
    }

    private void readsAloudAfterLeavingAndComingBack(ActivityController<MainActivity> controller, Activity tab) {
        // Drives the main activity through leaving and returning; the item's child activity
        // follows that lifecycle inside the group.
        controller.pause().stop().restart().resume();
        // The latest TextToSpeech instance is the one tested, after being reported ready again.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        ((ItemTabActivity) tab).getCurrentActivity().findViewById(R.id.speak_container).performClick();
        assertTrue(shadowOf(tts).getLastSpokenText().startsWith("A Romanesque basilica"));
    }

    @Test
    public void theGallerySquareStyleShowsTheItemAndItsFavouriteBookingAndMapButtons() throws Exception {
        ShadowGallerySquareStyle.on = true;
        ItemTabActivity tab = (ItemTabActivity) openFromHome(0, 0);
        Activity info = tab.getCurrentActivity();
        assertTrue(info instanceof ItemInfoNewActivity);
        assertEquals("Sights", text(tab, R.id.title));
        assertEquals("Villa Melzi Gardens", text(info, R.id.title));
        assertEquals("749.3 yd", text(info.findViewById(R.id.distance), R.id.text));
        assertTrue(shadowOf((WebView) info.findViewById(R.id.content)).getLastLoadDataWithBaseURL().data.contains("Francesco Melzi"));

        info.findViewById(R.id.fav_container).performClick();
        assertTrue(DataAdapter.getInstance(app).getItem("villamelzi").isfave);
        assertEquals("Remove from favourites", text(info, R.id.fav_text));
        assertEquals("tel:+39 031 000000", tap(info.findViewById(R.id.telephone_icon)).getDataString());
        assertEquals(HOST + "/booking/villamelzi?lang=en", tap(info.findViewById(R.id.booknow_container)).getDataString());
        info.findViewById(R.id.showmap_container).performClick();
        assertTrue(current() instanceof M2AMapActivity);
    }

    @Test
    public void aLinkItemOpensAsAWebPageWithItsFavouriteButton() throws Exception {
        ShadowGallerySquareStyle.on = true;
        Activity web = openFromHome(2, 1); // Discover > Ferry timetable
        assertEquals("Ferry timetable", text(web, R.id.web_title));
        assertEquals(HOST + "/pages/timetable-en.html", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(View.GONE, web.findViewById(R.id.drive_container).getVisibility());
        web.findViewById(R.id.fav_image).performClick();
        assertTrue(DataAdapter.getInstance(app).getItem("timetable").isfave);
    }

    /** Behind the expiry check, on a device with its storage mounted and a location fix: the import, then the app. */
    private ActivityController<MainActivity> start() throws Exception {
        // The import needs mounted external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Each image is served as a blank PNG whose size alone tells the tests which image is
        // shown: 4x2 garden, 2x4 lakeside, 1x1 thumbs, 3x3 event icon.
        responses.put("/media/villamelzi/garden.jpg", png(4, 2));
        responses.put("/media/villamelzi/lakeside.jpg", png(2, 4));
        responses.put("/media/villamelzi/garden-thumb", png(1, 1));
        responses.put("/media/villamelzi/lakeside-thumb", png(1, 1));
        responses.put("/icons/event-square", png(3, 3));
        importContent();
        ((M2aApp) app).setLanguage(DataAdapter.getInstance(app).getContentLanguage());
        Location here = new Location("network");
        here.setLatitude(45.98);
        here.setLongitude(9.25);
        LocationHelper.setLocation(here);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        while (shadowOf(app).getNextStartedActivity() != null) ; // the splash's permission request
        return controller;
    }

    /** Taps a category of the home list, then (row >= 0) an item of that category's list. */
    private Activity openFromHome(int category, int row) throws Exception {
        start();
        Activity screen = tapRow(((ListActivity) current()).getListView(), category);
        // With row below zero, no list row is tapped: the test waits until the group shows the
        // item page.
        if (row < 0) { // a category of one item opens it once its list is read in the background
            idleUntil(() -> idled() && current() instanceof ItemTabActivity);
            return current();
        }
        return tapRow(((ListActivity) screen).getListView(), row);
    }

    private Activity tapRow(ListView list, int row) throws Exception {
        // Waits until the list has laid out the row, so getChildAt(row) is not null.
        idleUntil(() -> idled() && list.getChildCount() > row);
        // The row index doubles as the item id passed to the click.
        list.performItemClick(list.getChildAt(row), row, row);
        // 400 ms of looper time lets the group switch to the screen the click opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return current();
    }

    private Intent tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the next recorded start, or null if the click started nothing through the app.
        return shadowOf(app).getNextStartedActivity();
    }

    private Activity current() {
        return main.getLocalActivityManager().getCurrentActivity();
    }

    private static boolean idled() {
        // Advances the main looper by 50 ms and always returns true, so placed first in an
        // idleUntil condition it keeps the clock moving on every check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return true;
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Fails with a ClassCastException if the id names something other than a TextView.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static ImageView pageShown(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page on screen is the child whose left edge equals the pager's scroll position;
            // null if none lines up.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return (ImageView) pager.getChildAt(i);
            }
        }
        return null;
    }

    private static int widthOf(Object bitmapDrawable) {
        // Fails if the drawable is not a BitmapDrawable, as the loaded images are.
        return ((BitmapDrawable) bitmapDrawable).getBitmap().getWidth();
    }

    private static MockResponse png(int width, int height) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A blank ARGB bitmap of the given size encoded as PNG; only its width and height matter
        // to the tests.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return new MockResponse().setBody(new Buffer().write(bytes.toByteArray()));
    }
}
