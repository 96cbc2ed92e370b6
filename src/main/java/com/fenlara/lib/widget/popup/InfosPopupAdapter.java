/*
 * Builds popup rows from a custom layout, reusing recycled rows and setting each bean's text and
 * icon drawable resource.
 */
package com.fenlara.lib.widget.popup;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlara.lib.R;

import java.util.ArrayList;

/**
 * Adapter for the rows of {@link M2AInfosPopup}: each row shows the text and the icon of an {@link InfosPopupBean}
 */
public class InfosPopupAdapter extends ArrayAdapter<InfosPopupBean> {

    /**
     * Kept for inflating rows in getView, which does not call the parent's getView.
     */
    private final int rowLayout;

    public InfosPopupAdapter(Context context, @LayoutRes int rowLayout, ArrayList<InfosPopupBean> infosPopupBeans) {
        super(context, rowLayout, infosPopupBeans);
        this.rowLayout = rowLayout;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            // Inflated against parent to get its layout parameters but not attached to it, since
            // the list attaches adapter rows itself.
            row = LayoutInflater.from(getContext()).inflate(rowLayout, parent, false);
        }
        // The layout must contain views with ids text and icon; a row passed in as convertView is
        // reused without another inflation.
        InfosPopupBean bean = getItem(position);
        ((TextView) row.findViewById(R.id.text)).setText(bean.text);
        ((ImageView) row.findViewById(R.id.icon)).setImageResource(bean.icon);
        return row;
    }
}
