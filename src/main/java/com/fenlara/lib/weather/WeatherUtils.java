/*
 * Integer temperature conversions, computed in float and truncated toward zero by the cast.
 */
package com.fenlara.lib.weather;

public class WeatherUtils {

    public static int fahrenheitToCelsius(int tFahrenheit)
    {
        // For example, 0°F gives -17.78, which is returned as -17.
        return (int)((5f / 9f) * (tFahrenheit - 32));
    }

    public static int celsiusToFahrenheit(int tCelsius)
    {
        return (int)((tCelsius * 1.8f) + 32);
    }

}
