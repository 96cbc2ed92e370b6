/*
 * Grid cell that shows a category item's title and keeps the item so a tap handler can get it
 * back.
 */
package com.fenlara.lib.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlara.lib.R;
import com.fenlara.lib.data.BaseItem;

public class GridCategory extends LinearLayout {


    BaseItem item;

    public GridCategory(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.grid_category, this, true);
    }

    /**
     * A null item leaves the previous title and item in place.
     */
    public void setItem(BaseItem item) {
        if (item != null) {
            this.item = item;
            ((TextView) findViewById(R.id.title)).setText(item.title);
        }
    }

    public BaseItem getItem() {
        return item;
    }

    /**
     * The width spec is used for both dimensions. A cell given exactly 120 px of width is
     * therefore also measured 120 px tall.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

}
