/*
 * POI record whose coordinates and other fields are kept as strings, parsed from a JSON array by
 * the nested Builder with Gson, which fills fields by their names. It travels by Java
 * serialization or Parcel. getLatitudeD and getLongitudeD parse the coordinate text on each call.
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
 * Model for a point of interest shown as a marker on a map
 */
public class LMPoiItem implements Serializable, Parcelable {

    private String key;
    private String title;
    private String latitude;
    private String longitude;
    private String altitude;
    private String image;
    private String popupImage;
    private String myId;
    private boolean favourite;

    public LMPoiItem() {

    }

    public LMPoiItem(String key, String title, String latitude, String longitude) {
        this.key = key;
        this.title = title;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getMyId() {
        return myId;
    }

    public void setMyId(String myId) {
        this.myId = myId;
    }

    public String getTitle() {
        return title;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    /**
     * Parses on every call: "41.58" gives 41.58. Text that is not a number throws
     * NumberFormatException, and a null field throws NullPointerException.
     */
    public double getLatitudeD() {
        return Double.parseDouble(latitude);
    }

    public double getLongitudeD() {
        return Double.parseDouble(longitude);
    }

    public void setAltitude(String altitude) {
        this.altitude = altitude;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPopupImage() {
        return popupImage;
    }

    public void setPopupImage(String popupImage) {
        this.popupImage = popupImage;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }

    public static final Parcelable.Creator<LMPoiItem> CREATOR = new Parcelable.Creator<LMPoiItem>() {
        @Override
        public LMPoiItem createFromParcel(Parcel source) {
            return new LMPoiItem(source);
        }

        @Override
        public LMPoiItem[] newArray(int size) {
            return new LMPoiItem[size];
        }
    };

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so a new field must be
     * added at the same position on both sides. favourite travels as one byte, 1 for true and 0
     * for false.
     */
    protected LMPoiItem(Parcel in) {
        this.key = in.readString();
        this.title = in.readString();
        this.latitude = in.readString();
        this.longitude = in.readString();
        this.altitude = in.readString();
        this.image = in.readString();
        this.popupImage = in.readString();
        this.myId = in.readString();
        this.favourite = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.key);
        dest.writeString(this.title);
        dest.writeString(this.latitude);
        dest.writeString(this.longitude);
        dest.writeString(this.altitude);
        dest.writeString(this.image);
        dest.writeString(this.popupImage);
        dest.writeString(this.myId);
        dest.writeByte(this.favourite ? (byte) 1 : (byte) 0);
    }

    /**
     * Gson builds each item through the no-argument constructor, so fields missing from the JSON
     * stay null and favourite stays false.
     */
    static public class Builder {

        /**
         * Build item list coming from json.
         *
         * @param jsonPoiList
         * @return
         * @throws JsonSyntaxException
         */
        @Nullable
        public ArrayList<LMPoiItem> buildItemList(String jsonPoiList) throws JsonSyntaxException {
            ArrayList<LMPoiItem> poiItemList = null;
            // Null or blank input returns null, not an empty list. "[]" returns an empty list, and
            // malformed JSON throws JsonSyntaxException.
            if (jsonPoiList != null && !jsonPoiList.trim().isEmpty()) {
                // The anonymous TypeToken subclass keeps the element type at run time, so Gson
                // builds LMPoiItem objects rather than generic maps.
                Type listType = new TypeToken<ArrayList<LMPoiItem>>() {
                }.getType();
                poiItemList = new Gson().fromJson(jsonPoiList, listType);
            }
            return poiItemList;
        }

    }

}
