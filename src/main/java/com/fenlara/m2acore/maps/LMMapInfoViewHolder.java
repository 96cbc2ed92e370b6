package com.fenlara.m2acore.maps;

import android.view.View;
import android.widget.ImageView;

/**
 * Keeps a layout parts of the map info window for a direct access to its fields
 *
 * @LAZYMUST: this class may evolve when adding more things like Text or so
 */
public class LMMapInfoViewHolder {
    /**
     * Plain holder; fields are assigned and read directly by whoever fills the info window.
     */
    public View viewContainer;
    public ImageView image;
}
