/*
 * Shows a weather forecast screen whose query comes from a JSON options string in the launching
 * intent's extras. onCreate sets up the views and starts a WeatherLoader; its background step
 * calls getWeather, which builds a query URL from the options, downloads XML and parses it through
 * a SAX handler into a WeatherSet. The UI step then fills the main view and one detail view per
 * forecast day. Toggling the degrees switch rewrites the options in the intent, saves the choice
 * as a preference and starts a new WeatherLoader. The city, country and useCelsius fields are
 * written during the background load and read when rendering.
 */
package com.fenlara.lib.app;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.fenlara.lib.MainActivity;
import com.fenlara.lib.R;
import com.fenlara.lib.util.UnitLocale;
import com.fenlara.lib.weather.GoogleWeatherHandler;
import com.fenlara.lib.weather.WeatherSet;
import com.fenlara.lib.widget.M2AWeatherDegreesTypeChooserButton;
import com.fenlara.lib.widget.NavBar;
import com.fenlara.lib.widget.WeatherDetailView;
import com.fenlara.lib.widget.WeatherMainView;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.helpers.M2APreferenceHelper;

import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class WeatherActivity extends Activity {

	private final String TAG = "Weather";
	/**
	 * Key under which the chosen unit is written into the options JSON; isCelsius reads it back
	 * when no preference is saved.
	 */
	public static final String TEMP_UNIT_MEASURE_PARAM = "tempUnitMeasure";
	private String city = "";
	private String country = "";
	/**
	 * Set by getWeather on the worker thread and read by onPostExecute; it decides the units for
	 * both rendering and the query.
	 */
	private boolean useCelsius = false;

	private LinearLayout errorView;
	private ProgressBar progBar;
	private M2AWeatherDegreesTypeChooserButton weatherDegreesTypeChooserButton;

	/**
	 * Its constant names are the values stored under TEMP_UNIT_MEASURE_PARAM, so renaming them
	 * changes what isCelsius can parse.
	 */
	public enum DEGREES_TYPE{
		FAHRENHEIT, CELSIUS;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weather);

		MainActivity.isAudioStopped = false;

		NavBar topBar = (NavBar) findViewById(R.id.topbar);
		progBar = (ProgressBar) findViewById(R.id.weather_progress);
		progBar.setVisibility(View.VISIBLE);
		errorView = (LinearLayout) findViewById(R.id.weather_error);
		errorView.setVisibility(View.GONE);

		weatherDegreesTypeChooserButton = (M2AWeatherDegreesTypeChooserButton) findViewById(R.id.wea_degrees_switch);

		final Intent intent = getIntent();
		final Bundle extras = intent.getExtras();

		// Only the nav bar visibility is decided here; the weather query itself is built later
		// from the same extras in getWeather.
		if(extras!=null && extras.containsKey("com.fenlara.extra.options")){
			try {
				final JSONObject options = new JSONObject(extras.getString("com.fenlara.extra.options"));
				Log.d(TAG, "Got options: "+options.toString(2));

				final String styleId = options.optString("styleId");
				if(styleId.equals(getResources().getString(R.string.layout_hiddennavbar_style_id))){
					topBar.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				Log.e(TAG, "Error parsing tabs config.json: "+e.getMessage());
			}
		}

		// The load starts at once, so the progress bar made visible above stays on screen until
		// onPostExecute hides it.
		new WeatherLoader().execute();
	}

	/**
	 * Rewrites the options so later reads of getIntent see the new unit, saves the choice as a
	 * preference that getWeather reads first, and then reloads. The reload still runs when extras
	 * lack the options; the new load then has no query and shows the error view.
	 */
	public void retrieveAndFillByDegreesType(boolean isCelsiusChecked, Bundle extras) {
		M2ALog.d(TAG, "retrieveAndFillByDegreesType()");
		if(extras!=null && extras.containsKey("com.fenlara.extra.options")){
			try {
				JSONObject options = new JSONObject(extras.getString("com.fenlara.extra.options"));
				options.put(TEMP_UNIT_MEASURE_PARAM, isCelsiusChecked?DEGREES_TYPE.CELSIUS.name():DEGREES_TYPE.FAHRENHEIT.name());
				extras.putString("com.fenlara.extra.options", options.toString());
				// The replacement intent carries only these extras; getWeather reads them back
				// through getIntent.
				setIntent(new Intent().putExtras(extras));
				M2APreferenceHelper.saveWeatherDegreesPreferences(WeatherActivity.this, isCelsiusChecked);
			} catch (JSONException e) {
				M2ALog.e(TAG, Log.getStackTraceString(e));
			}
		}
		new WeatherLoader().execute();
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread,
	 * so the network call in getWeather stays off the UI thread.
	 */
	private class WeatherLoader extends AsyncTask<Void, Void, WeatherSet> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected WeatherSet doInBackground(Void... arg0) {
			return getWeather();
		}

		@Override
		protected void onPostExecute(WeatherSet ws) {
			progBar.setVisibility(View.GONE);
			// A null set covers every failure in getWeather, including a missing options string,
			// because an empty URL cannot be parsed and the exception is caught there.
			if (ws == null) {
				errorView.setVisibility(View.VISIBLE);
			} else {
				try {
					final WeatherMainView weatherMain = (WeatherMainView) WeatherActivity.this
							.findViewById(R.id.weather_today);
					weatherMain.setData(ws.getWeatherForecastInfo(),
							ws.getWeatherCurrentCondition(), useCelsius);

					final int days = ws.getWeatherForecastConditions().size();
					final LinearLayout container = (LinearLayout) findViewById(R.id.container);
					// A reload after a unit toggle reuses the container, so the old day views are
					// removed first to avoid showing each day twice.
					container.removeAllViews();
					WeatherDetailView weather;
					for (int i = 0; i < days; i++) {
						weather = new WeatherDetailView(WeatherActivity.this);
						weather.setData(ws.getWeatherForecastConditions().get(
								i), useCelsius);
						container.addView(weather);
					}

					weatherDegreesTypeChooserButton.setVisibility(View.VISIBLE);
					weatherDegreesTypeChooserButton.setChecked(useCelsius?true:false);
					// The listener is set again after each successful load, so toggling always
					// reads the intent as it stands at that moment.
					weatherDegreesTypeChooserButton.setOnCheckedChangeListener(new M2AWeatherDegreesTypeChooserButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(
								M2AWeatherDegreesTypeChooserButton group,
								boolean isCelsiusChecked) {
							M2ALog.d(TAG, "onCheckedChanged()");
							retrieveAndFillByDegreesType(isCelsiusChecked, WeatherActivity.this.getIntent().getExtras());
						}
					});

				} catch (MalformedURLException e) {
					Log.e(TAG,
							"Error updating the SingleWeatherInfoView: "
									+ e.getMessage());
				}
			}
		}
	}

	/**
	 * Returns null on any failure. The query is the basePath option followed by "?" and three
	 * parameters (place, unit system, language). When a "params" object exists, its entries are
	 * used; otherwise the query falls back to city, country and the isCelsius result.
	 */
	private WeatherSet getWeather() {
		WeatherSet weatherSet = null;
		final String lang = Locale.getDefault().getLanguage();
		final StringBuilder urlString = new StringBuilder(64);

		final Intent intent = getIntent();
		final Bundle extras = intent.getExtras();
		JSONObject options;

		// parameter: city
		if (extras != null && extras.containsKey("com.fenlara.extra.options")) {
			try {
				options = new JSONObject(
						extras.getString("com.fenlara.extra.options"));
				Log.d(TAG, "Got options: " + options.toString(2));

				// Stored on the instance; onPostExecute does not read them.
				city = options.optString("city", "");
				country = options.optString("country", "");

				// new payload
				urlString.append(options.optString("basePath", "http://weather-proxy.example/weather"));
				urlString.append("?");

				// the unit saved with the degrees switch, else the one of the locale
				final Boolean savedCelsius = M2APreferenceHelper.isWeatherDegreesInCelsius(this);
				// A saved preference is null until the user has toggled the switch once, so before
				// that the unit follows whether the current locale is metric.
				useCelsius = savedCelsius != null ? savedCelsius : (UnitLocale.getCurrent()==UnitLocale.Metric);
				final JSONObject params = options.optJSONObject("params");
				if(params!=null){

					final JSONObject whereJsonObject = params.getJSONObject("where");
					String where = whereJsonObject.getString("@text");
					// Plus signs become spaces before encoding, so a stored "Rome+IT" becomes
					// "Rome IT" and is encoded back to "Rome+IT" rather than "Rome%2BIT".
					whereJsonObject.put("@text", (URLEncoder.encode(where.replace("+", " "))));

					final JSONObject langJsonObject = params.getJSONObject("lang");
					final JSONObject systemJsonObject = params.getJSONObject("system");
					// The unit value in the options is replaced, so the query always matches
					// useCelsius whatever the options held.
					systemJsonObject.put("@text", (useCelsius ? UnitLocale.Metric : UnitLocale.Imperial).toString());
					
					// Each call yields "name=text", so the finished query reads
					// where=…&system=…&lang=….
					urlString.append(createQueryParam(whereJsonObject));
					
					urlString.append("&");
					
					urlString.append(createQueryParam(systemJsonObject));
					
					urlString.append("&");
					
					// The device language fills this value only when the lang object has no
					// "@text".
					urlString.append(createQueryParam(langJsonObject, lang));
				}else{
					//default

					useCelsius = isCelsius(options);
					urlString.append(
							"where=");
					// City and country are joined by a literal "+", which the server receives as a
					// space, giving a query such as where=Paris+France.
					urlString.append(URLEncoder.encode(city));
					urlString.append("+");
					urlString.append(URLEncoder.encode(country));
					urlString.append("&");

					if(useCelsius){
						urlString.append("system");
						urlString.append("=");
						urlString.append("metric");
					}else{
						urlString.append("system");
						urlString.append("=");
						urlString.append("imperial");
					}

					urlString.append("&");

					urlString.append("lang");
					urlString.append("=");
					urlString.append(lang);
				}
			} catch (JSONException e) {
				// A malformed options string leaves the URL partly built; the parse below then
				// fails or fetches an incomplete query, and null is returned.
				Log.e(TAG, "Error getting weather properties: " + e.getMessage());
			}
		}

		try {
			final URL url = new URL(urlString.toString());

			Log.d(TAG, "HTTP GET " + url.toString());

			final SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			final SAXParser sp = spf.newSAXParser();
			final XMLReader xr = sp.getXMLReader();

			// do not resolve external entities of the downloaded document
			try {
				// If the parser refuses either feature, the warning is logged and parsing goes
				// ahead with the parser's defaults.
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				Log.w(TAG, "External entities could not be disabled: " + e.getMessage());
			}

			final GoogleWeatherHandler gwh = new GoogleWeatherHandler();
			xr.setContentHandler(gwh);
			final InputStreamReader reader = new InputStreamReader(url.openStream(),
					"UTF-8");
			// The reader is closed even when parsing throws; that exception still reaches the
			// outer catch and yields null.
			try {
				xr.parse(new InputSource(reader));
			} finally {
				reader.close();
			}

			weatherSet = gwh.getWeatherSet();
		} catch (Exception e) {
			Log.e(TAG, "WeatherQueryError", e);
		}

		return weatherSet;
	}

	/**
	 * Prefers the saved preference. Otherwise the options value is upper-cased and matched to a
	 * DEGREES_TYPE, so "celsius" gives true. A missing key gives an empty string, which no
	 * constant matches; the exception is logged and false is returned.
	 */
	private boolean isCelsius(JSONObject options) {
		M2ALog.d(TAG, "isCelsius()");
		boolean res = false;
		
		Boolean weatherDegreesInCelsiusFromPref = M2APreferenceHelper.isWeatherDegreesInCelsius(this);
		
		if(weatherDegreesInCelsiusFromPref==null){
			final String tempUnitMeasure = options.optString(TEMP_UNIT_MEASURE_PARAM);
			if(tempUnitMeasure!=null){
				try {
					DEGREES_TYPE degreesTtype = DEGREES_TYPE.valueOf(tempUnitMeasure.toUpperCase());
					res = (degreesTtype==DEGREES_TYPE.CELSIUS)? true : false;
				} catch (IllegalArgumentException e) { 
					M2ALog.e(TAG, Log.getStackTraceString(e));
				}
			}
		}else{
			res = weatherDegreesInCelsiusFromPref;
		}
		
		
		return res;
	}

	/**
	 * Builds a "name=text" query parameter from a JSON object with "@name" and "@text" values.
	 * */
	private Object createQueryParam(JSONObject queryParamJSON) throws JSONException {
		// An empty default leaves "@text" empty when it is missing, giving "name=".
		return createQueryParam(queryParamJSON, "");
	}

	/**
	 * Builds a "name=text" query parameter, using defaultValue when "@text" is missing.
	 * */
	private String createQueryParam(JSONObject queryParamJSON, String defaultValue) throws JSONException {
		StringBuilder urlString = new StringBuilder();
		urlString.append(queryParamJSON.getString("@name"));
		urlString.append("=");
		// "@name" is required and throws JSONException if absent, which getWeather catches;
		// "@text" falls back to defaultValue.
		urlString.append(queryParamJSON.optString("@text", defaultValue));
		return urlString.toString();		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Paired with the stop report in onStop so the analytics library can count time spent on
		// this screen.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
}
