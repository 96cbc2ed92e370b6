/*
 * Picks imperial or metric units from the default locale's country and turns a distance in meters
 * into a short display string with one decimal place, or whole meters.
 */
package com.fenlara.lib.util;

import android.annotation.SuppressLint;

import java.util.Locale;

/**
 * Help with measuring, default is metric system.
 */
public final class UnitLocale {

	private String unitCode;
	private UnitLocale(String unit) { unitCode = unit; }
	
	/**
	 * Factors that each multiply a distance in meters.
	 */
	static final double MILES_PER_METER = 0.000621371d;		
	static final double KM_PER_METER = 0.001d;			
	static final double YARD_PER_METER = 1.0936133d;		
		
	/**
	 * The two shared instances. getCurrent returns one of them and getLocalizedDistance compares
	 * against them by reference.
	 */
	public static final UnitLocale Imperial = new UnitLocale("imperial");
 	public static final UnitLocale Metric = new UnitLocale("metric"); 

    @Override
    public boolean equals(Object other) {
        if(other instanceof UnitLocale) {
            return ((UnitLocale)other).unitCode == this.unitCode;
        }

        return false;
    }

 	@Override
 	public String toString() {
 		return unitCode;
 	}
 
 	/**
 	 * Only US, LR and MM give Imperial. Any other country code, including an empty one, gives
 	 * Metric.
 	 */
 	public static UnitLocale getCurrent() {
 		String countryCode = Locale.getDefault().getCountry();
 		UnitLocale Unit = null;
 		//Metric - any other country
		//United States, US
		//Myanmar, MM
		//Liberia, LR
 		if ("US".equals(countryCode)) {//United States
 			Unit = Imperial;
 		} else if ("LR".equals(countryCode)){//Liberia
 			Unit = Imperial;
 		} else if("MM".equals(countryCode)) {//Myanmar
 			Unit = Imperial;
 		} else {
 			Unit = Metric;
 		}
 		return Unit;
 	}
 
 	/**
 	 * Example for metric: 2500 gives "2.5 km" and 500 gives "500 m". For imperial, 2000 gives "1.2
 	 * mi" and 1000 gives "1093.6 yd". 1609 m, roughly one mile, is the switch point.
 	 */
 	public static String getLocalizedDistance(double meters) {
 		UnitLocale unit = getCurrent(); 		
 		StringBuilder sb = new StringBuilder();
 		
 		if (unit == Imperial) {
 			if (meters > 1609) {
 				sb.append(mToMile(meters));
 				sb.append(" mi");
 			} else {
 				sb.append(mToYard(meters));
 				sb.append(" yd");
 			}
 		} else {
 			if (meters > 1000) {
 				sb.append(mToKm(meters));
 				sb.append(" km");
 			} else {
 				sb.append(Math.round(meters));
 				sb.append(" m");
 			}
 		}
 		
 		return sb.toString();
 	}
 		
 	@SuppressLint("DefaultLocale")
	private static String doubleToShortString(double value) { 		
 		// Uses the default locale, so the decimal separator may be a comma, e.g. "2,5 km".
 		return String.format("%.1f", value);
 	}
 	
 	private static String mToKm(double value) { 		
 		return doubleToShortString(value * KM_PER_METER);
 	}
 
 	private static String mToMile(double value) { 		
 		return doubleToShortString(value * MILES_PER_METER);
 	}
 	
 	private static String mToYard(double value) { 		
 		return doubleToShortString(value * YARD_PER_METER);
 	}
}
