/*
 * Opens gzip-compressed XML assets and wraps them in an M2aXmlParser. getFixedXMLParserWithDatas
 * chains the two steps. getFixedXMLStream opens and decompresses the asset through the application
 * instance, and getFixedXMLParserFromStream builds the parser, passing null through when no stream
 * could be opened. Nothing here closes the stream.
 */
package com.fenlara.lib.personalization;

import android.content.res.AssetManager;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.util.Log;

import com.fenlara.lib.M2aApp;
import com.fenlara.lib.util.M2aXmlParser;
import com.fenlara.m2acore.helpers.M2ALog;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.xmlpull.v1.XmlPullParserException;

public class FixedXMLHelper {

    private static final String TAG = FixedXMLHelper.class.getName();

    /**
     * @param fixedFileName gzipped asset file name
     * @return uncompressed xml stream, or null if it could not be opened
     */
    @Nullable
    @WorkerThread
    public static InputStream getFixedXMLStream(final String fixedFileName) {
        M2aApp context = M2aApp.getInstance();
        // Assets are reached through the application instance; when it is null, no stream can be
        // opened and null is returned.
        if (context != null) {
            AssetManager assetManager = context.getAssets();
            InputStream data = null;
            try {
                // GZIPInputStream reads the gzip header on construction, so a missing or non-gzip
                // asset fails here and null is returned after logging.
                data = new GZIPInputStream(assetManager.open(fixedFileName));
            } catch (IOException e) {
                M2ALog.e(TAG, "Error uncompressing xml: " + Log.getStackTraceString(e));
            }
            return data;
        } else {
            return null;
        }
    }

    @Nullable
    @WorkerThread
    public static M2aXmlParser getFixedXMLParserFromStream(final InputStream fixedXMLStream)
            throws XmlPullParserException, IOException {
        M2aXmlParser parser = null;
        // A null stream yields a null parser rather than an exception.
        if (fixedXMLStream != null) {
            // parse xml data
            parser = M2aXmlParser.M2aXmlBuilder.build(fixedXMLStream);
        }
        return parser;
    }

    @Nullable
    @WorkerThread
    public static M2aXmlParser getFixedXMLParserWithDatas(final String fixedFileName)
            throws XmlPullParserException, IOException {
        final InputStream fixedXMLStream = getFixedXMLStream(fixedFileName);
        return getFixedXMLParserFromStream(fixedXMLStream);
    }

}
