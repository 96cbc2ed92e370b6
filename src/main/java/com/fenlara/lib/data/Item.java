/*
 * Extends BaseItem with contact, price, hours, address and link text, and moves these values
 * between a cursor, JSON, an "item" table row and a Parcel. Each path calls the BaseItem
 * counterpart first and then handles this class's fields, so the base data always comes before the
 * subclass fields. getAddress() joins the zip, city and street into display text, and the has*
 * methods report which optional contact fields are set.
 */
package com.fenlara.lib.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Item extends BaseItem {
    public static final String COL_DESCRIPTION = "description";
    public static final String COL_BANNER = "banner";
    public static final String COL_EMAIL = "email";
    public static final String COL_TELEPHONE = "telephone";
    public static final String COL_PRICE = "price";
    public static final String COL_HOURS = "hours";
    public static final String COL_URL = "url";
    public static final String COL_STREET = "street";
    public static final String COL_CITY = "city";
    public static final String COL_COUNTRY = "country";
    public static final String COL_ZIP = "zipcode";
    public static final String COL_MORE = "more";
    public static final String COL_BOOKINGLINK = "bookingLink";

    public static final String JSON_URL = "url";

    /**
     * Uses the same serialVersionUID value as Category.
     */
    private static final long serialVersionUID = 3598724429647281500L;

    public String description;
    public String banner;
    public String email;
    public String telephone;
    public String price;
    public String hours;
    public String url;
    public String street;
    public String city;
    public String country;
    public String zip;
    public String more;
    public String bookingLink;

    public Item(Cursor c) {
        super(c);

        fillFromCursor(c);
    }

    public Item(JSONObject json) throws JSONException {
        super(json);

        fillFromJSON(json);
    }

    public Item() {
    }


    @Override
    protected void fillFromCursor(Cursor c) {
        if (c == null)
            return;

        super.fillFromCursor(c);

        // Every COL_ column must be in the cursor, because each read looks up its index by name.
        description = c.getString(c.getColumnIndex(COL_DESCRIPTION));
        banner = c.getString(c.getColumnIndex(COL_BANNER));
        email = c.getString(c.getColumnIndex(COL_EMAIL));
        telephone = c.getString(c.getColumnIndex(COL_TELEPHONE));
        price = c.getString(c.getColumnIndex(COL_PRICE));
        hours = c.getString(c.getColumnIndex(COL_HOURS));
        url = c.getString(c.getColumnIndex(COL_URL));
        street = c.getString(c.getColumnIndex(COL_STREET));
        city = c.getString(c.getColumnIndex(COL_CITY));
        country = c.getString(c.getColumnIndex(COL_COUNTRY));
        zip = c.getString(c.getColumnIndex(COL_ZIP));
        more = c.getString(c.getColumnIndex(COL_MORE));
        bookingLink = c.getString(c.getColumnIndex(COL_BOOKINGLINK));
    }

    @Override
    public void fillFromJSON(JSONObject json) throws JSONException {
        super.fillFromJSON(json);

        // getString throws JSONException when "url" is absent, so every JSON object given to Item
        // must have it.
        url = json.getString(JSON_URL);
    }

    @Override
    public int compareTo(BaseItem another) {

        // Every call returns 0, so items never reorder by natural ordering.
        if (another instanceof Item) {

        }
        return 0;
    }

    @Override
    public long insert(SQLiteDatabase db) {
        super.insert(db);

        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put(Item.COL_DESCRIPTION, description);
        values.put(Item.COL_BANNER, banner);
        values.put(Item.COL_EMAIL, email);
        values.put(Item.COL_TELEPHONE, telephone);
        values.put(Item.COL_PRICE, price);
        values.put(Item.COL_HOURS, hours);
        values.put(Item.COL_URL, url);
        values.put(Item.COL_STREET, street);
        values.put(Item.COL_CITY, city);
        values.put(Item.COL_COUNTRY, country);
        values.put(Item.COL_ZIP, zip);
        values.put(Item.COL_MORE, more);
        values.put(Item.COL_BOOKINGLINK, bookingLink);

        // Returns the id of the new item row; super.insert's return value is not used.
        long id = db.insert("item", null, values);

        return id;
    }

    /**
     * Null or empty parts are skipped. With zip "12345", city "Town" and street "Main St" the
     * result is "Main St\n12345 - Town"; with only a city it is "Town"; with nothing set it is "".
     */
    public String getAddress() {
        String address = "";

        if (zip!=null && zip.length() > 0)
            address = zip;

        if (city!=null && city.length() > 0) {
            if (address.length() > 0)
                address += " - ";
            address += city;
        }

        if (street!=null && street.length() > 0) {
            if (address.length() > 0)
                address = street + "\n" + address;
            else
                address = street;
        }

        return address;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        final String NL = System.getProperty("line.separator");
        result.append(this.getClass().getName() + " {" + NL);
        result.append(" Banner: " + banner + NL);
        result.append(" Email: " + email + NL);
        result.append(" Telephone: " + telephone + NL);
        result.append(" Price: " + price + NL);
        result.append(" Hours: " + hours + NL);
        result.append(" Url: " + url + NL);
        result.append(" Street: " + street + NL);
        result.append(" City: " + city + NL);
        result.append(" Country: " + country + NL);
        result.append(" Zip: " + zip + NL);
        result.append(" More: " + more + NL);
        result.append(" BookingLink: " + bookingLink + NL);
        result.append(" Description: " + description + NL);
        result.append("}");
        return super.toString() + NL + result.toString();
    }

    public boolean hasEmail() {
        // Each has* check treats null and the empty string alike as absent.
        return email != null && email.length() != 0;
    }

    public boolean hasTelephone() {
        return telephone != null && telephone.length() != 0;
    }

    public boolean hasBookingLink() {
        return bookingLink != null && bookingLink.length() != 0;
    }

    public boolean hasWebSite() {
        return url != null && url.length() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the read order in Item(Parcel), and both come after the
        // base fields.
        super.writeToParcel(dest, flags);

        dest.writeString(description);
        dest.writeString(banner);
        dest.writeString(email);
        dest.writeString(telephone);
        dest.writeString(price);
        dest.writeString(hours);
        dest.writeString(url);
        dest.writeString(street);
        dest.writeString(city);
        dest.writeString(country);
        dest.writeString(zip);
        dest.writeString(more);
        dest.writeString(bookingLink);
    }

    protected Item(Parcel in) {
        // Reads the base fields first, then the strings in the exact order writeToParcel wrote
        // them.
        super(in);

        description = in.readString();
        banner = in.readString();
        email = in.readString();
        telephone = in.readString();
        price = in.readString();
        hours = in.readString();
        url = in.readString();
        street = in.readString();
        city = in.readString();
        country = in.readString();
        zip = in.readString();
        more = in.readString();
        bookingLink = in.readString();
    }

    /**
     * Lets Android rebuild Items from a Parcel through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {

        @Override
        public Item createFromParcel(Parcel source) {
            return new Item(source);
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };

}
