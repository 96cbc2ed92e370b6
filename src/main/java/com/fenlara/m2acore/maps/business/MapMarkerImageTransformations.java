/*
 * Picasso transformation that resizes each bitmap to exactly the given width and height, ignoring
 * aspect ratio, with filtering on.
 */
package com.fenlara.m2acore.maps.business;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that scales a marker image to the marker size
 */
public class MapMarkerImageTransformations implements Transformation {

    private final int width;
    private final int height;

    public MapMarkerImageTransformations(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap result = Bitmap.createScaledBitmap(source, width, height, true);
        // createScaledBitmap may hand back the source itself when the size already matches.
        // Recycling it then would destroy the returned bitmap, while Picasso expects a replaced
        // source to be recycled.
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        return "MapMarkerImageTransformations(width=" + width + ", height=" + height + ")";
    }
}
