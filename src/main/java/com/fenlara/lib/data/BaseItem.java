/*
 * Represents one item of a navigation tree, whose integer type separates category and list kinds
 * from points of interest, events, stories and links, and converts it between JSON, database rows,
 * Parcels and Java serialization. fillFromJSON reads title, summary, key, style, icons and
 * optional coordinates; fillFromCursor and getContentValues read and write columns of the
 * lookuptable table used by insert and update. Dates cross the database as UTC text through
 * parseDate and dateToString, and cross a Parcel as millisecond longs. The Parcel constructor and
 * writeToParcel must handle fields in the same order.
 */
package com.fenlara.lib.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.fenlara.lib.widget.AvailableView;
import com.fenlara.m2acore.helpers.M2ALog;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseItem implements Comparable<BaseItem>, Serializable, Parcelable {
    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 5768281612812737815L;

    private static final String TAG = BaseItem.class.getSimpleName();

    // Columns used in database
    public static final String COL_KEY = "key",
        COL_PARENT = "parentkey",
        COL_POSITION = "position",
        COL_DEPTH = "depth",
        COL_TITLE = "title",
        COL_SUMMARY = "summary",
        COL_EXT_ID = "externalId",
        COL_STYLE = "style",
        COL_TYPE = "type",
        COL_LAT = "latitude",
        COL_LONG = "longitude",
        COL_ALT = "altitude",
        COL_ICONSQUARE = "iconSquare",
        COL_ICONFULL = "iconFull",
        COL_ICONMAP = "iconMap",
        COL_RATING = "rating",
        COL_NIMAGES = "nimages",
        COL_NVIDEOS = "nvideos",
        COL_NAUDIOS = "naudios",
        COL_STARTDATE = "startdate",
        COL_ENDDATE = "enddate",
        COL_EXPIRATION_DATE = "expiration",
        COL_AVAILABILITY_STATUS = "availabilityStatus",
        COL_AUGMENTED_REALITY = "augmentedReality",
        COL_FAVE = "isfave";

    // ---------------------------------------------------
    // Things for parsing JSON contents
    // ---------------------------------------------------

    // JSON item fields
    public static final String JSON_TITLE = "title",
        JSON_KEY = "url",
        JSON_ICON = "ico",
        JSON_ICONSQUARE = "square",
        JSON_ICONMAP = "map",
        JSON_ICONFULL = "full",
        JSON_STYLE = "style",
        JSON_SUMMARY = "summary",
        JSON_COORDINATES = "coordinates",
        JSON_LATITUDE = "lat",
        JSON_LONGITUDE = "long",
        JSON_ALTITUDE = "alt";

    // Element type
    public final static int TYPE_CATEGORY = 0;
    /**
     * These codes are stored as plain ints in the type column and in Parcels, so renumbering one
     * changes the meaning of saved items; the static predicates below test against them.
     */
    public final static int TYPE_RSSLIST = 1;
    public final static int TYPE_POILIST = 2;
    public final static int TYPE_EVENTLIST = 3;
    public final static int TYPE_ITEMLIST = 4;
    public final static int TYPE_MIXEDLIST = 5;
    public final static int TYPE_LINK = 6;
    public final static int TYPE_POI = 7;
    public final static int TYPE_EVENT = 8;
    public final static int TYPE_STORY = 9;
    public final static int TYPE_GEORSSLIST = 10;
    public final static int TYPE_FAVOURITE = 11;

    // Major fields used in navigation
    public String key, parent, title, summary, style = null, iconFull, iconMap,
        iconSquare;
    public int externalId = 0;
    public int type;
    /**
     * Coordinates default to 0, which isPoi treats as no location; they are boxed so the Parcel
     * code can pass them through writeValue and readValue.
     */
    public Double longitude = 0., latitude = 0., altitude = 0.;
    /**
     * depth starts at -1 and is set by neither fillFromJSON nor fillFromCursor; it is written to
     * the database and carried through Parcels.
     */
    public int nimages = 0, nvideos = 0, naudios = 0, rating = 0, position,
        depth = -1;
    /**
     * Holds an AVAILABILITY_STATUS ordinal, so reordering that enum changes how stored values are
     * read.
     */
    public int availabilityStatus = AvailableView.AVAILABILITY_STATUS.NO_VALUE.ordinal();
    public boolean isfave = false;
    public int augmentedReality;
    /**
     * A null date means unset; it becomes an empty string in the database and -1 in a Parcel.
     */
    public Date startDate = null, endDate = null, expirationDate = null;

    /**
     * Carried only through Parcels; it is neither read from JSON or the database nor written to
     * the database.
     */
    public String categoryTitle = null;

    // ---------------------------------------------------
    // Constructors
    // ---------------------------------------------------

    public BaseItem() {
    }

    /**
     * Only the JSON fields are set; type, parent, position and the counters keep their defaults.
     */
    public BaseItem(JSONObject j) throws JSONException {
        fillFromJSON(j);
    }

    /**
     * A null cursor leaves every field at its default.
     */
    public BaseItem(Cursor c) {
        fillFromCursor(c);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or moving a field in one
     * method without the other shifts every later value.
     */
    protected BaseItem(Parcel in) {
        key = in.readString();
        title = in.readString();
        type = in.readInt();
        style = in.readString();
        parent = in.readString();
        iconSquare = in.readString();
        iconMap = in.readString();
        iconFull = in.readString();
        summary = in.readString();
        position = in.readInt();
        // readValue with the Double class loader returns the boxed values that writeValue stored,
        // a null included.
        longitude = (Double) in.readValue(Double.class.getClassLoader());
        latitude = (Double) in.readValue(Double.class.getClassLoader());
        altitude = (Double) in.readValue(Double.class.getClassLoader());
        nimages = in.readInt();
        nvideos = in.readInt();
        naudios = in.readInt();
        rating = in.readInt();
        depth = in.readInt();
        isfave = in.readByte() != 0;
        long tmpStartDate = in.readLong();
        // -1 is the marker writeToParcel uses for a null date.
        startDate = tmpStartDate == -1 ? null : new Date(tmpStartDate);
        long tmpEndDate = in.readLong();
        endDate = tmpEndDate == -1 ? null : new Date(tmpEndDate);
        long tmpExpirationDate = in.readLong();
        expirationDate = tmpExpirationDate == -1 ? null : new Date(tmpExpirationDate);
        categoryTitle = in.readString();
        externalId = in.readInt();
        availabilityStatus = in.readInt();
        augmentedReality = in.readInt();
    }

    // ---------------------------------------------------
    // Initialization
    // ---------------------------------------------------

    /**
     * Fill all the fields of this item from the JSON object given as argument.
     *
     * @param j
     * @throws JSONException
     */
    public void fillFromJSON(JSONObject j) throws JSONException {
        // getString throws JSONException when title, summary or url is missing, whereas a missing
        // style becomes an empty string.
        title = j.getString(JSON_TITLE);
        style = j.optString(JSON_STYLE, "");
        summary = j.getString(JSON_SUMMARY);
        key = j.getString(JSON_KEY);

        // The ico object and its map, square and full strings are all required.
        JSONObject i = j.getJSONObject(JSON_ICON);
        iconMap = i.getString(JSON_ICONMAP);
        iconSquare = i.getString(JSON_ICONSQUARE);
        iconFull = i.getString(JSON_ICONFULL);

        // Coordinates are optional; without them latitude and longitude keep their previous
        // values, 0 on a new item.
        if (j.optJSONObject(JSON_COORDINATES) != null) {
            JSONObject coord = j.optJSONObject(JSON_COORDINATES);
            // optDouble yields NaN for a missing or non-numeric value, and isPoi rejects NaN
            // coordinates.
            latitude = coord.optDouble(JSON_LATITUDE);
            longitude = coord.optDouble(JSON_LONGITUDE);
            try {
                altitude = coord.optDouble(JSON_ALTITUDE);
            } catch (Exception e) {
                M2ALog.w(TAG, Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Fill all the fields of this item from a cursor obtained by a database query.
     *
     * @param c
     */
    protected void fillFromCursor(Cursor c) {
        // The cursor must already sit on a row and contain every column read below.
        if (c != null) {
            key = c.getString(c.getColumnIndex(COL_KEY));
            parent = c.getString(c.getColumnIndex(COL_PARENT));
            title = c.getString(c.getColumnIndex(COL_TITLE));
            type = c.getInt(c.getColumnIndex(COL_TYPE));
            style = c.getString(c.getColumnIndex(COL_STYLE));
            iconSquare = c.getString(c.getColumnIndex(COL_ICONSQUARE));
            iconMap = c.getString(c.getColumnIndex(COL_ICONMAP));
            iconFull = c.getString(c.getColumnIndex(COL_ICONFULL));
            summary = c.getString(c.getColumnIndex(COL_SUMMARY));
            rating = c.getInt(c.getColumnIndex(COL_RATING));
            position = c.getInt(c.getColumnIndex(COL_POSITION));
            latitude = c.getDouble(c.getColumnIndex(COL_LAT));
            altitude = c.getDouble(c.getColumnIndex(COL_ALT));
            longitude = c.getDouble(c.getColumnIndex(COL_LONG));
            nimages = c.getInt(c.getColumnIndex(COL_NIMAGES));
            nvideos = c.getInt(c.getColumnIndex(COL_NVIDEOS));
            naudios = c.getInt(c.getColumnIndex(COL_NAUDIOS));
            // Empty or unparseable date text gives null through parseDate.
            startDate = parseDate(c.getString(c.getColumnIndex(COL_STARTDATE)));
            endDate = parseDate(c.getString(c.getColumnIndex(COL_ENDDATE)));
            expirationDate = parseDate(c.getString(c.getColumnIndex(COL_EXPIRATION_DATE)));

            externalId = c.getInt(c.getColumnIndex(COL_EXT_ID));

            augmentedReality = c.getInt(c.getColumnIndex(COL_AUGMENTED_REALITY));

            availabilityStatus = c.getInt(c.getColumnIndex(COL_AVAILABILITY_STATUS));

            // Only the stored value 1 counts as a favourite; any other number reads as false.
            isfave = c.getInt(c.getColumnIndex("isfave")) == 1;
        }
    }

    @Override
    public int compareTo(BaseItem o) {
        // Every pair compares equal, so a stable sort such as Collections.sort keeps the existing
        // order.
        return 0;
    }

    /**
     * This method is true for all the list types: category, item, poi,
     * rss, georss, event and mixed lists.
     */
    public static boolean isList(int type) {
        // LINK, POI, EVENT, STORY and FAVOURITE are the type codes that are not lists.
        return type == TYPE_CATEGORY || type == TYPE_ITEMLIST
            || type == TYPE_POILIST || type == TYPE_RSSLIST
            || type == TYPE_GEORSSLIST || type == TYPE_EVENTLIST
            || type == TYPE_MIXEDLIST;
    }

    public boolean isList() {
        return isList(type);
    }

    /**
     * This method is true for the list types whose items can be shown
     * on the map: poi, mixed, event and georss lists.
     */
    public static boolean isPoiList(int type) {
        // A subset of isList: category, item and plain RSS lists are excluded.
        return type == TYPE_POILIST || type == TYPE_MIXEDLIST
            || type == TYPE_EVENTLIST || type == TYPE_GEORSSLIST;
    }

    /**
     * This method is true for all the Items that have a valid point on the map.
     */
    public boolean isPoi() {
        // Both values must be numbers and not both exactly zero, so (45.0, 0.0) is a point while
        // (0.0, 0.0), the default, is not.
        return !Double.isNaN(longitude) && !Double.isNaN(latitude) &&
            (longitude != 0.0 || latitude != 0.0);
    }

    /**
     * This method is true for all the Items that have type = EVENT
     *
     * @return true if the item is an EVENT
     */
    public boolean isEvent() {
        return type == TYPE_EVENT;
    }

    /**
     * This method is true for all the Items that have type = STORY
     *
     * @return true if the item is a STORY
     */
    public boolean isStory() {
        return type == TYPE_STORY;
    }

    /**
     * This method is true for all the Items that have type = LINK
     *
     * @return true if the item is a LINK
     */
    public boolean isLink() {
        return type == TYPE_LINK;
    }


    public static boolean isRss(int type) {
        // True for both plain RSS and GeoRSS lists.
        return type == TYPE_RSSLIST || type == TYPE_GEORSSLIST;
    }

    public Location getLocation() {
        // Stays null for items without a valid point; the title serves as the Location provider
        // name.
        Location location = null;
        if (isPoi()) {
            location = new Location(title);
            location.setLongitude(longitude);
            location.setLatitude(latitude);
            location.setAltitude(altitude);
        }
        return location;
    }

    /**
     * Debug print
     */
    @Override
    public String toString() {
        // Uses the platform line separator; altitude, depth, category title, external id,
        // availability and augmented reality are not printed.
        final String NL = System.getProperty("line.separator");
        String str = getClass().getName() + " {" + NL;
        String title = " Title: " + this.title + NL;
        String key = " Key: " + this.key + NL;
        String parent = " Parent: " + this.parent + NL;
        String iconSquare = " IconSquare: " + this.iconSquare + NL;
        String iconMap = " IconMap: " + this.iconMap + NL;
        String iconFull = " IconFull: " + this.iconFull + NL;
        String summary = " Summary: " + this.summary + NL;
        String type = " Type: " + this.type + NL;
        String style = " Style: " + this.style + NL;
        String position = " Position: " + this.position + NL;
        String lon = " Longitude: " + this.longitude + NL;
        String lat = " Latitude: " + this.latitude + NL;
        String rating = " Rating: " + this.rating + NL;
        String fave = " Fave: " + this.isfave + NL;
        String nimages = " Images: " + this.nimages + NL;
        String nvideos = " Videos: " + this.nvideos + NL;
        String naudios = " Audios: " + this.naudios + NL;
        String startdate = " StartDate: " + this.startDate + NL;
        String enddate = " EndDate: " + this.endDate + NL;
        String expirationdate = " ExpirationDate: " + this.expirationDate + NL;

        String isPoi = " IsPoi: " + isPoi() + NL;
        String isList = " IsList: " + isList(this.type) + NL;

        str += title + key + parent + iconSquare + iconMap + iconFull + summary
            + type + style + position + lon + lat + rating + fave + nimages + nvideos
            + naudios + startdate + enddate + expirationdate + isPoi + isList + "}";

        return str;
    }

    public long insert(SQLiteDatabase db) {
        ContentValues item = getContentValues();
        // Returns the new row id, or -1 when SQLiteDatabase.insert fails.
        return db.insert("lookuptable", null, item);
    }

    public void update(SQLiteDatabase db) {
        ContentValues item = getContentValues();
        // Overwrites every lookuptable row whose key equals this item's key with the values from
        // getContentValues.
        db.update("lookuptable", item, "key=?", new String[]{this.key});
    }

    /**
     * Builds the row written by insert and update; isfave and categoryTitle are not among its
     * columns, so update leaves them as they are.
     */
    private ContentValues getContentValues() {
        ContentValues item = new ContentValues();
        item.put(COL_KEY, key);
        item.put(COL_DEPTH, depth);
        item.put(COL_PARENT, parent);
        item.put(COL_TITLE, title);
        item.put(COL_TYPE, type);
        item.put(COL_STYLE, style);
        item.put(COL_SUMMARY, summary);
        item.put(COL_POSITION, position);
        item.put(COL_ICONSQUARE, iconSquare);
        item.put(COL_ICONFULL, iconFull);
        item.put(COL_ICONMAP, iconMap);
        item.put(COL_LAT, latitude);
        item.put(COL_ALT, altitude);
        item.put(COL_LONG, longitude);
        item.put(COL_RATING, rating);
        item.put(COL_NAUDIOS, naudios);
        item.put(COL_NVIDEOS, nvideos);
        item.put(COL_NIMAGES, nimages);
        item.put(COL_STARTDATE, dateToString(startDate));
        item.put(COL_ENDDATE, dateToString(endDate));
        item.put(COL_EXPIRATION_DATE, dateToString(expirationDate));
        item.put(COL_RATING, rating);
        item.put(COL_EXT_ID, externalId);
        item.put(COL_AUGMENTED_REALITY, augmentedReality);
        item.put(COL_AVAILABILITY_STATUS, availabilityStatus);
        return item;
    }


    /**
     * Parses UTC text in the pattern below; null, blank or unparseable input returns null, and a
     * parse failure is logged.
     */
    public static Date parseDate(String date) {
        Date f = null;
        if ((date != null) && (date.trim().length() > 0)) {
            // A new SimpleDateFormat is made per call, as that class is not thread-safe.
            SimpleDateFormat dateParser = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss'Z'");
            // UTC makes the literal Z in the pattern agree with the time zone actually used.
            dateParser.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                f = dateParser.parse(date);
            } catch (ParseException e) {
                com.fenlara.lib.util.Log.e("Error parsing date: " + e.getMessage());
            }
        }
        return f;
    }

    public static String dateToString(Date datetime) {
        // A null date yields an empty string, which parseDate reads back as null, so null survives
        // a database round trip.
        String f = "";
        if (datetime != null) {
            SimpleDateFormat dateParser = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss'Z'");
            dateParser.setTimeZone(TimeZone.getTimeZone("UTC"));
            f = dateParser.format(datetime);
        }
        return f;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor.
        dest.writeString(key);
        dest.writeString(title);
        dest.writeInt(type);
        dest.writeString(style);
        dest.writeString(parent);
        dest.writeString(iconSquare);
        dest.writeString(iconMap);
        dest.writeString(iconFull);
        dest.writeString(summary);
        dest.writeInt(position);
        dest.writeValue(longitude);
        dest.writeValue(latitude);
        dest.writeValue(altitude);
        dest.writeInt(nimages);
        dest.writeInt(nvideos);
        dest.writeInt(naudios);
        dest.writeInt(rating);
        dest.writeInt(depth);
        dest.writeByte((byte) (isfave ? 1 : 0));
        // -1 stands for a null date and is turned back into null when read.
        dest.writeLong(startDate != null ? startDate.getTime() : -1L);
        dest.writeLong(endDate != null ? endDate.getTime() : -1L);
        dest.writeLong(expirationDate != null ? expirationDate.getTime() : -1L);
        dest.writeString(categoryTitle);
        dest.writeInt(externalId);
        dest.writeInt(availabilityStatus);
        dest.writeInt(augmentedReality);
    }

    /**
     * Android needs this static CREATOR field to rebuild instances; it always produces a plain
     * BaseItem through the Parcel constructor.
     */
    public static final Parcelable.Creator<BaseItem> CREATOR = new Parcelable.Creator<BaseItem>() {

        @Override
        public BaseItem createFromParcel(Parcel source) {
            return new BaseItem(source);
        }

        @Override
        public BaseItem[] newArray(int size) {
            return new BaseItem[size];
        }
    };

}
