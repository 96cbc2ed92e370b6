/*
 * Drives MainActivity's tab screens as a user would after the sample guide is imported: tapping
 * rows, pressing back, switching tabs, sorting lists, paging the grid home, and loading RSS and
 * availability data from the mock server. The helpers reach each screen through main and the
 * current tab activity of its LocalActivityManager, so startMain must run before them. tap, rows
 * and the other readers wait with waitFor, which advances the main looper's clock in 350 ms steps
 * and sleeps between them so background loaders can post results; a condition that never holds
 * fails after 20 seconds. Tests that register server responses do so before the tap that makes the
 * screen fetch.
 */
package com.fenlara.lib;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlara.lib.app.CategoryPickerActivity;
import com.fenlara.lib.app.FavesActivity;
import com.fenlara.lib.app.HomeActivity;
import com.fenlara.lib.app.HomeGridPager;
import com.fenlara.lib.app.WeatherActivity;
import com.fenlara.lib.app.WebViewActivity;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.Category;
import com.fenlara.lib.data.Item;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.storage.database.DbAdapter;
import com.fenlara.lib.widget.TabBar;
import com.fenlara.lib.widget.TabButton;
import com.fenlara.m2acore.helpers.LocationHelper;
import com.squareup.okhttp.mockwebserver.MockResponse;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity's tabs, the category lists, the grid home, RSS and availability lists, and back, as a user runs them. */
public class MainScreensTest extends AppTestCase {

    /**
     * Set by startMain; current, list, tap, pressBack and the rest read through it and throw
     * before it is set.
     */
    private MainActivity main;

    @After
    public void forgetLocation() {
        // LocationHelper keeps the last good fix in a static field; clearing it keeps the fix
        // simulated by the sort test out of later tests, which expect an empty distance text.
        ReflectionHelpers.setStaticField(LocationHelper.class, "lastGood", null);
    }

