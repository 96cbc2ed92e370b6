package com.fenlara.lib.evvivo;

import com.fenlara.lib.M2aApp;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.widget.AvailableView;
import com.fenlara.wikitudelib.beans.EvvivoGeoPoint;

import java.util.ArrayList;
import java.util.List;

public class WGeoPoint extends EvvivoGeoPoint {

    public static class Builder {
        public static WGeoPoint build(BaseItem itemToConvert) {
            WGeoPoint evvivoGeoPoint = new WGeoPoint();
            evvivoGeoPoint.setImage(itemToConvert.iconMap);
            evvivoGeoPoint.setAltitude(String.valueOf(itemToConvert.altitude));
            evvivoGeoPoint.setLatitude(String.valueOf(itemToConvert.latitude));
            evvivoGeoPoint.setLongitude(String.valueOf(itemToConvert.longitude));
            evvivoGeoPoint.setAvailabilityStatus(String.valueOf(itemToConvert.availabilityStatus));
            evvivoGeoPoint.setTitle(itemToConvert.title);
            evvivoGeoPoint.setSubtitle(itemToConvert.summary);
            evvivoGeoPoint.setMyId(String.valueOf(itemToConvert.key));
            AvailableView.AVAILABILITY_STATUS availability_status = AvailableView.AVAILABILITY_STATUS.values()[itemToConvert.availabilityStatus];
            evvivoGeoPoint.setAvailabilityIcon(availability_status.assetDrawableAddress);
            evvivoGeoPoint.setAvailabilityLabel(M2aApp.getInstance().getString(availability_status.textRes));
            evvivoGeoPoint.setImage(itemToConvert.iconMap);
            return evvivoGeoPoint;
        }

        public static List<WGeoPoint> buildFromListToList(BaseItemList list) {
            ArrayList<WGeoPoint> results = new ArrayList<>(list.size());
            for (int i = 0; i < list.size(); i++) {
                BaseItem item = list.get().get(i);
                results.add(build(item));
            }
            return results;
        }
    }
}
