/*
 * A plain mutable holder for thickness, alpha, color and name values.
 */
package com.fenlara.lib.data;

public class ItineraryKmlStyle {
	public int thickness;
	public int alpha;
	public String color;
	public String name;
	
	public ItineraryKmlStyle() {
	}
}
