package com.fenlara.lib.storage.database;

import android.content.Context;
import android.util.Log;

import com.fenlara.lib.M2aApp;
import com.fenlara.lib.util.M2aXmlParser;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.helpers.M2APreferenceHelper;

/**
 * The DataVersion class is used to keep track of which data-version
 * of the application data that this App is based on.
 * <p/>
 * The class provide method to read and store a data-version
 */
public class DataVersion {

    private static final String TAG = "DataVersion";

    /**
     * Parser state shared across successive calls. A configuration tag sets it and reading its
     * lastUpdate clears it, so calls must follow document order.
     */
    private static boolean inside_configuration_tag = false;

    private static boolean inside_previous_last_update_tag = false;

    private static final String TAG_APPLICATION = "application";

    public static final String TAG_DATAVERSION = "dataVersion";

    public static final String TAG_LASTUPDATE = "lastUpdate";


    /**
     * Parse out XML-dataVesion and store value in application settings
     * @param xmlPullParser xml-reader
     * @param tagName Name of current tag in xml-doc
     * @return the dataversion string, empty if the tag is not the application tag
     */
    public static String readAndStoreDataVersionTag(M2aXmlParser xmlPullParser, String tagName) {
        // <application.. dataVersion="xyz" .. > tag
        String dataVersionString = "";
        // Any other tag stores nothing and returns the empty initial value. Failures while reading
        // or storing are logged, not rethrown.
        if(tagName.equalsIgnoreCase(TAG_APPLICATION)) {
            try {
                String attributeName = TAG_DATAVERSION;
                String namespace = null;
                dataVersionString = xmlPullParser.getAttributeValue(namespace, attributeName);

                // Got data version
                // store it in preferences for later reference
                Context context = M2aApp.getInstance();
                // Uses the same preference key as storeDataVersion, so whichever runs last wins.
                M2APreferenceHelper.saveToSharedPreferences(context, "dataVersion", dataVersionString);
            } catch (Exception e) {
                M2ALog.e(TAG, "DataVersion parse value fails:   " + Log.getStackTraceString(e));
            }
        }
        return dataVersionString;
    }

    public static void storeDataVersion(String dataVersionString) {
        Context context = M2aApp.getInstance();
        if (context != null) {
            M2APreferenceHelper.saveToSharedPreferences(context, "dataVersion", dataVersionString);
        }
    }



    /**
     * Parse out xml tag value if present : <configuration><lastUpdate>..
     *
     * @param parser xml-reader
     * @param name   Name of current tag in xml-doc
     * @return last updated, null if nothing parsed out
     */
    public static String readAndStoreLastUpdateTag(M2aXmlParser parser, String name) {

        // A lastUpdate tag counts only after a configuration tag has been seen; lastUpdate tags
        // before that return null.
        if (name.equalsIgnoreCase("configuration")) {
            // Found a "configuration" tag
            inside_configuration_tag = true;
        }

        if(inside_configuration_tag && name.equalsIgnoreCase(TAG_LASTUPDATE)) {
            // Found a "lastUpdate" inside the "configuration"-tag
            inside_previous_last_update_tag = true;
        }

        if (inside_previous_last_update_tag && name.equalsIgnoreCase(TAG_LASTUPDATE)) {
            // the configuration's lastUpdate is read once: a later one, or a later parse, starts unflagged
            inside_configuration_tag = false;
            inside_previous_last_update_tag = false;
            try {
                // If reading the text fails, null is returned and the flags stay cleared, so that
                // lastUpdate is not retried.
                String lastUpdateString = parser.nextText();

                // Store the new lastUpdate from the latest update
                if(M2aApp.getInstance() != null) {
                    M2APreferenceHelper.saveToSharedPreferences(M2aApp.getInstance(), "lastUpdate", lastUpdateString);
                }

                return lastUpdateString;

            } catch (Exception e) {
                M2ALog.e(TAG, "LastUpdate parse value fail:   " + Log.getStackTraceString(e));
            }
        }

        return null;
    }



}
