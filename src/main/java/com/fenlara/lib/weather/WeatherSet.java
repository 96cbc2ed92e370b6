/*
 * Collects the parts of one weather reply: setters store the forecast info and the current
 * condition, and callers add daily conditions to the list that getWeatherForecastConditions
 * returns.
 */
package com.fenlara.lib.weather;

import java.util.ArrayList;

/**
 * The weather of a place as the weather server gives it: its forecast information, the current condition and one
 * forecast condition per day.
 */
public class WeatherSet {
    private WeatherForecastInfo weatherForecastInfo = null;
    private WeatherCurrentCondition weatherCurrentCondition = null;
    /**
     * Starts empty and is returned itself, not a copy, so additions made through the getter are
     * kept here.
     */
    private ArrayList<WeatherForecastCondition> weatherForecastConditions = new ArrayList<>();

    public WeatherForecastInfo getWeatherForecastInfo() {
        return weatherForecastInfo;
    }

    public void setWeatherForecastInfo(WeatherForecastInfo weatherForecastInfo) {
        this.weatherForecastInfo = weatherForecastInfo;
    }

    public WeatherCurrentCondition getWeatherCurrentCondition() {
        return weatherCurrentCondition;
    }

    public void setWeatherCurrentCondition(WeatherCurrentCondition weatherCurrentCondition) {
        this.weatherCurrentCondition = weatherCurrentCondition;
    }

    public ArrayList<WeatherForecastCondition> getWeatherForecastConditions() {
        return weatherForecastConditions;
    }

    public WeatherForecastCondition getLastWeatherForecastCondition() {
        // Throws IndexOutOfBoundsException when no forecast condition has been added.
        return weatherForecastConditions.get(weatherForecastConditions.size() - 1);
    }
}
