/*
 * Stand-in for the Mapbox Android SDK (a map renderer not served by any registry reachable here):
 * the image of a marker, either a drawable resource or a bitmap (made by IconFactory).
 */
package com.mapbox.mapboxsdk.annotations;

import android.graphics.Bitmap;

public final class Icon {

    private final int resourceId;
    private final Bitmap bitmap;

    Icon(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    /** The drawable resource id, 0 when the image is a bitmap. */
    public int getResourceId() {
        return resourceId;
    }

    /** The bitmap, null when the image is a drawable resource. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
