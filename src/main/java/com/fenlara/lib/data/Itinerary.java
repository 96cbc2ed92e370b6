/*
 * Describes a route's drawing style (parent, color, alpha, thickness) and its list of coordinates,
 * loaded from a cursor or a Parcel and saved to the "itinerary" and "itinerary_points" tables.
 * insert writes the itinerary row first, then uses its generated id as the key of each point row.
 * The point list is not read from the cursor; it is set with setPointList, or rebuilt when the
 * object is read from a Parcel.
 */
package com.fenlara.lib.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class Itinerary implements Comparable<Itinerary>, Serializable, Parcelable {
    public static final String COL_ID = "_id";
    public static final String COL_KEY = "key";
    public static final String COL_PARENT = "parentkey";
    public static final String COL_COLOR = "color";
    public static final String COL_ALPHA = "alpha";
    public static final String COL_THICKNESS = "thickness";

    private static final int ITINERARY_DEFAULT_COLOR = 0xFFFF0000;        // red

    private static final long serialVersionUID = 1908742351519875610L;

    public long id;
    public String parent = null;
    public String color = null;
    public int alpha = 0;
    public int thickness = 0;

    /**
     * Stays null after cursor loading until setPointList is called.
     */
    private ArrayList<Coord> pointList = null;

    public Itinerary() {
    }

    public Itinerary(Cursor c) {
        fillFromCursor(c);
    }

    public ArrayList<Coord> getPointList() {
        return pointList;
    }

    public void setPointList(ArrayList<Coord> list) {
        pointList = list;
    }

    protected void fillFromCursor(Cursor c) {
        if (c == null)
            return;

        // The id is read with getInt, so it is held to the int range even though the field is a
        // long.
        id = c.getInt(c.getColumnIndex(COL_ID));
        parent = c.getString(c.getColumnIndex(COL_PARENT));
        color = c.getString(c.getColumnIndex(COL_COLOR));
        alpha = c.getInt(c.getColumnIndex(COL_ALPHA));
        thickness = c.getInt(c.getColumnIndex(COL_THICKNESS));
    }

    /**
     * Every call returns 0, so sorting itineraries keeps their current order.
     */
    @Override
    public int compareTo(Itinerary another) {

        if (another instanceof Itinerary) {

        }
        return 0;
    }

    public void insert(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put(Itinerary.COL_PARENT, parent);
        values.put(Itinerary.COL_COLOR, color);
        values.put(Itinerary.COL_ALPHA, alpha);
        values.put(Itinerary.COL_THICKNESS, thickness);

        // Stores the new row id, which SQLite returns as -1 on error, before insertPoints uses it;
        // the order matters because each point row carries this id.
        id = db.insert("itinerary", null, values);

        insertPoints(db);
    }

    private void insertPoints(SQLiteDatabase db) {
        if (pointList != null) {

            for (Coord p : pointList) {
                ContentValues values = new ContentValues();
                // Links each point to its itinerary by the generated row id, not by a key string.
                values.put("key", id);
                values.put("latitude", p.latitude);
                values.put("longitude", p.longitude);
                values.put("altitude", p.altitude);

                db.insert("itinerary_points", null, values);
            }
        }
    }

    @Override
    public String toString() {
        final String NL = System.getProperty("line.separator");
        StringBuilder result = new StringBuilder();
        result.append(this.getClass().getName() + " {" + NL);
        result.append(" Id: " + id + NL);
        result.append(" Parent: " + parent + NL);
        result.append(" Color: " + color + NL);
        result.append(" Alpha: " + alpha + NL);
        result.append(" Thickness: " + thickness + NL);
        result.append(" Points: " + pointList + NL);
        result.append("}");

        // super.toString() is Object's version here, so the output starts with the class name and
        // hash code.
        return super.toString() + NL + result.toString();
    }


    protected Itinerary(Parcel in) {
        id = in.readLong();
        parent = in.readString();
        color = in.readString();
        alpha = in.readInt();
        thickness = in.readInt();
        // After parcel reading the point list is never null, even if the written list was empty.
        pointList = new ArrayList<Coord>();
        in.readList(pointList, Coord.class.getClassLoader());
    }

    public static final Parcelable.Creator<Itinerary> CREATOR = new Parcelable.Creator<Itinerary>() {
        @Override
        public Itinerary createFromParcel(Parcel in) {
            return new Itinerary(in);
        }

        @Override
        public Itinerary[] newArray(int size) {
            return new Itinerary[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(parent);
        dest.writeString(color);
        dest.writeInt(alpha);
        dest.writeInt(thickness);
        // Coord is Serializable, not Parcelable, so writeList writes each point in serialized
        // form.
        dest.writeList(pointList);
    }
}
