/*
 * Latitude and longitude as doubles, carried either by Java serialization or as a Parcelable that
 * writes both values.
 */
package com.fenlara.m2acore.maps.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Model for a point (latitude, longitude) on a map
 */
public class LMPoiCoord implements Serializable, Parcelable {

    public double latitude;
    public double longitude;

    public LMPoiCoord(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public static final Parcelable.Creator<LMPoiCoord> CREATOR = new Parcelable.Creator<LMPoiCoord>() {
        @Override
        public LMPoiCoord createFromParcel(Parcel source) {
            return new LMPoiCoord(source);
        }

        @Override
        public LMPoiCoord[] newArray(int size) {
            return new LMPoiCoord[size];
        }
    };

    /**
     * Reads in the same order writeToParcel writes, latitude then longitude; changing one side
     * without the other swaps or corrupts the values.
     */
    protected LMPoiCoord(Parcel in) {
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
    }
}
