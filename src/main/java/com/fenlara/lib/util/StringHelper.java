/*
 * Formats an event's date range as short day-and-month text in the default locale.
 */
package com.fenlara.lib.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringHelper {

    /**
     * A null start gives "". A null end, or one equal to start to the millisecond, gives one date
     * such as "03 Mar". Otherwise both dates are joined, e.g. "03 Mar - 05 Mar".
     */
    public static String eventToString(Date start, Date end){
        String value = "";
        if(start != null){
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM", Locale.getDefault());
            value = sdf.format(start);
            if(end != null && !end.equals(start)){
                value+=" - " + sdf.format(end);
            }
        }

        return value;
    }
}
