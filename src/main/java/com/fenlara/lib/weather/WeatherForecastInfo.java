/*
 * Holds the forecast city name, which stays empty until the handler sets it.
 */
package com.fenlara.lib.weather;

public class WeatherForecastInfo {
    public String city = "";

    public String toString() {
        return "city: " + this.city + "\n";
    }
}
