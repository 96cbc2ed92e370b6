/*
 * Section header row for a category picker. It inflates its layout and shows the title of a
 * non-null item, and a null item leaves the earlier text in place.
 */
package com.fenlara.lib.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlara.lib.R;
import com.fenlara.lib.data.BaseItem;

public class CategoryPickerDivider extends LinearLayout {

    public CategoryPickerDivider(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.category_picker_divider, this, true);
    }


    public void setItem(BaseItem category) {
        if (category != null) {
            ((TextView)this.findViewById(R.id.title)).setText(category.title);
        }
    }

}
