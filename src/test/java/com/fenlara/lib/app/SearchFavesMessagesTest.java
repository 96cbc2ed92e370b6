/*
 * Robolectric tests for search, suggestions, favourites and messages, driven through a real
 * MainActivity whose tab screen changes with each new intent. startMain imports the content when
 * needed, builds MainActivity into the shared controller and main fields, and waits for the home
 * list, so every helper that reads current() or sends an intent needs startMain to have run first.
 * Searches go in as ACTION_SEARCH intents, and suggestions are read from the app's content
 * provider and then opened with ACTION_VIEW. The message tests run MessagesCheckTask against the
 * mock server's /messages.json and read the stored messages back through DataAdapter.
 */
package com.fenlara.lib.app;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlara.lib.AppTestCase;
import com.fenlara.lib.ItemTabActivity;
import com.fenlara.lib.MainActivity;
import com.fenlara.lib.R;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.data.Message;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.util.MessagesCheckTask;
import com.fenlara.lib.widget.TabBar;
import com.squareup.okhttp.mockwebserver.MockResponse;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchFavesMessagesTest extends AppTestCase {
    /**
     * Authority URI of the app's provider; openSuggestion appends the suggestion query path to it.
     */
    private static final String PROVIDER = "content://com.fenlara.lib.provider/";

    /**
     * Set by startMain; current(), searchKeys and openSuggestion use them, so they fail if called
     * before startMain.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Test
    public void aSearchFromTheListsButtonListsTheMatchesAndOpensOne() throws Exception {
        startMain();
        current().findViewById(R.id.button_left).performClick();
        // the search dialog (the system's) hands the typed text to MainActivity as ACTION_SEARCH
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Lario"));

        SearchActivity search = (SearchActivity) current();
        // The search list gets its adapter asynchronously, so the rows can only be read once the
        // adapter is set.
        idleUntil(() -> search.getListView().getAdapter() != null);
        assertEquals("Lario", ((TextView) search.findViewById(R.id.title)).getText().toString());
        assertEquals(Arrays.asList("concert", "villamelzi"), keys(search.getListView()));
        // Position 1 is "villamelzi", the second key asserted just above.
        click(search.getListView(), 1);
        assertOpened("villamelzi", "Villa Melzi Gardens");
    }

    @Test
    public void aSearchMatchesTitleSummaryStreetCityOrCountryTakesQuotesAndEmptyFindsNothing() throws Exception {
        startMain();
        // Each query goes through the same controller, so the matches of one query must not leak
        // into the next list.
        assertEquals(Arrays.asList("history", "villamelzi"), searchKeys("villa"));        // title, summary
        assertEquals(Arrays.asList("sangiacomo"), searchKeys("Piazza della"));           // street
        assertEquals(Arrays.asList("villamelzi"), searchKeys("Italy"));                  // country
        assertEquals(8, searchKeys("Bellagio").size());                                   // city (5), titles
        // A query with an apostrophe must still match and return one row.
        assertEquals(Arrays.asList("ghisallo"), searchKeys("cyclists' sanctuary"));
        // An empty query gives an empty list, not every item.
        assertEquals(new ArrayList<String>(), searchKeys(""));
    }

    @Test
    public void aSuggestionWhileTypingOpensThatItemOrList() throws Exception {
        startMain();
        // openSuggestion also checks that exactly one suggestion comes back for the typed text and
        // that it carries this key.
        openSuggestion("vil", "villamelzi");
        assertOpened("villamelzi", "Villa Melzi Gardens");

        // A suggestion whose key is a category opens a HomeActivity listing that category's
        // children in this order.
        openSuggestion("sigh", "sights");
        HomeActivity list = (HomeActivity) current();
        assertEquals("Sights", ((TextView) list.findViewById(R.id.title)).getText().toString());
        idleUntil(() -> list.getListView().getAdapter() != null);
        assertEquals(Arrays.asList("villamelzi", "sangiacomo", "spartivento"), keys(list.getListView()));
    }

    @Test
    public void theFavesTabListsTheFavouritesAndOpensThem() throws Exception {
        importContent();
        // The faves are stored before startMain, so the tab reads them when it opens.
        DataAdapter.getInstance(app).setFave("concert", true);
        DataAdapter.getInstance(app).setFave("villamelzi", true);
        startMain();
        ((TabBar) main.findViewById(R.id.tabbar)).getButtonAt(2).performClick();

        FavesActivity faves = (FavesActivity) current();
        assertEquals("Favourites", ((TextView) faves.findViewById(R.id.title)).getText().toString());
        idleUntil(() -> faves.getListView().getAdapter() != null);
        assertEquals(2, faves.getListView().getAdapter().getCount());
        // The order of the faves list is not asserted, so the row to tap is found by its key.
        int villa = keys(faves.getListView()).indexOf("villamelzi");
        click(faves.getListView(), villa);
        assertOpened("villamelzi", "Villa Melzi Gardens");
    }

    @Test
    public void aFaveMarksOnlyTheItemWithThatKey() throws Exception {
        importContent();
        DataAdapter data = DataAdapter.getInstance(app);
        data.setFave("sights", true);     // the FTS key match: not its children (parentkey sights)
        data.setFave("walks", true);
        // Clearing a fave removes it, so only "sights" is left.
        data.setFave("walks", false);
        assertEquals(1, data.getFaves().size());
        assertEquals("sights", data.getFaves().get(0).key);
    }

    @Test
    public void newMessagesShowOnTheHomeListAndOnceOpenedAreRead() throws Exception {
        importContent();
        // Two unread messages; the one published later must come first in the list.
        responses.put("/messages.json", new MockResponse().setBody("{\"entry\":["
                + "{\"type\":\"info\",\"title\":\"Ferries run late\",\"published\":\"2026-05-01T10:00:00Z\"},"
                + "{\"type\":\"info\",\"title\":\"Concert moved\",\"published\":\"2026-06-01T10:00:00Z\"}]}"));
        startMain();
        Activity home = current();
        ImageButton button = (ImageButton) home.findViewById(R.id.button_right_alt);
        // The drawable is polled until it turns into the new-message icon, which shows that the
        // check at start has finished.
        idleUntil(() -> shadowOf(button.getDrawable()).getCreatedFromResId() == R.drawable.btn_message_new);

        button.performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        // The Intent that the button started is built into its own activity, because it does not
        // open inside the tab.
        ListView list = Robolectric.buildActivity(MessagesActivity.class, started).setup().get().getListView();
        assertEquals(2, list.getAdapter().getCount());
        TextView first = (TextView) list.getAdapter().getView(0, null, list).findViewById(android.R.id.text1);
        assertEquals("Concert moved", first.getText().toString());
        // Unread rows are shown in bold; the row is built before the messages are marked as read.
        assertEquals(Typeface.defaultFromStyle(Typeface.BOLD), first.getTypeface());
        assertEquals("Ferries run late", ((Message) list.getAdapter().getItem(1)).getTitle());

        // Building MessagesActivity marked the stored messages read; get(0) is the newest message.
        assertTrue(DataAdapter.getInstance(app).getAllMessages().get(0).isRead());
        // A pause and resume of the home screen makes it check again; the icon is only expected to
        // go plain after the request count has risen.
        controller.pause().resume();
        idleUntil(() -> requests("/messages.json") >= 3);
        idleUntil(() -> shadowOf(button.getDrawable()).getCreatedFromResId() == R.drawable.btn_message);
        // The repeated fetch of the same two messages stored no duplicates.
        assertEquals(2, DataAdapter.getInstance(app).getAllMessages().size());
    }

    @Test
    public void onlyMessagesNewerThanTheLastStoredAreAdded() throws Exception {
        importContent();
        DataAdapter data = DataAdapter.getInstance(app);
        // Stored with the same published instant as the "Stored" entry in the answer below, then
        // marked read.
        data.insertMessage(new Message(new JSONObject("{\"title\":\"Stored\",\"published\":\"2026-06-01T10:00:00Z\"}")));
        data.setAllMessagesRead();
        responses.put("/messages.json", new MockResponse().setBody("{\"entry\":["
                + "{\"type\":\"info\",\"title\":\"Older\",\"published\":\"2026-05-31T23:59:59Z\"},"
                + "{\"type\":\"info\",\"title\":\"Stored\",\"published\":\"2026-06-01T10:00:00Z\"},"
                + "{\"type\":\"info\",\"title\":\"Newer\",\"published\":\"2026-06-02T08:00:00Z\"}]}"));
        // "Older" is before the stored instant and "Stored" equals it, so only "Newer" is added: 2
        // messages, newest first and unread.
        assertTrue(checkMessages());

        List<Message> messages = data.getAllMessages();
        assertEquals(2, messages.size());
        assertEquals("Newer", messages.get(0).getTitle());
        assertFalse(messages.get(0).isRead());
        assertEquals("Stored", messages.get(1).getTitle());
    }

    @Test
    public void aServerErrorOrABadAnswerBringsNoMessages() throws Exception {
        importContent();
        // Status 500 with a valid body: the body must be ignored because of the status.
        responses.put("/messages.json", new MockResponse().setResponseCode(500)
                .setBody("{\"entry\":[{\"title\":\"Error page\",\"published\":\"2026-06-01T10:00:00Z\"}]}"));
        assertFalse(checkMessages());
        // Status 200 but not JSON: the check also reports no new messages.
        responses.put("/messages.json", new MockResponse().setBody("<html>maintenance</html>"));
        assertFalse(checkMessages());
        assertEquals(0, DataAdapter.getInstance(app).getAllMessages().size());
        // One request per check, so both checks reached the server.
        assertEquals(2, requests("/messages.json"));
    }

    @Test
    public void aTitleSearchTakesTextWithAnApostrophe() throws Exception {
        Locale.setDefault(Locale.ITALIAN);
        importContent();
        // The query holds an apostrophe and must still match exactly the "concert" item.
        BaseItemList found = DataAdapter.getInstance(app).search("d'estate");
        assertEquals(1, found.size());
        assertEquals("concert", found.get(0).key);
    }

    @Test
    public void aSuggestionOpensAFeedItemWhoseLinkHasAnApostrophe() throws Exception {
        // The feed item's key is its link, so the apostrophe ends up in a key that travels through
        // the provider and the intent.
        String link = HOST + "/pages/saint's-day.html";
        responses.put("/rss/news-en.json", new MockResponse().setBody("{\"entry\":[{\"title\":\"Saint's day procession\","
                + "\"summary\":\"Sunday\",\"url\":\"" + link + "\",\"ico\":{\"map\":\"" + HOST + "/icons/m.png\",\"square\":\""
                + HOST + "/icons/s.png\",\"full\":\"" + HOST + "/icons/f.png\"}}]}"));
        startMain();
        DataAdapter data = DataAdapter.getInstance(app);
        // The feed is fetched during startMain and stored under the "news" category as one item.
        assertEquals(1, data.getRssList(data.getCategory("news")).size());

        openSuggestion("procession", link);
        // The key survives the trip through the suggestion URI and the intent extra.
        assertEquals(link, ((BaseItem) current().getIntent().getSerializableExtra("com.fenlara.extra.baseitem")).key);
    }

    @Test
    public void messagesWhoseAnswerFailedAreFetchedWhenTheServerSendsThemUnderTheSameDate() throws Exception {
        importContent();
        String lastModified = "Mon, 01 Jun 2026 10:00:00 GMT";
        // Both answers carry the same Last-Modified; the first one cannot be parsed.
        responses.put("/messages.json", new MockResponse().addHeader("Last-Modified", lastModified)
                .setBody("<html>maintenance</html>"));
        assertFalse(checkMessages());
        responses.put("/messages.json", new MockResponse().addHeader("Last-Modified", lastModified).setBody("{\"entry\":["
                + "{\"type\":\"info\",\"title\":\"Ferries run late\",\"published\":\"2026-06-01T10:00:00Z\"}]}"));
        // The second check must still read the body even though the date has not changed, because
        // the first attempt stored nothing.
        assertTrue(checkMessages());
        assertEquals(1, DataAdapter.getInstance(app).getAllMessages().size());
    }

    /** Runs the messages check as the home list runs it; true when it marked new messages. */
    private boolean checkMessages() throws Exception {
        // A one-element array lets the callback lambda set the flag.
        final boolean[] checked = {false};
        // The callback only signals that the task ended; the result is read afterwards from the
        // "newMessages" preference.
        new MessagesCheckTask(app, () -> checked[0] = true).execute(HOST + "/messages.json");
        idleUntil(() -> checked[0]);
        return app.getSharedPreferences("messagePreferences", 0).getBoolean("newMessages", false);
    }

    private void startMain() throws Exception {
        // Content is imported only when the "guide" category is missing, so tests that imported
        // first and stored faves keep that data.
        if (DataAdapter.getInstance(app).getCategory("guide") == null) {
            importContent();
        }
        // setup() takes the activity through create, start and resume, which starts the home list
        // loading.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        ListView home = ((HomeActivity) current()).getListView();
        idleUntil(() -> home.getAdapter() != null);
        // the tab bar takes its buttons' height 600 ms after the start
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
    }

    /** The tab's current screen. */
    private Activity current() {
        return main.getLocalActivityManager().getCurrentActivity();
    }

    private List<String> searchKeys(String query) throws Exception {
        // current() is read after the intent, so the list belongs to the SearchActivity that this
        // query opened.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
        ListView list = ((SearchActivity) current()).getListView();
        idleUntil(() -> list.getAdapter() != null);
        return keys(list);
    }

    /** Asks the provider as the search dialog does while typing, then opens the suggestion with that key as it does. */
    private void openSuggestion(String typed, String key) throws Exception {
        // The typed text is passed as the selection argument for " ?", which is the form the
        // search dialog uses for its suggestion queries, with at most 50 rows.
        Cursor c = app.getContentResolver().query(Uri.parse(PROVIDER + SearchManager.SUGGEST_URI_PATH_QUERY + "?limit=50"),
                null, " ?", new String[]{typed}, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(key, c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID)));
        // The intent-data column plus the encoded key forms the ACTION_VIEW URI; Uri.encode
        // escapes a link's ':' and '/', so the whole key stays one path segment.
        String data = c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA)) + "/" + Uri.encode(key);
        c.close();
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(data)));
    }

    private void assertOpened(String key, String title) {
        // The cast fails when the current screen is not an item screen.
        ItemTabActivity item = (ItemTabActivity) current();
        assertEquals(key, item.getItem().key);
        assertEquals(title, ((TextView) item.findViewById(R.id.title)).getText().toString());
    }

    private static List<String> keys(ListView list) {
        List<String> keys = new ArrayList<>();
        // Rows are read from the adapter, so no layout or scrolling is needed.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            keys.add(((BaseItem) list.getAdapter().getItem(i)).key);
        }
        return keys;
    }

    /** A tap on a row, once the list is laid out; the list opens it after its row animation. */
    private static void click(ListView list, int position) {
        // Lets the list lay out its rows before the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        shadowOf(list).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }
}
