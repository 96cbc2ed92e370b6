/*
 * Label that shows how far an item's location is from the device, in the locale's units, or a
 * fallback text from the layout. The text color and the fallback are read from attributes at
 * construction, and setItem chooses between fallback and distance.
 */
package com.fenlara.lib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.location.Location;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlara.lib.R;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.util.UnitLocale;
import com.fenlara.m2acore.helpers.LocationHelper;

/**
 * Responsible for representing item distance from current position in an intuitive way
 *
 */
public class ItemDistance extends LinearLayout {
	private String defaultText = null;
	
	public ItemDistance(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.distance, this, true);
        // Index 0 is the text color, where 0 means unset and the layout's color stays. Index 1 is
        // the fallback text, null when absent.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.distance, 0, 0);
        int c = a.getColor(0, 0);
        if (c != 0) setTextColor(c);
        defaultText = a.getString(1);
	}

	public void setTextColor (int c) {
		TextView text = (TextView) findViewById(R.id.text);
		text.setTextColor(c);
	}
	
	/**
	 * The item must be non-null.
	 */
	public void setItem(BaseItem item) {
		Location loc = item.getLocation();
		TextView text = (TextView) findViewById(R.id.text);
		// The fallback is written first and replaced only when the item has a location and a
		// distance can be computed. With no fallback and no distance, the earlier text stays, as
		// on a reused row.
		if (defaultText != null) text.setText(defaultText);
		if (loc != null) {
			Float distance  = LocationHelper.getDistance(getContext(), loc);
			if (distance != null) {
				String distanceString = UnitLocale.getLocalizedDistance(distance);
				text.setText(distanceString);
			}
		}
	}
}
