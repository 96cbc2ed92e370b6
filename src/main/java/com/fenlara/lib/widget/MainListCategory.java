/*
 * Category row for the main list that inflates its own layout and shows the item's title.
 */
package com.fenlara.lib.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlara.lib.R;
import com.fenlara.lib.android_adapters.ViewHolderForAdapters;
import com.fenlara.lib.data.BaseItem;

public class MainListCategory extends RelativeLayout {


    public MainListCategory(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.main_list_category, this, true);
    }

    /**
     * A null item leaves the row unchanged.
     */
    public void setItem(BaseItem item) {
        if (item != null) {
            ((TextView) ViewHolderForAdapters.get(this, R.id.title)).setText(item.title);
        }
    }

}
