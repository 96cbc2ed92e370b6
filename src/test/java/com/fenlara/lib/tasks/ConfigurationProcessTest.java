/*
 * Runs the content import against the mock server of AppTestCase and checks what ends up in the
 * database, the media cache and the per-path request counts. The cases are: the device language
 * with fallback to English, and skipping when the stamp is unchanged. Others cover favourites kept
 * across a re-import, media that get an error, a dropped connection or no answer, and retry
 * counting of one download. The last is the user skipping the downloads from the splash screen.
 * responses maps a path, or a prefix such as "/media/", to a canned answer. requests counts hits
 * on a path.
 */
package com.fenlara.lib.tasks;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.fenlara.lib.AppTestCase;
import com.fenlara.lib.R;
import com.fenlara.lib.SplashScreen;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.data.Itinerary;
import com.fenlara.lib.data.Media;
import com.fenlara.lib.personalization.FixedXMLProperties;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.storage.database.GetDownloadCallable;
import com.fenlara.lib.util.AssetHelperNew;
import com.fenlara.m2acore.helpers.M2APreferenceHelper;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.SocketPolicy;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ConfigurationProcessTest extends AppTestCase {

    @Test
    public void importStoresTheContentInTheDeviceLanguageAndCachesEachMediaOnce() throws Exception {
        // importContent hands back the splash screen's progress bar, which is checked at the end.
        ProgressBar progress = importContent();

        DataAdapter db = DataAdapter.getInstance(app);
        assertEquals("Sights", db.getCategory("sights").title);
        assertEquals("Villa Melzi Gardens", db.getItem("villamelzi").title);
        // No locale is set by this test, so the stored language must be English.
        assertEquals("en", db.getContentLanguage());
        List<Media> images = db.getMedia("villamelzi", Media.TYPE_IMAGE);
        assertEquals(2, images.size());
        assertEquals(HOST + "/media/villamelzi/garden.jpg", images.get(0).url);
        assertEquals(HOST + "/media/sangiacomo/guide-en.mp3", db.getMedia("sangiacomo", Media.TYPE_AUDIO).get(0).url);
        List<Itinerary> itineraries = db.getItinerariesOfCategory("sights");
        assertEquals(1, itineraries.size());
        // The category's one itinerary has six points.
        assertEquals(6, itineraries.get(0).getPointList().size());

        // the icon shared by the three POIs and each image are fetched once, and kept in the cache
        assertEquals(1, requests("/icons/poi-square.png"));
        assertEquals(1, requests("/media/villamelzi/garden.jpg"));
        assertEquals(1, requests("/media/sangiacomo/guide-en.mp3"));
        // Only the audio in the content language is fetched; the Italian guide is never requested.
        assertEquals(0, requests("/media/sangiacomo/guide-it.mp3"));
        assertTrue(AssetHelperNew.existsMedia(HOST + "/media/villamelzi/garden.jpg", app));
        // A full bar shows the import ran to its end.
        assertEquals(progress.getMax(), progress.getProgress());
    }

    @Test
    public void aSecondStartWithTheSameStampSkipsTheImport() throws Exception {
        importContent();
        // Requests made by the first import; the second import with the same stamp must add none.
        int fetched = server.getRequestCount();

        importContent();

        assertEquals(fetched, server.getRequestCount());
        assertEquals("Sights", DataAdapter.getInstance(app).getCategory("sights").title);
    }

    @Test
    public void theContentFollowsTheDeviceLanguageOrFallsBackToTheDefault() throws Exception {
        // Locale.setDefault changes the language the import takes as the device's.
        Locale.setDefault(Locale.ITALIAN);
        importContent();
        assertEquals("Da vedere", DataAdapter.getInstance(app).getCategory("sights").title);

        // With French the titles stay English and "en" is stored, the default language.
        Locale.setDefault(Locale.FRENCH);
        importContent();
        assertEquals("Sights", DataAdapter.getInstance(app).getCategory("sights").title);
        assertEquals("en", DataAdapter.getInstance(app).getContentLanguage());
    }

    @Test
    public void aMediaTheServerRefusesIsGivenUpAndTheImportStillCompletes() throws Exception {
        // A 500 for one media; the single request below shows an HTTP error is not tried again,
        // unlike the network failure in the retry test.
        responses.put("/media/spartivento/point.jpg", new MockResponse().setResponseCode(500));

        importContent();

        assertEquals(1, requests("/media/spartivento/point.jpg"));
        assertFalse(AssetHelperNew.existsMedia(HOST + "/media/spartivento/point.jpg", app));
        // Other media are still cached and the item itself is stored.
        assertTrue(AssetHelperNew.existsMedia(HOST + "/media/history/harbour.jpg", app));
        assertEquals("Punta Spartivento", DataAdapter.getInstance(app).getItem("spartivento").title);
    }

    @Test
    public void skippingDuringTheDownloadsStopsThemAndTheNextStartImportsAgain() throws Exception {
        // Every /media/ request answers only after two seconds, long enough for the skip button to
        // show and be pressed while downloads run.
        responses.put("/media/", new MockResponse().setBody("slow").setBodyDelay(2, TimeUnit.SECONDS));
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // startImport gives a one-element array its completion sets, so the lambdas below can read
        // the flag.
        boolean[] completed = startImport(splash);
        Button skip = (Button) splash.findViewById(R.id.bt_splash_progress_acconline);
        idleUntil(() -> skip.getVisibility() == View.VISIBLE);

        skip.performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleUntil(() -> completed[0]);
        assertTrue(M2APreferenceHelper.isInitializationSkipped(app));

        // With the delay gone, the next import must run in full, clear the skipped flag and cache
        // the media the skipped run left out.
        responses.clear();
        importContent();
        assertFalse(M2APreferenceHelper.isInitializationSkipped(app));
        assertTrue(AssetHelperNew.existsMedia(HOST + "/media/spartivento/point.jpg", app));
    }

    @Test
    public void aDownloadThatFailsOnTheNetworkIsTriedThreeTimesInAll() {
        // A .invalid host never resolves, so each call fails on the network.
        GetDownloadCallable download = new GetDownloadCallable("http://nohost.invalid/x.jpg", Media.TYPE_IMAGE, 0, null,
                FixedXMLProperties.ITEM_TYPE.TYPE_IMAGE);
        // The same callable keeps its attempt count: the first two failures ask for a retry, the
        // third gives up, three tries in all.
        assertTrue(download.call().isToReTry());
        assertTrue(download.call().isToReTry());
        assertFalse(download.call().isToReTry());
    }

    @Test
    public void theFavouritesStayWhenTheContentIsImportedAgainInAnotherLanguage() throws Exception {
        importContent();
        // A favourite set on the English content must survive the Italian re-import below.
        DataAdapter.getInstance(app).setFave("villamelzi", true);

        Locale.setDefault(Locale.ITALIAN);
        importContent();

        BaseItemList faves = DataAdapter.getInstance(app).getFaves();
        assertEquals(1, faves.size());
        assertEquals("villamelzi", faves.get(0).key);
    }

    @Test
    public void aMediaWhoseConnectionDropsMidwayIsNotKeptAsCached() throws Exception {
        // The body starts and the socket closes midway; the partial file must not count as cached.
        responses.put("/media/spartivento/point.jpg", new MockResponse().setBody("a picture of the point")
                .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));

        importContent();

        assertEquals(1, requests("/media/spartivento/point.jpg"));
        assertFalse(AssetHelperNew.existsMedia(HOST + "/media/spartivento/point.jpg", app));
    }

    @Test
    public void skippingWhileAMediaGoesUnansweredEndsTheImportAsSkippedWhenItsReadTimesOut() throws Exception {
        // The server takes this request and never answers, so the download hangs until its read
        // timeout.
        responses.put("/media/spartivento/point.jpg", new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        boolean[] completed = startImport(splash);
        Button skip = (Button) splash.findViewById(R.id.bt_splash_progress_acconline);
        // Waits until the request has reached the server and the skip button shows.
        idleUntil(() -> skip.getVisibility() == View.VISIBLE && requests("/media/spartivento/point.jpg") == 1);
        Thread.sleep(5000);     // the other downloads end; this one waits for its 15 s read timeout, then asks a retry

        skip.performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleUntil(() -> completed[0]);

        // Even with that download still waiting, the import ends marked as skipped, with the
        // content language stored.
        assertTrue(M2APreferenceHelper.isInitializationSkipped(app));
        assertEquals("en", DataAdapter.getInstance(app).getContentLanguage());
    }
}
