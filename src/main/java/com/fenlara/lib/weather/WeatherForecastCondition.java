/*
 * Plain holder for one forecast day filled by the weather handler. Strings start empty and the min
 * and max temperatures stay null until parsed. toString prints one labelled line each.
 */
package com.fenlara.lib.weather;

public class WeatherForecastCondition {
    public String dayofWeek = "";
    // null while no value has been received
    public Integer tempMin = null;
    public Integer tempMax = null;
    public String iconURL = "";
    public String condition = "";

    public String toString() {
        return   "dayOfTheWeek: " + this.dayofWeek + "\n" +
                "tempMin: " + this.tempMin + "\n" +
                "tempMax: " + this.tempMax + "\n" +
                "iconUrl: " + this.iconURL + "\n" +
                "condition: " + this.condition + "\n";
    }
}
