/*
 * Converts BaseItem records into WGeoPoint beans. Builder.build copies the image, position, text
 * and key, turning the numbers into strings, and derives the availability icon and label from the
 * item's status. buildFromListToList applies build to each item and keeps the input order.
 */
package com.fenlara.lib.wikitude;

import com.fenlara.lib.M2aApp;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.widget.AvailableView;
import com.fenlara.wikitudelib.beans.WikitudeGeoPoint;

import java.util.ArrayList;
import java.util.List;

public class WGeoPoint extends WikitudeGeoPoint {

    public static class Builder {
        public static WGeoPoint build(BaseItem itemToConvert) {
            WGeoPoint wikitudeGeoPoint = new WGeoPoint();
            wikitudeGeoPoint.setImage(itemToConvert.iconMap);
            // Numbers are stored as their String.valueOf text; for example, a latitude of 45.5
            // becomes "45.5".
            wikitudeGeoPoint.setAltitude(String.valueOf(itemToConvert.altitude));
            wikitudeGeoPoint.setLatitude(String.valueOf(itemToConvert.latitude));
            wikitudeGeoPoint.setLongitude(String.valueOf(itemToConvert.longitude));
            wikitudeGeoPoint.setAvailabilityStatus(String.valueOf(itemToConvert.availabilityStatus));
            wikitudeGeoPoint.setTitle(itemToConvert.title);
            wikitudeGeoPoint.setSubtitle(itemToConvert.summary);
            wikitudeGeoPoint.setMyId(String.valueOf(itemToConvert.key));
            // availabilityStatus is used as an enum ordinal: 0 selects the first
            // AVAILABILITY_STATUS constant, and a value outside the constants' range throws
            // ArrayIndexOutOfBoundsException.
            AvailableView.AVAILABILITY_STATUS availability_status = AvailableView.AVAILABILITY_STATUS.values()[itemToConvert.availabilityStatus];
            wikitudeGeoPoint.setAvailabilityIcon(availability_status.assetDrawableAddress);
            wikitudeGeoPoint.setAvailabilityLabel(M2aApp.getInstance().getString(availability_status.textRes));
            return wikitudeGeoPoint;
        }

        public static List<WGeoPoint> buildFromListToList(BaseItemList list) {
            // Presized to the list's size. Items are read by index from the list returned by
            // get(), giving one point per item in the same order.
            ArrayList<WGeoPoint> results = new ArrayList<>(list.size());
            for (int i = 0; i < list.size(); i++) {
                BaseItem item = list.get().get(i);
                results.add(build(item));
            }
            return results;
        }
    }
}
