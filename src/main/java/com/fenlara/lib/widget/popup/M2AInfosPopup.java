/*
 * A DialogFragment that shows a list of text-and-icon rows above a single confirm button.
 * newInstance stores the beans in the argument Bundle. onCreateDialog reads them back through
 * retrieveItems, inflates the list layout, attaches an InfosPopupAdapter to its ListView and keeps
 * that adapter in a field exposed by getAdapter. Pressing the button calls clickOnButtonOperation,
 * an empty hook that subclasses override to react to the press.
 */
package com.fenlara.lib.widget.popup;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.fenlara.lib.R;
import com.fenlara.m2acore.helpers.M2AAlertDialogHelper;

import java.util.ArrayList;

public class M2AInfosPopup extends DialogFragment {
    private static final String BUNDLE_ARRAY_BEANS = "array_beans";
    private InfosPopupAdapter adapter;

    public abstract static class M2AInfosPopupBuilder {
        public abstract <T extends M2AInfosPopup> T build();
    }

    public static <T extends M2AInfosPopup> T newInstance(ArrayList<InfosPopupBean> infosPopupBeanList) {
        // Always creates a plain M2AInfosPopup, so a subclass needs its own factory to get an
        // instance of its own type, as MapActionIconsInfosPopup has.
        T m2AInfosPopup = (T) new M2AInfosPopup();
        Bundle b = new Bundle();
        b.putParcelableArrayList(BUNDLE_ARRAY_BEANS, infosPopupBeanList);
        m2AInfosPopup.setArguments(b);
        return m2AInfosPopup;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ArrayList<InfosPopupBean> infosPopupBeans = retrieveItems();
        // Only the positive button is given, labelled with R.string.gotit, and its listener
        // forwards to the overridable hook.
        AlertDialog.Builder dialogBuilder = M2AAlertDialogHelper.buildDialogBuilder(getActivity(), null, null, getString(R.string.gotit), null,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clickOnButtonOperation();
                    }
                });

        View v = buildInfosView(infosPopupBeans);
        dialogBuilder.setView(v);
        AlertDialog alertDialog = dialogBuilder.create();

        // The window is read from the created dialog, and the animation style is set on that
        // window's layout attributes.
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.M2ADialogTheme;

        return alertDialog;
    }

    /**
     * Empty by default and called only from the button's listener, so overrides can rely on it
     * running once per press and should call super.
     */
    public void clickOnButtonOperation() {
    }

    @SuppressLint("InflateParams")
    @NonNull
    private View buildInfosView(ArrayList<InfosPopupBean> infosPopupBeans) {
        // Inflated with a null parent because the dialog supplies the container, which is why the
        // lint warning is suppressed.
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = layoutInflater.inflate(R.layout.dialog_infos, null);
        ListView listView = (ListView) v.findViewById(android.R.id.list);
        adapter = new InfosPopupAdapter(getContext(), R.layout.row_dialog_infos, infosPopupBeans);
        listView.setAdapter(adapter);
        return v;
    }

    /**
     * Starts with an empty list so a fragment without arguments still gets a list. When arguments
     * exist, the list stored under BUNDLE_ARRAY_BEANS replaces it.
     */
    private ArrayList<InfosPopupBean> retrieveItems() {
        ArrayList<InfosPopupBean> infosPopupBeans = new ArrayList<>();
        if (getArguments() != null)
            infosPopupBeans = getArguments().getParcelableArrayList(BUNDLE_ARRAY_BEANS);
        return infosPopupBeans;
    }

    public InfosPopupAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(InfosPopupAdapter adapter) {
        this.adapter = adapter;
    }
}
