package com.fenlara.lib.android_adapters;

import android.util.SparseArray;
import android.view.View;

/**
 * Keeps the children a row looks up in the row's tag, so each is found once.
 */
public class ViewHolderForAdapters {

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View parent, int id) {
        // The row's tag becomes the cache. Rows passed here must not use setTag for anything else,
        // or this cast fails.
        SparseArray<View> viewHolder = (SparseArray<View>) parent.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<>();
            parent.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = parent.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }
}
