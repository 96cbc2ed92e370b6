/*
 * Holds one row of an info popup, a text and a drawable resource id, and implements Parcelable so
 * a list of these rows can be stored in a fragment's argument Bundle.
 */
package com.fenlara.lib.widget.popup;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.DrawableRes;

public class InfosPopupBean implements Parcelable {


    public String text;
    @DrawableRes
    public int icon;

    public InfosPopupBean(String text, @DrawableRes int drawableIconId) {
        this.text = text;
        this.icon = drawableIconId;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them, string first and then int;
     * changing one order without the other would mix up the two fields.
     */
    protected InfosPopupBean(Parcel in) {
        text = in.readString();
        icon = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeInt(icon);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<InfosPopupBean> CREATOR = new Creator<InfosPopupBean>() {
        @Override
        public InfosPopupBean createFromParcel(Parcel in) {
            return new InfosPopupBean(in);
        }

        @Override
        public InfosPopupBean[] newArray(int size) {
            return new InfosPopupBean[size];
        }
    };
}
