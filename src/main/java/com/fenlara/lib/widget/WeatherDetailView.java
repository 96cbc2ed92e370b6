/*
 * Shows one forecast day: it inflates weather_detail, hands the icon URL and the icon view to
 * AssetHelper, and fills the day, condition and min/max temperature labels.
 */
package com.fenlara.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlara.lib.R;
import com.fenlara.lib.util.AssetHelper;
import com.fenlara.lib.util.Log;
import com.fenlara.lib.weather.WeatherForecastCondition;

import java.net.MalformedURLException;

public class WeatherDetailView extends LinearLayout
{
    private final static String TAG = "WeatherDetailView";

    /**
     * Obtained through AssetHelper.getInstance in every constructor.
     */
    private AssetHelper assetHelper;
    /**
     * The degree sign, appended after each temperature.
     */
    protected final static String str_degree = "\u00B0";
    
    public WeatherDetailView(Context context) 
    {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.weather_detail, this, true);

        assetHelper = AssetHelper.getInstance(context);
    }

    /**
     * Skips inflating weather_detail so that a subclass can inflate its own layout;
     * WeatherMainView builds on this constructor.
     */
    public WeatherDetailView(Context context, AttributeSet attrs, boolean deleteme)
    {
        super(context, attrs);
        assetHelper = AssetHelper.getInstance(context);
    }    

    public WeatherDetailView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.weather_detail, this, true);
        assetHelper = AssetHelper.getInstance(context);
    }


    /**
     * data must not be null, since toString is called on it for the log. The icon is requested
     * only when a context is present.
     */
    public void setData(WeatherForecastCondition data, boolean isCelcius) throws MalformedURLException
    {
        Log.d(TAG, "Setting weather detail data: "+data.toString());

        if (getContext() != null) {
            assetHelper.fetchBitmapOnThread(getContext(), data.iconURL, (ImageView) findViewById(R.id.icon), null);
        }

        setMinMax(data.tempMin, data.tempMax, isCelcius);

        ((TextView) findViewById(R.id.day)).setText(data.dayofWeek);
        ((TextView) findViewById(R.id.condition)).setText(data.condition);
    }
    
    /**
     * Each label is the localized prefix, a space, the number and the degree sign; for example,
     * min 12 gives the meteo_tmin text followed by " 12°".
     */
    private void setMinMax(int min, int max, boolean isCelcius)
    {
        String minText = getResources().getString(R.string.meteo_tmin) + " " + min + str_degree;
        String maxText = getResources().getString(R.string.meteo_tmax) + " " + max + str_degree;

        ((TextView) findViewById(R.id.min)).setText(minText);
        ((TextView) findViewById(R.id.max)).setText(maxText);
    }
    
}
