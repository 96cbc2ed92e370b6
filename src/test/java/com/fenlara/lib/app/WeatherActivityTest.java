/*
 * Tests for the weather tab and its parts. weather() builds the XML answer that the mock server
 * sends, openWeatherTab taps tab button 3 of a MainActivity, and startWeather builds
 * WeatherActivity directly from an options JSON. Both wait in loaded() until the progress view is
 * gone. The requests() counts check the exact query that was sent, which is built from city and
 * country or from the "params" names, with the unit system and the locale's language. Other tests
 * parse XML with GoogleWeatherHandler directly and fill a WeatherMainView built in code.
 */
package com.fenlara.lib.app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenlara.lib.AppTestCase;
import com.fenlara.lib.MainActivity;
import com.fenlara.lib.R;
import com.fenlara.lib.weather.GoogleWeatherHandler;
import com.fenlara.lib.weather.WeatherCurrentCondition;
import com.fenlara.lib.weather.WeatherForecastInfo;
import com.fenlara.lib.weather.WeatherForecastCondition;
import com.fenlara.lib.weather.WeatherSet;
import com.fenlara.lib.widget.TabBar;
import com.fenlara.lib.widget.TabButton;
import com.fenlara.lib.widget.WeatherMainView;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.SocketPolicy;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import java.io.StringReader;
import java.util.Locale;

