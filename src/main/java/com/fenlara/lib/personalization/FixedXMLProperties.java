/*
 * Collects string keys, image sizes and enum type codes for the fixed XML content, and converts
 * its textual type codes into BaseItem types. compactType parses the item type and sends it to
 * compactTypeCategory or compactObjectType, depending on whether a list type is present. It logs
 * and returns 0 when neither yields a type. sizeAwareUrl rewrites density-aware image URLs to
 * request a given size, and getSizeImagefull picks the full-image size by Wi-Fi state.
 */
package com.fenlara.lib.personalization;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.annotation.Nullable;
import android.util.Log;

import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.util.AssetHelper;
import com.fenlara.lib.util.NetworkHelper;
import com.fenlara.m2acore.helpers.M2ALog;

public class FixedXMLProperties {

    /**
     * Order matters: compactObjectType maps the numeric item type to these constants by position,
     * so 0 is PLACE_TYPE and 3 is LINK_TYPE, and reordering them changes the mapping.
     */
    public enum CONTENT_TYPE {
        PLACE_TYPE, EVENT_TYPE, ITEM_TYPE, LINK_TYPE
    }

    public enum ITEM_TYPE {
        NO_TYPE, TYPE_IMAGE, TYPE_ICON_IMAGE, TYPE_KML, TYPE_AUDIO, TYPE_RSS, TYPE_DB_OBJECT
    }

    public enum CONTAINER_TAGS {
        category, object, media, images, audios, videos, style
    }

    public static final String TAG_APPLICATION = "application";

    public static final String TAG_DATAVERSION = "dataVersion";

    public static final String ATHUMB = "thumb";

    public static final String ALANG = "lang";

    public static final String ALISTTYPE = "listtype";

    public static final String ACTYPE = "contentType";

    public static final String AKEY = "key";

    public static final String APARENT = "parentKey";

    public static final String AEXTENSION = "extension";

    public static final String AITEMTYPE = "type";

    public static final String STYLEID = "styleId";


    public static final String EMAIL = "email";

    public static final String EDATE = "endDate";

    public static final String SDATE = "startDate";

    public static final String LONGITUDE = "longitude";

    public static final String LATITUDE = "latitude";

    public static final String ALTITUDE = "altitude";


    public static final String RSS = "rss";


    public static final String ADURATION = "duration";

    public static final String ICON = "icon";

    public static final String BANNER = "banner";

    public static final String MEDIASQUARE = "square";

    public static final String MEDIAFULL = "full";

    // Sizes
    public static final int SIZE_ICONMAP = 200;

    public static final int SIZE_ICONFULL = 320;

    public static final int SIZE_BANNER = 320;

    public static final String ICONMAP = "map";

    public static final String ICONFULL = "full";

    public static final String ICONSQUARE = "square";

    public static final int SIZE_ICONSQUARE = 150;

    /**
     * On Wi-Fi full images use 640; otherwise they fall back to the full icon size of 320 (see
     * getSizeImagefull).
     */
    private static final int SIZE_IMAGEFULL = 640;
    private static final int SIZE_IMAGEFULL_NO_WIFI = SIZE_ICONFULL;

    public static final int SIZE_IMAGETHUMB = 150;

    // Types

    public static final String IMG_JPEG = "jpeg";

    public static final String IMG_PNG = "png";

    public static final String IMG_JPG = "jpg";

    public static final String ITINERARY = "itinerary";

    // Common

    public static final String AVAILABILITY = "availability";

    public static final String URL = "url";

    public static final String ZIPCODE = "zipcode";

    public static final String STREET = "street";

    public static final String CAPTION = "caption";

    public static final String CITY = "city";

    public static final String COUNTRY = "country";

    public static final String EXTERNAL_ID = "externalId";

    public static final String PRICE = "price";

    public static final String PHONE = "telephone";

    public static final String MORE = "more";

    public static final String TITLE = "title";

    public static final String SUMMARY = "summary";

    public static final String DESCRIPTION = "content";

    public static final String EXPIRATIONDATE = "expirationDate";

    public static final String HOURS = "hours";

    public static final String LANGCONTAINER = "languagesBackoffice";

    public static final String LANGITEM = "languageBackoffice";

    public static final String BOOKINGLINK = "bookingLink";

    private static final String TAG = FixedXMLProperties.class.getName();

    public static final String RATING = "rating";

