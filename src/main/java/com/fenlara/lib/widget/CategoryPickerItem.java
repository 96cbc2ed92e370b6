/*
 * Checkable row for a category list that inflates a title and a checkbox. Each Checkable call is
 * forwarded to the checkbox, so the list's checked state and the visible box stay the same. The
 * checkbox is made non-clickable so that taps reach the row.
 */
package com.fenlara.lib.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlara.lib.R;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.util.AssetHelper;

public class CategoryPickerItem extends LinearLayout implements Checkable{

    private AssetHelper assetHelper;

    public CategoryPickerItem(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.category_picker_item, this, true);
        // add clickable off so that listView.ItemClickListener get called - and not the CheckBox itself
        (this.findViewById(R.id.checkbox)).setClickable(false);

        this.assetHelper = AssetHelper.getInstance(context);
    }

    /**
     * A null item keeps whatever title was set before.
     */
    public void setItem(BaseItem item) {
        if (item != null) {
            ((TextView)this.findViewById(R.id.title)).setText(item.title);
        }
    }

    @Override
    public void setChecked(boolean isChecked) {
        ((CheckBox)this.findViewById(R.id.checkbox)).setChecked(isChecked);
    }

    @Override
    public boolean isChecked() {
        // The checkbox is looked up by id on every call instead of being cached, so the state
        // always comes from the view itself.
        return ((CheckBox)this.findViewById(R.id.checkbox)).isChecked();
    }

    @Override
    public void toggle() {
        ((CheckBox)this.findViewById(R.id.checkbox)).toggle();
    }
}