import javax.xml.parsers.SAXParserFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class WeatherActivityTest extends AppTestCase {
    /**
     * Path and query for "Bellagio" and "Italy"; tests append "metric" or "imperial", and the
     * request count also includes "&lang=en".
     */
    private static final String WEATHER = "/weather?where=Bellagio+Italy&system=";

    /** The XML the weather server answers: today, then one forecast_conditions per day (day, low, high, condition). */
    private static MockResponse weather(String temp, String... days) {
        // The current conditions always hold the same city, condition, humidity, wind and icon;
        // only the temperature varies.
        StringBuilder xml = new StringBuilder("<xml_api_reply version=\"1\"><weather>"
                + "<forecast_information><city data=\"Bellagio\"/><postal_code data=\"22021\"/></forecast_information>"
                + "<current_conditions><day_of_week data=\"Mon\"/><condition data=\"Sunny\"/><temp data=\"" + temp
                + "\"/><humidity data=\"Humidity: 40%\"/><icon data=\"" + HOST + "/icons/sunny.png\"/>"
                + "<wind_condition data=\"Wind: N at 5 km/h\"/></current_conditions>");
        for (String day : days) {
            // Each day is four comma-separated fields, e.g. "Tue,10,18,Rain" becomes day Tue, low
            // 10, high 18, condition Rain, so a field cannot contain a comma.
            String[] d = day.split(",");
            xml.append("<forecast_conditions><day_of_week data=\"").append(d[0]).append("\"/><low data=\"").append(d[1])
                    .append("\"/><high data=\"").append(d[2]).append("\"/><condition data=\"").append(d[3])
                    .append("\"/></forecast_conditions>");
        }
        return new MockResponse().setBody(xml.append("</weather></xml_api_reply>").toString());
    }

    private static Activity openWeatherTab(MainActivity main) throws Exception {
        ((TabBar) main.findViewById(R.id.tabbar)).getButtonAt(3).performClick();
        return loaded(main.getLocalActivityManager().getCurrentActivity());
    }

    private static Activity loaded(Activity weather) throws Exception {
        // The progress view goes away both after a success and after an error, so callers still
        // have to check which views are shown.
        idleUntil(() -> weather.findViewById(R.id.weather_progress).getVisibility() == View.GONE);
        return weather;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Each forecast row as "day condition min max". */
    private static String days(Activity weather) {
        ViewGroup container = (ViewGroup) weather.findViewById(R.id.container);
        StringBuilder rows = new StringBuilder();
        // One row per child of the container, in display order.
        for (int i = 0; i < container.getChildCount(); i++) {
            View row = container.getChildAt(i);
            rows.append(text(row, R.id.day)).append(' ').append(text(row, R.id.condition)).append(' ')
                    .append(text(row, R.id.min)).append(' ').append(text(row, R.id.max)).append('\n');
        }
        return rows.toString();
    }

    @Test
    public void theWeatherTabShowsTodayAndTheForecastInTheChosenUnitAndKeepsTheChoice() throws Exception {
        // Both units are registered before the app starts; the first opening asks only for metric.
        responses.put(WEATHER + "metric", weather("21", "Mon,12,22,Sunny", "Tue,10,18,Rain"));
        responses.put(WEATHER + "imperial", weather("70", "Mon,54,72,Sunny", "Tue,50,64,Rain"));
        importContent();

        Activity weather = openWeatherTab(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertTrue(weather instanceof WeatherActivity);
        assertEquals(1, requests(WEATHER + "metric&lang=en"));
        View today = weather.findViewById(R.id.weather_today);
        assertEquals("Bellagio", text(today, R.id.city));
        assertEquals("Sunny", text(today, R.id.condition));
        // The view appends a degree sign to the number from the XML.
        assertEquals("21\u00B0", text(today, R.id.temp));
        assertEquals("Humidity: 40%", text(today, R.id.humidity));
        assertEquals("Wind: N at 5 km/h", text(today, R.id.wind));
        assertEquals("Mon Sunny Min 12\u00B0 Max 22\u00B0\nTue Rain Min 10\u00B0 Max 18\u00B0\n", days(weather));
        assertEquals(View.GONE, weather.findViewById(R.id.weather_error).getVisibility());
        RadioButton celsius = (RadioButton) weather.findViewById(R.id.rb_weather_degrees_type_chooser_on);
        RadioButton fahrenheit = (RadioButton) weather.findViewById(R.id.rb_weather_degrees_type_chooser_off);
        assertTrue(celsius.isShown() && celsius.isChecked());

        // Choosing Fahrenheit sends a new imperial request and redraws today and the days.
        fahrenheit.performClick();
        loaded(weather);
        assertEquals(1, requests(WEATHER + "imperial&lang=en"));
        assertEquals("70\u00B0", text(today, R.id.temp));
        assertEquals("Mon Sunny Min 54\u00B0 Max 72\u00B0\nTue Rain Min 50\u00B0 Max 64\u00B0\n", days(weather));

        // the app started again opens the tab in Fahrenheit
        weather = openWeatherTab(Robolectric.buildActivity(MainActivity.class).setup().get());
        // The second imperial request comes from the new MainActivity, which shows that the unit
        // choice was kept.
        assertEquals(2, requests(WEATHER + "imperial&lang=en"));
        assertEquals("70\u00B0", text(weather.findViewById(R.id.weather_today), R.id.temp));
        assertTrue(((RadioButton) weather.findViewById(R.id.rb_weather_degrees_type_chooser_off)).isChecked());
    }

    private Activity startWeather(String options) throws Exception {
        // The options JSON is passed in the same extra that a tab button gives its screen.
        Intent intent = new Intent(app, WeatherActivity.class).putExtra(TabButton.EXTRA_OPTIONS, options);
        return loaded(Robolectric.buildActivity(WeatherActivity.class, intent).setup().get());
    }

    @Test
    public void aServerThatCannotBeReachedOrAnswersGarbageShowsTheErrorView() throws Exception {
        String options = "{\"city\": \"Bellagio\", \"country\": \"Italy\", \"basePath\": \"" + HOST + "/weather\"}";
        // The connection drops at once, so no answer reaches the parser.
        responses.put("/weather", new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        Activity weather = startWeather(options);
        assertTrue(weather.findViewById(R.id.weather_error).isShown());
        // After a failure no forecast rows are added.
        assertEquals(0, ((ViewGroup) weather.findViewById(R.id.container)).getChildCount());

        // A plain-text body that is not XML also ends in the error view.
        responses.put("/weather", new MockResponse().setBody("Service Temporarily Unavailable"));
        weather = startWeather(options);
        assertTrue(weather.findViewById(R.id.weather_error).isShown());
        // The degrees switch is hidden while the error shows.
        assertFalse(weather.findViewById(R.id.wea_degrees_switch).isShown());
    }

    @Test
    public void theParamsOfTheTabBuildTheRequestWithTheUnitsAndLanguageOfTheLocale() throws Exception {
        // With the US locale the request asks for imperial units and "en".
        Locale.setDefault(Locale.US);
        responses.put("/weather", weather("70", "Mon,54,72,Sunny"));
        // "params" renames each query parameter: "where" becomes q and takes its @text, "system"
        // becomes units, "lang" becomes hl.
        startWeather("{\"basePath\": \"" + HOST + "/weather\", \"tempUnitMeasure\": \"CELSIUS\", \"params\": {"
                + "\"where\": {\"@name\": \"q\", \"@text\": \"Bellagio+Lake Como\"}, \"system\": {\"@name\": \"units\"},"
                + " \"lang\": {\"@name\": \"hl\"}}}");
        // The space in the @text is sent as '+', and units is imperial even though tempUnitMeasure
        // says CELSIUS.
        assertEquals(1, requests("/weather?q=Bellagio+Lake+Como&units=imperial&hl=en"));
    }

    @Test
    public void theHandlerTakesEachValueIntoTheSectionItIsIn() throws Exception {
        // A city inside current_conditions and a condition outside every section must not
        // overwrite the values of the sections they are not in.
        String xml = "<xml_api_reply><weather><forecast_information><city data=\"Bellagio\"/>"
                + "<forecast_date data=\"2024-05-06\"/></forecast_information>"
                + "<current_conditions><condition data=\"Fog\"/><temp data=\"7\"/><city data=\"Como\"/></current_conditions>"
                + "<forecast_conditions><day_of_week data=\"Mon\"/><low data=\"4\"/><high data=\"9\"/>"
                + "<condition data=\"Rain\"/><icon data=\"rain.png\"/></forecast_conditions>"
                + "<forecast_conditions><day_of_week data=\"Tue\"/><low data=\"n/a\"/><high data=\"8\"/>"
                + "<condition data=\"Snow\"/></forecast_conditions><condition data=\"Hail\"/></weather></xml_api_reply>";
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XMLReader reader = factory.newSAXParser().getXMLReader();
        GoogleWeatherHandler handler = new GoogleWeatherHandler();
        reader.setContentHandler(handler);
        reader.parse(new InputSource(new StringReader(xml)));

        WeatherSet set = handler.getWeatherSet();
        assertEquals("Bellagio", set.getWeatherForecastInfo().city);
        assertEquals("Fog", set.getWeatherCurrentCondition().condition);
        assertEquals(Integer.valueOf(7), set.getWeatherCurrentCondition().temp);
        // With no icon in current_conditions, the icon URL is empty, not null.
        assertEquals("", set.getWeatherCurrentCondition().iconURL);
        assertEquals(2, set.getWeatherForecastConditions().size());
        assertEquals("Mon Rain rain.png 4 9", day(set, 0));
        // The low of "n/a" gives null and the missing icon gives an empty string, hence the two
        // spaces.
        assertEquals("Tue Snow  null 8", day(set, 1));
    }

    private static String day(WeatherSet set, int i) {
        WeatherForecastCondition d = set.getWeatherForecastConditions().get(i);
        // String concatenation prints a null field as "null".
        return d.dayofWeek + " " + d.condition + " " + d.iconURL + " " + d.tempMin + " " + d.tempMax;
    }

    @Test
    public void theDegreesSwitchOfATabWithParamsAsksForTheOtherUnit() throws Exception {
        Locale.setDefault(Locale.US);
        responses.put("/weather", weather("70", "Mon,54,72,Sunny"));
        Activity weather = startWeather("{\"basePath\": \"" + HOST + "/weather\", \"params\": {"
                + "\"where\": {\"@name\": \"q\", \"@text\": \"Bellagio\"}, \"system\": {\"@name\": \"units\"},"
                + " \"lang\": {\"@name\": \"hl\"}}}");
        // The US locale makes the first request imperial.
        assertEquals(1, requests("/weather?q=Bellagio&units=imperial&hl=en"));

        // The "on" radio asks again in metric and stays checked.
        weather.findViewById(R.id.rb_weather_degrees_type_chooser_on).performClick();
        loaded(weather);
        assertEquals(1, requests("/weather?q=Bellagio&units=metric&hl=en"));
        assertTrue(((RadioButton) weather.findViewById(R.id.rb_weather_degrees_type_chooser_on)).isChecked());
    }

    @Test
    public void aCityWhoseNameHasASpaceIsAskedForAndShown() throws Exception {
        responses.put("/weather", weather("21", "Mon,12,22,Sunny"));
        Activity weather = startWeather("{\"city\": \"San Siro\", \"country\": \"Italy\", \"basePath\": \"" + HOST + "/weather\"}");

        // The space in "San Siro" is sent as '+' between the words of the city, and the country
        // follows.
        assertEquals(1, requests("/weather?where=San+Siro+Italy&system=imperial&lang=en"));
        assertFalse(weather.findViewById(R.id.weather_error).isShown());
        assertEquals("Mon Sunny Min 12\u00B0 Max 22\u00B0\n", days(weather));
    }

    @Test
    public void aTodayViewMadeInCodeShowsTodaysWeather() throws Exception {
        WeatherForecastInfo info = new WeatherForecastInfo();
        info.city = "Bellagio";
        WeatherCurrentCondition now = new WeatherCurrentCondition();
        now.temp = 21;
        now.condition = "Sunny";
        // The view is built in code on a plain Activity, without the weather layout of the tab.
        WeatherMainView today = new WeatherMainView(Robolectric.buildActivity(Activity.class).setup().get());

        today.setData(info, now, true);

        assertEquals("Bellagio", text(today, R.id.city));
        assertEquals("Sunny", text(today, R.id.condition));
        assertEquals("21\u00B0", text(today, R.id.temp));
    }
}