    @Test
    public void aUserTapsTabsOpensAListAndAnItemAndGoesBackToTheRoot() throws Exception {
        importContent();
        TabBar tabs = startMain();
        assertEquals(Arrays.asList("Home", "Map", "Favourites", "Weather"), tabTitles(tabs));
        // Each tab's icon is its top compound drawable, set after the bar appears; wait for all
        // four.
        for (int i = 0; i < 4; i++) {
            final TabButton tab = tabs.getButtonAt(i);
            waitFor(() -> tab.getCompoundDrawables()[1] != null);
        }
        assertEquals(Arrays.asList("Sights", "Events", "Discover", "News", "Ferry lines", "Excursions"), rows(6));

        tap(0);
        assertEquals(Arrays.asList("Villa Melzi Gardens", "Basilica of San Giacomo", "Punta Spartivento"), rows(3));
        // Row 1 is the basilica: audio/video and rating marks shown, the fave mark gone because
        // nothing is starred, and an empty text because no location is known yet.
        View basilica = list().getChildAt(1);
        assertEquals("Romanesque church in the old town", text(basilica, R.id.list_item_description));
        assertEquals(View.VISIBLE, basilica.findViewById(R.id.audiovideo).getVisibility());
        assertEquals(View.VISIBLE, basilica.findViewById(R.id.rating).getVisibility());
        assertEquals(View.GONE, basilica.findViewById(R.id.fave).getVisibility());
        assertEquals("", text(basilica, R.id.text));

        tap(1);
        // Items open in ItemTabActivity, whose intent carries the tapped item under the base-item
        // extra.
        waitFor(() -> current() instanceof ItemTabActivity);
        assertEquals("sangiacomo", ((BaseItem) current().getIntent().getSerializableExtra("com.fenlara.extra.baseitem")).key);
        // The first back returns to the Sights list, the second to the home list.
        pressBack();
        assertEquals("Sights", rowsTitle(3));
        pressBack();
        assertEquals("Sights", rows(6).get(0));

        // Switching tabs replaces the current child activity and leaves the tapped button checked.
        tabs.getButtonAt(3).performClick();
        waitFor(() -> current() instanceof WeatherActivity);
        assertTrue(tabs.getButtonAt(3).isChecked());
        tabs.getButtonAt(0).performClick();
        waitFor(() -> current() instanceof HomeActivity);
        // Back on the home root asks before leaving; the positive button finishes MainActivity.
        pressBack();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to leave the guide?", text(exit.getWindow().getDecorView(), android.R.id.message));
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> main.isFinishing());
    }

    @Test
    public void tabTitlesAreInTheDeviceLanguageElseInTheDefaultOne() throws Exception {
        importContent();
        // Italian has its own titles for the three tabs after Home; German has none, so the
        // default ones show. Teardown restores the default locale.
        Locale.setDefault(Locale.ITALIAN);
        assertEquals(Arrays.asList("Home", "Mappa", "Preferiti", "Meteo"), tabTitles(startMain()));
        Locale.setDefault(Locale.GERMAN);
        assertEquals(Arrays.asList("Home", "Map", "Favourites", "Weather"), tabTitles(startMain()));
    }

    @Test
    public void theSortDialogOffersTheListTypesOrdersAndReordersTheListWhichOpensAgainInThatOrder() throws Exception {
        importContent();
        // Stars Punta Spartivento, then grants location and feeds one network fix nearest to it,
        // so the Distance order below puts it first and rows get distance text.
        DataAdapter.getInstance(app).setFave("spartivento", true);
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationHelper.requestLocationOnce(app);
        Location atThePoint = new Location(LocationManager.NETWORK_PROVIDER);
        atThePoint.setLatitude(45.9905);
        atThePoint.setLongitude(9.2617);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(atThePoint);
        startMain();
        tap(0);
        rows(3);
        // With a fix known, the first row's text is filled, and the starred third row shows its
        // fave mark.
        assertFalse(text(list().getChildAt(0), R.id.text).isEmpty());
        assertEquals(View.VISIBLE, list().getChildAt(2).findViewById(R.id.fave).getVisibility());

        // Name sorts alphabetically, Distance nearest first, Default by imported position, and
        // Starred puts the starred item ahead of the others in their default order.
        sortBy("Name");
        assertEquals(Arrays.asList("Basilica of San Giacomo", "Punta Spartivento", "Villa Melzi Gardens"), rows(3));
        sortBy("Distance");
        assertEquals(Arrays.asList("Punta Spartivento", "Basilica of San Giacomo", "Villa Melzi Gardens"), rows(3));
        sortBy("Default");
        assertEquals(Arrays.asList("Villa Melzi Gardens", "Basilica of San Giacomo", "Punta Spartivento"), rows(3));
        sortBy("Starred");
        assertEquals(Arrays.asList("Punta Spartivento", "Villa Melzi Gardens", "Basilica of San Giacomo"), rows(3));
        // The last chosen order is kept: reopening Sights from the home list lists it by name
        // again.
        sortBy("Name");
        pressBack();
        tap(0);
        assertEquals(Arrays.asList("Basilica of San Giacomo", "Punta Spartivento", "Villa Melzi Gardens"), rows(3));
        // A point list offers four orders; the two-link Discover list below offers no Distance.
        assertEquals(Arrays.asList("Default", "Distance", "Name", "Starred"), sortDialogItems());

        pressBack();
        tap(2);
        rows(2);
        assertEquals(Arrays.asList("Default", "Name", "Starred"), sortDialogItems());
    }

    @Test
    public void aSingleEntryOpensDirectlyExpiredItemsAreLeftOutAndALinkOpensItsPage() throws Exception {
        importContent();
        startMain();
        // Events shows a single entry, so tapping it opens that item's screen directly instead of
        // a one-row list.
        tap(1);
        waitFor(() -> current() instanceof ItemTabActivity);
        assertEquals("concert", ((BaseItem) current().getIntent().getSerializableExtra("com.fenlara.extra.baseitem")).key);
        pressBack();

        // Excursions behaves the same with its single item.
        tap(5);
        waitFor(() -> current() instanceof ItemTabActivity);
        assertEquals("ghisallo", ((BaseItem) current().getIntent().getSerializableExtra("com.fenlara.extra.baseitem")).key);
        pressBack();
        assertEquals("Sights", rows(6).get(0));

        // Discover lists two link entries; a link opens WebViewActivity with the entry's key as
        // its item-key extra.
        tap(2);
        assertEquals(Arrays.asList("A short history of Bellagio", "Ferry timetable"), rows(2));
        tap(1);
        waitFor(() -> current() instanceof WebViewActivity);
        assertEquals("timetable", current().getIntent().getStringExtra("com.fenlara.extra.webview.itemkey"));
    }

    @Test
    public void anRssCategoryListsItsFeedOrShowsTheUnavailableView() throws Exception {
        importContent();
        startMain();
        tap(3);
        // Nothing is registered yet, so the feed request gets 404 and the screen shows its
        // unavailable view instead of rows.
        waitFor(() -> current().findViewById(R.id.rss_service_unavailable).getVisibility() == View.VISIBLE);
        pressBack();

        // Registered before the next tap fetches the feed again; its one entry links to a page and
        // icons on the mock host, the icons answered by the stub media route.
        responses.put("/rss/news-en.json", new MockResponse().setBody("{\"entry\":[{\"title\":\"Ferries on strike\","
                + "\"summary\":\"No boats on Monday\",\"url\":\"" + HOST + "/pages/strike.html\",\"ico\":{\"map\":\""
                + HOST + "/icons/m.png\",\"square\":\"" + HOST + "/icons/s.png\",\"full\":\"" + HOST + "/icons/f.png\"}}]}"));
        tap(3);
        assertEquals(Arrays.asList("Ferries on strike"), rows(1));
        assertEquals("No boats on Monday", text(list().getChildAt(0), R.id.list_item_description));
        assertEquals(View.GONE, current().findViewById(R.id.rss_service_unavailable).getVisibility());
        // An RSS entry opens its url in WebViewActivity, passed as the item key.
        tap(0);
        waitFor(() -> current() instanceof WebViewActivity);
        assertEquals(HOST + "/pages/strike.html", current().getIntent().getStringExtra("com.fenlara.extra.webview.itemkey"));
    }

    @Test
    public void aCategoryWithAnAvailabilityUrlShowsEachItemsStateOrUnknown() throws Exception {
        importContent();
        startMain();
        tap(4);
        rows(2);
        // Waiting for the fetch ensures Unknown is the answer to a 404, not the state before any
        // request.
        waitFor(() -> requests("/availability/ferries.xml") == 1);
        assertEquals(Arrays.asList("Unknown", "Unknown"), availability());
        pressBack();

        // As the last reply shows, the first row follows id 1 and the second id 2; here stato 0
        // reads Closed and stato 3 Busy.
        responses.put("/availability/ferries.xml", new MockResponse().setBody("<impianti>"
                + "<impianto><id>2</id><stato>3</stato></impianto><impianto><id>1</id><stato>0</stato></impianto>"
                + "</impianti>"));
        tap(4);
        waitFor(() -> Arrays.asList("Closed", "Busy").equals(availability()));
        pressBack();
        // Only id 1 is sent, now with stato 1: the first row turns Open, and the second keeps Busy
        // although id 2 is missing from this reply.
        responses.put("/availability/ferries.xml", new MockResponse().setBody(
                "<impianti><impianto><id>1</id><stato>1</stato></impianto></impianti>"));
        tap(4);
        waitFor(() -> Arrays.asList("Open", "Busy").equals(availability()));
    }

    @Test
    public void theGridHomePagesThroughTheCategoriesAndAGridCategoryShowsItsOwn() throws Exception {
        importContent();
        startMain();
        // Six categories fit one page, so the page indicator is hidden.
        openGrid("guide");
        assertEquals(Arrays.asList("Sights", "Events", "Discover", "News", "Ferry lines", "Excursions"), gridPage(0));
        assertEquals(1, pager().getAdapter().getCount());
        assertEquals(View.GONE, current().findViewById(R.id.indicator).getVisibility());
        GridView grid = (GridView) pageFragment(0).getView().findViewById(R.id.gridview);
        // A grid cell opens its category as a list row does.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals("Sights", rowsTitle(3));
        pressBack();
        waitFor(() -> current() instanceof HomeGridPager);
        // Any category can open as a grid; the ferries one shows its two lines and keeps its own
        // title in the top bar.
        openGrid("ferries");
        assertEquals(Arrays.asList("Bellagio - Varenna", "Bellagio - Cadenabbia"), gridPage(0));
        assertEquals("Ferry lines", text(current().findViewById(R.id.topbar), R.id.title));

        // Four more root categories at positions 10 to 13 make ten; a page holds nine cells, so
        // the grid needs two pages, with More 3, last by position, alone on the second.
        for (int i = 0; i < 4; i++) {
            BaseItem more = new Category();
            more.key = "more" + i;
            more.parent = "guide";
            more.title = "More " + i;
            more.position = 10 + i;
            more.insert(new DbAdapter(app).getWritableDatabase());
        }
        openGrid("guide");
        assertEquals(2, pager().getAdapter().getCount());
        assertEquals(View.VISIBLE, current().findViewById(R.id.indicator).getVisibility());
        assertEquals(9, gridPage(0).size());
        // The second page's fragment is made when the pager moves to it, so wait for its view.
        pager().setCurrentItem(1);
        waitFor(() -> pageFragment(1) != null && pageFragment(1).getView() != null);
        assertEquals(Arrays.asList("More 3"), gridPage(1));
    }

    @Test
    public void aListRowReusedForARatedItemShowsItsRating() throws Exception {
        importContent();
        // Lido sets no rating, and its position of -1 puts it first in the default order, where
        // its row's rating mark is invisible.
        Item lido = new Item();
        lido.key = "lido";
        lido.parent = "sights";
        lido.title = "Lido of Bellagio";
        lido.type = BaseItem.TYPE_POI;
        lido.position = -1;
        lido.insert(new DbAdapter(app).getWritableDatabase());
        startMain();
        tap(0);
        assertEquals("Lido of Bellagio", rows(3).get(0));
        assertEquals(View.INVISIBLE, list().getChildAt(0).findViewById(R.id.rating).getVisibility());

        // After sorting by name, the first row view, reused from Lido, shows the rated basilica
        // and must show its rating again, while Lido's row hides it.
        sortBy("Name");
        assertEquals(Arrays.asList("Basilica of San Giacomo", "Lido of Bellagio", "Punta Spartivento"), rows(3));
        assertEquals(View.VISIBLE, list().getChildAt(0).findViewById(R.id.rating).getVisibility());
        assertEquals(View.INVISIBLE, list().getChildAt(1).findViewById(R.id.rating).getVisibility());
    }

    @Test
    public void theMapsCategoryPickerChecksEachCategoryOfTheShownPoints() throws Exception {
        importContent();
        // A new root point-list category at depth 0, so the picker can list it alongside events
        // and discover.
        BaseItem more = new Category();
        more.key = "lidos";
        more.parent = "guide";
        more.title = "Lidos";
        more.type = BaseItem.TYPE_POILIST;
        more.depth = 0;
        more.insert(new DbAdapter(app).getWritableDatabase());
        // The picker receives the parent keys of the points shown on the map.
        Intent pick = new Intent(app, CategoryPickerActivity.class)
                .putExtra(CategoryPickerActivity.MAP_ITEM_PARENT_KEYS, new ArrayList<>(Arrays.asList("events", "discover", "lidos")));
        ListView categories = Robolectric.buildActivity(CategoryPickerActivity.class, pick).setup().get().getListView();
        waitFor(() -> categories.getAdapter() != null);

        assertEquals("Lidos", ((BaseItem) categories.getItemAtPosition(2)).title);
        assertEquals(Arrays.asList(false, true, true), Arrays.asList(categories.isItemChecked(0),
                categories.isItemChecked(1), categories.isItemChecked(2)));
    }

    @Test
    public void aLinkPageForAKeyNotInTheGuideOpensEmptyAlsoWithOptions() throws Exception {
        importContent();
        // The item key is a URL that matches no guide entry, and an options extra is sent as well.
        Intent link = new Intent(app, WebViewActivity.class).putExtra(WebViewActivity.EXTRA_ITEM_KEY, HOST + "/pages/strike.html")
                .putExtra(TabButton.EXTRA_OPTIONS, "{\"styleId\":\"\"}");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, link).setup().get();
        // No URL reaches the web view in this case.
        assertEquals(null, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void theSearchButtonOfAListRunOutsideTheTabsStartsTheSearchThere() throws Exception {
        importContent();
        // Built alone, outside MainActivity's tabs; pressing its left top-bar button must not end
        // it.
        FavesActivity faves = Robolectric.buildActivity(FavesActivity.class).setup().get();
        faves.findViewById(R.id.button_left).performClick();
        assertFalse(faves.isFinishing());
    }

    @Test
    public void backFromAListWhoseEarlierScreensAreGoneKeepsTheApp() throws Exception {
        importContent();
        startMain();
        // The id of the home tab's child activity, destroyed below while the Sights list it opened
        // is showing.
        String home = main.getLocalActivityManager().getCurrentId();
        tap(0);
        rows(3);
        main.getLocalActivityManager().destroyActivity(home, true);
        pressBack();
        // Back from the list must not finish MainActivity even though the screen it would return
        // to is gone.
        assertFalse(main.isFinishing());
    }

    private TabBar startMain() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home list's six rows mark the main screen as ready.
        waitFor(() -> current() instanceof HomeActivity && list() != null && list().getChildCount() == 6);
        return (TabBar) main.findViewById(R.id.tabbar);
    }

    private Activity current() {
        // The current tab's child activity; it changes as screens open and close within the tab.
        return main.getLocalActivityManager().getCurrentActivity();
    }

    private ListView list() {
        // Null when the current screen has no list, which is why the waiters check it before
        // reading.
        return (ListView) current().findViewById(android.R.id.list);
    }

    private void tap(final int row) throws Exception {
        waitFor(() -> list() != null && list().getChildCount() > row);
        final Activity before = current();
        // The row number is passed as both position and id.
        list().performItemClick(list().getChildAt(row), row, row);
        // A tap must open a new screen; one that leaves the same activity current times out here.
        waitFor(() -> current() != before);
    }

    private List<String> rows(final int count) throws Exception {
        // Waits for exactly count row views, which counts only rows on screen; any other count
        // times out.
        waitFor(() -> list() != null && list().getChildCount() == count);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            titles.add(text(list().getChildAt(i), R.id.title));
        }
        return titles;
    }

    /** The title of the list screen once it shows its rows. */
    private String rowsTitle(int count) throws Exception {
        rows(count);
        return text(current().findViewById(R.id.topbar), R.id.title);
    }

    /**
     * Reads the rows as they are without waiting; callers wait for the fetch or the expected
     * states first.
     */
    private List<String> availability() {
        List<String> states = new ArrayList<>();
        for (int i = 0; i < list().getChildCount(); i++) {
            states.add(text(list().getChildAt(i), R.id.tv_available_view_title));
        }
        return states;
    }

    /** The orders the sort dialog offers, alphabetically. */
    private List<String> sortDialogItems() throws Exception {
        current().findViewById(R.id.button_right).performClick();
        // One looper step, so the dialog the button opens is shown before it is read.
        waitFor(() -> true);
        List<String> items = new ArrayList<>();
        for (CharSequence item : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()) {
            items.add(item.toString());
        }
        // Sorted so the check does not depend on the order the dialog lists them in.
        Collections.sort(items);
        return items;
    }

    private void sortBy(String order) throws Exception {
        current().findViewById(R.id.button_right).performClick();
        waitFor(() -> true);
        // Finds the order's label among the dialog items and clicks that position.
        int index = Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()).indexOf(order);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        // Another step lets the list reorder before rows are read.
        waitFor(() -> true);
    }

    /** Opens a category as MainActivity opens one whose style is the grid's. */
    private void openGrid(String key) throws Exception {
        Category category = DataAdapter.getInstance(app).getCategory(key);
        // Giving the category passed to showList the grid style makes MainActivity open it in
        // HomeGridPager.
        category.style = main.getString(R.string.layout_grid_style_id);
        main.showList(category);
        // Pages are fragments made after the pager activity starts, so wait for the first one's
        // view.
        waitFor(() -> current() instanceof HomeGridPager && pager().getAdapter() != null && pageFragment(0) != null
                && pageFragment(0).getView() != null);
    }

    private ViewPager pager() {
        return (ViewPager) current().findViewById(R.id.pager);
    }

    private Fragment pageFragment(int page) {
        for (Fragment fragment : ((FragmentActivity) current()).getSupportFragmentManager().getFragments()) {
            // Pages are matched by their num argument; null entries in the fragment list are
            // skipped, and null is returned when the page is not made yet.
            if (fragment != null && fragment.getArguments().getInt("num") == page) return fragment;
        }
        return null;
    }

    private List<String> gridPage(int page) throws Exception {
        final GridView grid = (GridView) pageFragment(page).getView().findViewById(R.id.gridview);
        // Waits until every adapter item has its cell view.
        waitFor(() -> grid.getChildCount() == grid.getAdapter().getCount());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            titles.add(text(grid.getChildAt(i), R.id.title));
        }
        return titles;
    }

    private static List<String> tabTitles(TabBar tabs) {
        List<String> titles = new ArrayList<>();
        // Counts tabs by walking up to the first index with no container.
        for (int i = 0; tabs.getButtonContainerAt(i) != null; i++) {
            titles.add(tabs.getButtonAt(i).getText().toString());
        }
        return titles;
    }

    private static String text(View parent, int id) {
        // Throws if the view lacks that id or it is not a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Back as the device's back key sends it to the main window. */
    private void pressBack() throws Exception {
        // A down and an up event, the pair a key press sends, so MainActivity's own back handling
        // runs.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // A looper step lets the back take effect before the next check.
        waitFor(() -> true);
    }

    /** Runs the main looper, its clock going on, until the condition holds while the background work goes on. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        do {
            // Unlike idleUntil, this moves the looper's clock 350 ms each round, so delayed posts
            // run too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
            Thread.sleep(10);
            // The deadline is checked before the condition, and the do-while runs one step even
            // when the condition already holds, which is what waitFor(() -> true) relies on.
            assertTrue("timed out", System.currentTimeMillis() < end);
        } while (!condition.call());
    }
}
