/*
 * Plain holder for current conditions that the weather handler fills from attributes. String
 * fields start empty and temp stays null until a numeric value parses. toString prints one
 * labelled line per field.
 */
package com.fenlara.lib.weather;

public class WeatherCurrentCondition {
    public String dayofWeek = "";
    // null while no value has been received
    public Integer temp = null;
    public String iconURL = "";
    public String condition = "";
    public String wind = "";
    public String humidity = "";

    public String toString() {
        return   "dayOfTheWeek: " + this.dayofWeek + "\n" +
                "temperature: " + this.temp + "\n" +
                "iconUrl: " + this.iconURL + "\n" +
                "condition: " + this.condition + "\n" +
                "wind: " + this.wind + "\n" +
                "humidity: " + this.humidity + "\n";
    }
}
