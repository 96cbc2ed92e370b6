/*
 * Stand-in for the Mapbox Android SDK (a map renderer not served by any registry reachable here):
 * makes marker icons from a drawable resource or a bitmap.
 */
package com.mapbox.mapboxsdk.annotations;

import android.content.Context;
import android.graphics.Bitmap;

public final class IconFactory {

    public static IconFactory getInstance(Context context) {
        // A new factory each call, unlike Mapbox's single instance.
        return new IconFactory();
    }

    public Icon fromResource(int resourceId) {
        return new Icon(resourceId, null);
    }

    public Icon fromBitmap(Bitmap bitmap) {
        return new Icon(0, bitmap);
    }
}
