/*
 * Holds a latitude/longitude pair with an integer altitude that defaults to 0 when the
 * two-argument constructor is used.
 */
package com.fenlara.lib.data;

import java.io.Serializable;

public class Coord implements Serializable {
	private static final long serialVersionUID = -2004480831570435724L;
	
	public double latitude;
	public double longitude;
	public int altitude;
	
	public Coord(double latitude, double longitude) {
		this.latitude=latitude;
		this.longitude=longitude;
	}
	
	public Coord(double latitude, double longitude, int altitude) {
		this.latitude=latitude;
		this.longitude=longitude;
		this.altitude=altitude;
	}
	
	@Override
	public String toString() {
		// String.format here uses the default locale, so decimals may print with a comma.
		return String.format("( %f, %f, %d )", latitude, longitude, altitude);
	}
}
