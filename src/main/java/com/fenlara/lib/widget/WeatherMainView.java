/*
 * Shows current conditions: it reuses the degree sign from WeatherDetailView but inflates
 * weather_main instead of weather_detail. It then fills the city, day, condition, wind, humidity
 * and temperature fields and reveals the degrees switch.
 */
package com.fenlara.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlara.lib.R;
import com.fenlara.lib.util.AssetHelper;
import com.fenlara.lib.weather.WeatherCurrentCondition;
import com.fenlara.lib.weather.WeatherForecastInfo;

import java.net.MalformedURLException;

public class WeatherMainView extends WeatherDetailView
{
    private final static String TAG = "WeatherMainView";

    /**
     * Separate from the parent's private field of the same name, which the parent constructor also
     * sets.
     */
    private AssetHelper assetHelper;


    public WeatherMainView(Context context)
    {
        // The three-argument parent constructor does not inflate weather_detail, so weather_main
        // is the only layout and must contain every id looked up here.
        super(context, null, false);
        LayoutInflater.from(context).inflate(R.layout.weather_main, this, true);
        assetHelper = AssetHelper.getInstance(context);
    }

    public WeatherMainView(Context context, AttributeSet attrs)
    {
        super(context, attrs, false);
        LayoutInflater.from(context).inflate(R.layout.weather_main, this, true);
        assetHelper = AssetHelper.getInstance(context);
    }


    public void setData(WeatherForecastInfo info, WeatherCurrentCondition data, boolean isCelcius) throws MalformedURLException
    {
        if (getContext() != null) {
            assetHelper.fetchBitmapOnThread(getContext(), data.iconURL, (ImageView) findViewById(R.id.icon), null);
        }

        setTemp(data.temp, isCelcius);

        ((TextView) findViewById(R.id.city)).setText(info.city);
        ((TextView) findViewById(R.id.day)).setText(data.dayofWeek);
        ((TextView) findViewById(R.id.condition)).setText(data.condition);
        ((TextView) findViewById(R.id.wind)).setText(data.wind);
        ((TextView) findViewById(R.id.humidity)).setText(data.humidity);

        // The switch becomes visible only once data has been set.
        findViewById(R.id.wea_degrees_switch).setVisibility(View.VISIBLE);
    }

    private void setTemp(int temp, boolean isCelcius)
    {
        // For example, temp 21 gives "21°".
        String tempStr = temp + str_degree;
        ((TextView) findViewById(R.id.temp)).setText(tempStr);
    }
}
