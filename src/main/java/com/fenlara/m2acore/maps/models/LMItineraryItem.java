/*
 * Holds one itinerary: an id, a parent key, a color string, alpha, thickness and an ordered list
 * of coordinates. It can be serialized, passed through an Android Parcel, or decoded in bulk from
 * a JSON array by the nested Builder using Gson. The Parcel constructor must read fields in
 * exactly the order that writeToParcel writes them.
 */
package com.fenlara.m2acore.maps.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Model for set of points to build an itinerary on a map
 */
public class LMItineraryItem implements Serializable, Parcelable {


    private static final int ITINERARY_DEFAULT_COLOR = 0xffff0000;
    public long id;
    public String parent = null;
    public String color = null;
    public int alpha = 0;
    public int thickness = 0;
    /**
     * Stays null until it is set or decoded; fillCoordListWithItineraries checks for null before
     * adding these points.
     */
    private ArrayList<LMPoiCoord> pointList = null;

    public ArrayList<LMPoiCoord> getPointList() {
        return pointList;
    }

    public void setPointList(ArrayList<LMPoiCoord> pointList) {
        this.pointList = pointList;
    }

    public LMItineraryItem() {

    }

    public static final Parcelable.Creator<LMItineraryItem> CREATOR = new Parcelable.Creator<LMItineraryItem>() {
        @Override
        public LMItineraryItem createFromParcel(Parcel source) {
            return new LMItineraryItem(source);
        }

        @Override
        public LMItineraryItem[] newArray(int size) {
            return new LMItineraryItem[size];
        }
    };

    /**
     * Reads mirror writeToParcel: a long, two strings, two ints, then the typed coordinate list;
     * reordering only one side would assign values to the wrong fields.
     */
    protected LMItineraryItem(Parcel in) {
        this.id = in.readLong();
        this.parent = in.readString();
        this.color = in.readString();
        this.alpha = in.readInt();
        this.thickness = in.readInt();
        this.pointList = in.createTypedArrayList(LMPoiCoord.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.parent);
        dest.writeString(this.color);
        dest.writeInt(this.alpha);
        dest.writeInt(this.thickness);
        dest.writeTypedList(this.pointList);
    }

    static public class Builder {

        /**
         * Build item list coming from json.
         *
         * @param jsonIntineraryList
         * @return
         * @throws JsonSyntaxException
         */
        @Nullable
        public ArrayList<LMItineraryItem> buildItemList(String jsonIntineraryList) throws JsonSyntaxException {
            ArrayList<LMItineraryItem> itineraryItemList = null;
            // Null, empty or whitespace-only input skips Gson and returns null rather than an
            // empty list.
            if (jsonIntineraryList != null && !jsonIntineraryList.trim().isEmpty()) {
                // The TypeToken captures the generic list type, so Gson builds LMItineraryItem
                // elements instead of untyped maps.
                Type listType = new TypeToken<ArrayList<LMItineraryItem>>() {
                }.getType();
                itineraryItemList = new Gson().fromJson(jsonIntineraryList, listType);
            }
            return itineraryItemList;
        }

    }

}
