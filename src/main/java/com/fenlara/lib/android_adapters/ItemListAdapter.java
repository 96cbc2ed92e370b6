/*
 * Fills list rows for a BaseItemList. Category rows use MainListCategory, other rows use
 * MainListItem, and a recycled convertView is reused when one is given. Each row is bound to its
 * item, and then a background fetch of the item's square icon is started. bindView stores the
 * row's icon view in a field that setFields reads, so the two must run in that order for the same
 * position.
 */
package com.fenlara.lib.android_adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenlara.lib.M2aApp;
import com.fenlara.lib.R;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.util.AssetHelper;
import com.fenlara.lib.widget.MainListCategory;
import com.fenlara.lib.widget.MainListItem;

public class ItemListAdapter extends BaseItemAdapter {
    /**
     * Holds the most recent convertView passed to getView; it is overwritten on every call.
     */
    private View convertView;
    /**
     * Icon view of the row bound most recently, shared between bindView and setFields.
     */
    private ImageView imageView;

    public ItemListAdapter(Context context, BaseItemList list) {
        super(context, list);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v;
        int type = getItemViewType(position);
        this.convertView = convertView;
        if (convertView == null) {
            // New rows are built with the application instance as context, not the adapter's
            // context.
            Context context = M2aApp.getInstance();
            if(context != null) {
                 if (BaseItem.isList(type)) {
                    v = new MainListCategory(context);
                } else {
                    v = new MainListItem(context);
                }
            } else {
                 v = null;
            }
        } else {
            v = convertView;
        }

        // Bind the data efficiently with the holder.
        bindView(v, position);
        setFields(position);
        return v;
    }

    private void bindView(View convertView, int position) {
        // ViewHolderForAdapters.get supplies the icon view for this row; it is kept in the field
        // for the fetch in setFields.
        imageView = (ImageView) ViewHolderForAdapters.get(convertView, R.id.icon);
        int type = getItemViewType(position);

        // The cast relies on the row view matching the row type, as created above for new views
        // and as recycled views are expected to be.
        if (BaseItem.isList(type)) {
            ((MainListCategory) convertView).setItem(getList().get(position));
        } else {
            ((MainListItem) convertView).setItem(getList().get(position));
        }
    }

    public void setFields(int position) {
        // Loads the icon at the item's iconSquare URL into the imageView captured by the preceding
        // bindView call.
        String url = (getList().get(position)).iconSquare;
        AssetHelper.getInstance(getContext()).fetchBitmapOnThread(getContext(),url,imageView,null,null);

    }


}
