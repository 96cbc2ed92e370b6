package com.fenlara.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView used in layouts for images whose bitmaps are loaded and recycled by the image loaders
 */
public class RecyclingImageView extends ImageView {

    /**
     * Only the XML inflation constructor exists, so the view cannot be built from a context alone.
     */
    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
