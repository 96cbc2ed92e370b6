/*
 * Stand-in for the Google Maps Android API (a map renderer not served by any registry reachable here):
 * the image of a marker, either a drawable resource or a bitmap (made by BitmapDescriptorFactory).
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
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
