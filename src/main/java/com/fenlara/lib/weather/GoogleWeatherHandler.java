/*
 * Builds a WeatherSet from a weather XML feed through SAX callbacks, reading each value from the
 * element's "data" attribute rather than from its text. startDocument creates a fresh set. The
 * three section start tags, forecast_information, current_conditions and forecast_conditions,
 * create their target object and raise a flag, and endElement lowers it again. startElement uses
 * those flags to decide whether a shared child element such as day_of_week, icon or condition goes
 * to the current condition or to the newest forecast entry. getWeatherSet returns null until a
 * parse has reached startDocument.
 */
package com.fenlara.lib.weather;

import com.fenlara.lib.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * To allow the content to be parsed by the XMLReader, a ContentHandler is required to handle the callback events
 * that are fired by the XMLReader.
 *
 */
public class GoogleWeatherHandler extends DefaultHandler {
    private static final String TAG = "WeatherHandler";

    // Instance data
    private WeatherSet myWeatherSet = null;
    /**
     * These flags are true only between a section's start and end tags, and they route child
     * elements that appear in more than one section.
     */
    private boolean in_forecast_information = false;
    private boolean in_current_conditions = false;
    private boolean in_forecast_conditions = false;

    // Accessors
    public WeatherSet getWeatherSet() {
        return myWeatherSet;
    }

    // ===========================================================
    // Methods
    // ===========================================================

    @Override
    public void startDocument() throws SAXException {
        // Each parse gets a new set, so results from an earlier document on the same handler are
        // replaced rather than merged.
        this.myWeatherSet = new WeatherSet();
    }

    @Override
    public void endDocument() throws SAXException {
        // Nothing to do
    }

    /**
     * An initial method call is received for every nested element within
     * the root element.
     */
    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
        Log.d(TAG, "Parsing: " + localName);
        if (localName.equals("forecast_information")) {
            this.myWeatherSet.setWeatherForecastInfo(new WeatherForecastInfo());
            in_forecast_information = true;
        } else if (localName.equals("current_conditions")) {
            this.myWeatherSet.setWeatherCurrentCondition(new WeatherCurrentCondition());
            in_current_conditions = true;
        } else if (localName.equals("forecast_conditions")) {
            // Every forecast_conditions element appends an entry, and the later child values are
            // written through getLastWeatherForecastCondition.
            this.myWeatherSet.getWeatherForecastConditions().add(new WeatherForecastCondition());
            in_forecast_conditions = true;
        } else {
            // These are exclusively Attribute Elements.
            String data = atts.getValue("data");

            // A city element is taken only inside forecast_information and is ignored anywhere
            // else.
            if (localName.equals("city") && in_forecast_information) {
                this.myWeatherSet.getWeatherForecastInfo().city = data;
            } else if (localName.equals("postal_code")) {
                // We're not doing anything with this information, but it's available.
            } else if (localName.equals("latitude_e6")) {
                // We're not doing anything with this information, but it's available.
            } else if (localName.equals("longitude_e6")) {
                // We're not doing anything with this information, but it's available.
            } else if (localName.equals("forecast_date")) {
                // We're not doing anything with this information, but it's available.
            } else if (localName.equals("current_date_time")) {
                // We could do something with this information, but for now it is ignored.
            } else if (localName.equals("day_of_week")) {

                // When neither flag is set the value is dropped, and if both were set the current
                // condition would win.
                if (in_current_conditions) {
                    this.myWeatherSet.getWeatherCurrentCondition().dayofWeek = data;
                } else if (in_forecast_conditions) {
                    this.myWeatherSet.getLastWeatherForecastCondition().dayofWeek = data;
                }

            } else if (localName.equals("icon")) {
                if (in_current_conditions) {
                    this.myWeatherSet.getWeatherCurrentCondition().iconURL = data;
                } else if (in_forecast_conditions) {
                    this.myWeatherSet.getLastWeatherForecastCondition().iconURL = data;
                }
            } else if (localName.equals("condition")) {
                if (in_current_conditions) {
                    this.myWeatherSet.getWeatherCurrentCondition().condition = data;
                } else if (in_forecast_conditions) {
                    this.myWeatherSet.getLastWeatherForecastCondition().condition = data;
                }
            } else if (localName.equals("temp")) {
                // The temperature goes to the current condition whatever the section flags are.
                // Missing or non-numeric data makes parseInt throw NumberFormatException, which is
                // logged, and temp keeps its earlier value.
                try {
                    this.myWeatherSet.getWeatherCurrentCondition().temp = Integer.parseInt(data);
                } catch (NumberFormatException e) {
                    Log.e(TAG, android.util.Log.getStackTraceString(e));
                }
            } else if (localName.equals("humidity")) {
                try {
                    // Humidity is stored as the raw attribute string, so this assignment has
                    // nothing to parse.
                    this.myWeatherSet.getWeatherCurrentCondition().humidity = data;
                } catch (NumberFormatException e) {
                    Log.e(TAG, android.util.Log.getStackTraceString(e));
                }
            } else if (localName.equals("wind_condition")) {
                // Wind is also kept as the raw string, with no check of the section.
                this.myWeatherSet.getWeatherCurrentCondition().wind = data;
            } else if (localName.equals("low")) {
                // The value is parsed before the forecast entry is fetched. The broad catch logs
                // any failure, whether from parsing or from the lookup, and continues with the
                // next element instead of aborting the parse.
                try {
                    int tempMin = Integer.parseInt(data);
                    WeatherForecastCondition wfc = this.myWeatherSet.getLastWeatherForecastCondition();
                    wfc.tempMin = tempMin;
                } catch (Exception e) {
                    Log.e(TAG, android.util.Log.getStackTraceString(e));
                }
            } else if (localName.equals("high")) {
                try {
                    int tempMax = Integer.parseInt(data);
                    WeatherForecastCondition wfc = this.myWeatherSet.getLastWeatherForecastCondition();
                    wfc.tempMax = tempMax;
                } catch (Exception e) {
                    Log.e(TAG, android.util.Log.getStackTraceString(e));
                }
            }
        }
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        // Only the three section elements change state here, and every other end tag is ignored.
        if (localName.equals("forecast_information")) {
            in_forecast_information = false;
        } else if (localName.equals("current_conditions")) {
            in_current_conditions = false;
        } else if (localName.equals("forecast_conditions")) {
            in_forecast_conditions = false;
        }
    }

    /**
     * Element text is ignored because every value arrives in attributes.
     */
    @Override
    public void characters(char ch[], int start, int length) {
        // Nothing to do
    }
}
