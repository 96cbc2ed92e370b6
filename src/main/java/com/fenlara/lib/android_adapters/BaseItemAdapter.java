/*
 * Backs an Android list with a BaseItemList, giving each row a view type equal to its item's type
 * so that rows are recycled only among items of the same type; subclasses supply the row views.
 */
package com.fenlara.lib.android_adapters;

import android.content.Context;
import android.widget.BaseAdapter;

import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.BaseItemList;

/**
 * Adapter of a {@link BaseItemList}: its view types are the items' types.
 */
public abstract class BaseItemAdapter extends BaseAdapter {
    // one view type for each item type, from BaseItem.TYPE_CATEGORY to BaseItem.TYPE_FAVOURITE
    private static final int VIEW_TYPE_COUNT = BaseItem.TYPE_FAVOURITE + 1;

    private final Context context;
    /**
     * Replaced by setList without notifying the list view, so the new items show only after the
     * next notifyDataSetChanged.
     */
    private BaseItemList list;

    public BaseItemAdapter(Context context, BaseItemList list) {
        this.context = context;
        this.list = list;
    }

    public BaseItemList getList() {
        return list;
    }

    public void setList(BaseItemList list) {
        this.list = list;
    }

    public Context getContext() {
        return context;
    }

    public void sort(int order) {
        list.sort(context, order);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when sort reorders the list.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // BaseAdapter requires this to lie between 0 and getViewTypeCount() minus one, so every
        // item type must be at most TYPE_FAVOURITE.
        return list.get(position).type;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }
}