    /**
     * Maps a list type and an item type to a compact content type.
     *
     * @param listtype the list type, or null for a single object
     * @return the compact type, or 0 if unsupported
     */
    public static int compactType(final String listtype, final String itemtype) {
        // An unparsable item type is logged and treated as 0, which compactObjectType maps to
        // PLACE_TYPE.
        int itype = 0;
        try {
            itype = Integer.parseInt(itemtype);
        } catch (Exception e) {
            com.fenlara.lib.util.Log.e(TAG, Log.getStackTraceString(e));
        }

        // A null list type means a single object; any other list type, even one that cannot be
        // parsed, goes to the category mapping.
        if (listtype == null) {
            final Integer x = compactObjectType(itype);
            if (x != null) {
                return x;
            }

        } else {
            final Integer x = compactTypeCategory(listtype, itype);
            if (x != null) {
                return x;
            }
        }

        M2ALog.e(TAG, "Unsupported type for: " + listtype + ", " + itemtype);
        return 0;
    }

    @Nullable
    private static Integer compactTypeCategory(final String listtype, int itype) {
        int ltype = -1;
        try {
            ltype = Integer.parseInt(listtype);
        } catch (Exception e) {
            com.fenlara.lib.util.Log.e(TAG, Log.getStackTraceString(e));
        }

        if (ltype == -1)
            return BaseItem.TYPE_CATEGORY;
        if (itype == 1)
            return BaseItem.TYPE_RSSLIST;
        if (ltype == 0)
            return BaseItem.TYPE_POILIST;
        if (ltype == 1)
            return BaseItem.TYPE_EVENTLIST;
        if (ltype == 2)
            return BaseItem.TYPE_ITEMLIST;
        if (ltype == 3)
            return BaseItem.TYPE_MIXEDLIST;
        return null;
    }


    @Nullable
    private static Integer compactObjectType(int itype) {
        // Out-of-range codes return null, so compactType logs them and returns 0.
        if (itype < 0 || itype >= CONTENT_TYPE.values().length)
            return null;

        CONTENT_TYPE content_type = CONTENT_TYPE.values()[itype];
        switch (content_type) {
            case LINK_TYPE:
                return BaseItem.TYPE_LINK;
            case EVENT_TYPE:
                return BaseItem.TYPE_EVENT;
            case PLACE_TYPE:
                return BaseItem.TYPE_POI;
            case ITEM_TYPE:
                return BaseItem.TYPE_STORY;
        }
        return null;
    }

    /**
     * Trims the url, then for jpeg, jpg or png asks AssetHelper whether the url takes a size
     * suffix. If it does, any trailing "=s" size with an optional extension is removed and "=s"
     * plus size is appended. "." and the type are then added unless the url contains the host
     * string checked below. Example: "x/abc=s100.png" with size 320 and type png becomes
     * "x/abc=s320.png". A null type returns the url only trimmed.
     */
    public static String sizeAwareUrl(Context context, String url, int size, final String type) {
        if (url != null) {
            url = url.trim();
        }
        if (url == null || type == null)
            return url;

        if (isImage(type)) {
            if (AssetHelper.getInstance(context).isUrlDensityAware(url)) {
                url = url.replaceAll("=s[0-9]+(\\.\\w+)?$", "") + "=s" + size;
                if (!url.contains("ggpht.com")) {
                    url = url + "." + type;
                }
            } else {
                M2ALog.d(TAG, "Url not density aware: " + url);
            }
        }
        return url;
    }

    private static boolean isImage(final String type) {
        return IMG_JPEG.equalsIgnoreCase(type) || IMG_JPG.equalsIgnoreCase(type) || IMG_PNG.equalsIgnoreCase(type);
    }

    /**
     * Converts string into integer if possible
     *
     * @param src
     * @return integer value of string if convertible, 0 otherwise
     */
    public static int strToInt(final String src) {
        int i = 0;
        try {
            // A null src also returns 0, because parseInt throws NumberFormatException for null.
            i = Integer.parseInt(src);
        } catch (NumberFormatException e) {
        }
        return i;
    }

    public static int getSizeImagefull() {
        // When NetworkHelper reports no Wi-Fi connection, the smaller size is returned.
        return NetworkHelper.isNetworkOnline(ConnectivityManager.TYPE_WIFI) ? SIZE_IMAGEFULL : SIZE_IMAGEFULL_NO_WIFI;
    }

}
