/*
 * Tests of the data model and the parsers: the import stores a category's itinerary URL and gives
 * a feed without Last-Modified a start time of now and an end time of now plus its max-age; a
 * BaseItem goes through an Intent parcel; an unknown object type gets type 0; and the KML parser
 * stores each placemark with its own style or a default. bundleItinerary writes the KML into a
 * temporary APK under the hashed name of the URL and adds that APK to the app's AssetManager, so
 * the parser reads it without a network request.
 */
package com.fenlara.lib.data;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenlara.lib.AppTestCase;
import com.fenlara.lib.parsers.ItineraryParser;
import com.fenlara.lib.personalization.FixedXMLProperties;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.storage.database.DbHelper;
import com.fenlara.lib.util.AssetHelper;
import com.squareup.okhttp.mockwebserver.MockResponse;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The data model and the parsers, as the import, the lists and the map read them. */
public class DataModelTest extends AppTestCase {

    @Test
    public void theImportKeepsACategorysItineraryAndAFeedWithoutLastModifiedIsFreshFromNowForItsMaxAge() throws Exception {
        // The answer has max-age=3600 and no Last-Modified header.
        responses.put("/rss/news-en.json", new MockResponse().setHeader("Cache-Control", "public, max-age=3600")
                .setBody("{\"entry\":[{\"title\":\"Ferries on strike\",\"summary\":\"No boats on Monday\",\"url\":\""
                        + HOST + "/pages/strike.html\",\"ico\":{\"map\":\"m.png\",\"square\":\"s.png\",\"full\":\"f.png\"}}]}"));
        // One second of slack, in case the start time is taken within the same second.
        long before = System.currentTimeMillis() - 1000;
        importContent();

        DataAdapter db = DataAdapter.getInstance(app);
        assertEquals(HOST + "/kml/bellagio-walk.kml", db.getCategory("sights").itinerary);
        Category news = db.getCategory("news");
        assertTrue(news.startDate.getTime() >= before && news.startDate.getTime() <= System.currentTimeMillis());
        // End is start plus 3600 × 1000 ms, e.g. start t gives end t + 3,600,000, with a tolerance
        // of 1000 ms.
        assertEquals(news.startDate.getTime() + 3600 * 1000, news.endDate.getTime(), 1000);
    }

    @Test
    public void anItemGoesThroughAnIntentAsAParcelable() {
        BaseItem item = new BaseItem();
        item.key = "villamelzi";
        item.title = "Villa Melzi Gardens";
        // The cast picks the Parcelable overload of putExtra rather than the Serializable one.
        Intent intent = new Intent().putExtra("com.fenlara.extra.baseitem", (Parcelable) item);

        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds the parcel so that reading starts from the beginning of what was written.
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        BaseItem read = received.getParcelableExtra("com.fenlara.extra.baseitem");
        assertEquals("Villa Melzi Gardens", read.title);
    }

    @Test
    public void anObjectOfAnUnknownTypeIsTypedZero() {
        // A null type yields 0 whatever the value.
        assertEquals(0, FixedXMLProperties.compactType(null, "4"));
    }

    @Test
    public void placemarksWithoutAStyleMapAreStoredWithTheirStyleOrTheDefault() throws Exception {
        String url = HOST + "/kml/ferries.kml";
        // The first placemark refers to the "blue" style by its styleUrl; the second has no style
        // at all.
        bundleItinerary(url, "<kml><Document>"
                + "<Style id=\"blue\"><LineStyle><color>ffff0000</color><width>6</width></LineStyle></Style>"
                + "<Placemark><name>Ferry line</name><styleUrl>#blue</styleUrl>"
                + "<LineString><coordinates>9.25,45.98 9.26,45.99</coordinates></LineString></Placemark>"
                + "<Placemark><name>Old path</name>"
                + "<LineString><coordinates>9.27,45.97 9.28,45.96 9.29,45.95</coordinates></LineString></Placemark>"
                + "</Document></kml>");

        DbHelper database = new DbHelper(app);
        // Creates the tables before the parser writes into them.
        database.initialSetup();
        ItineraryParser.parseAndStoreItinerariesFromKML(url, "ferries", database.getWritableDatabase());

        List<String> stored = new ArrayList<>();
        for (Itinerary itinerary : DataAdapter.getInstance(app).getItinerariesOfCategory("ferries")) {
            stored.add(itinerary.color + " " + itinerary.thickness + " " + itinerary.getPointList().size());
        }
        // Sorted because the order in which the itineraries are stored is not asserted.
        Collections.sort(stored);
        // Each entry is color, width and point count: "ffff0000 6 2" comes from the blue style,
        // and the other entry is the default color with width 4 and 3 points.
        assertEquals(Arrays.asList("F20A19 4 3", "ffff0000 6 2"), stored);
    }

    /** Adds the KML under the app's bundled itineraries, where a category's itinerary url names it. */
    private void bundleItinerary(String url, String kml) throws Exception {
        File apk = File.createTempFile("itinerary", ".apk");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
            // The entry name is the URL hashed by AssetHelper.hashKey, which is how the parser
            // looks up a bundled itinerary.
            out.putNextEntry(new ZipEntry("assets/itineraries/" + AssetHelper.hashKey(url)));
            out.write(kml.getBytes(StandardCharsets.UTF_8));
        }
        // addAssetPath is called by reflection to add the temporary APK as an extra source of
        // assets.
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(app.getAssets(), apk.getPath());
    }
}
