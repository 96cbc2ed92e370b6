/*
 * Shows the update prompt as a dialog fragment whose view comes from the update_dialog layout,
 * with the text and button wiring done by UpdateDialogPresenter. The static show returns null and
 * shows nothing when the activity is null.
 */
package com.fenlara.lib.dialogs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlara.lib.R;
import com.fenlara.lib.dialogs.presenters.UpdateDialogPresenter;

public class UpdateAlertDialog extends DialogFragment {

    private static final String TAG = UpdateAlertDialog.class.getName();

    public static UpdateAlertDialog newInstance() {
        return new UpdateAlertDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set in onCreate, before the dialog is built, for M2ADialogTheme to
        // take effect.
        setStyle(STYLE_NORMAL, R.style.M2ADialogTheme);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // When container is null, as it is when the fragment is shown as a dialog, inflate returns
        // the layout root without attaching it.
        View view = inflater.inflate(R.layout.update_dialog, container);
        init(view);
        return view;
    }


    private void init(View view) {
        // The returned presenter is not kept. The button's click listener holds a weak reference
        // to the activity, so the wiring lasts as long as the view does.
        new UpdateDialogPresenter.Builder().build(getActivity(), view);
    }


    public static DialogFragment show(FragmentActivity activity) {
        DialogFragment dialogFragment = null;
        if (activity != null) {
            dialogFragment = UpdateAlertDialog.newInstance();
            dialogFragment.show(activity.getSupportFragmentManager(), "UpdateDialog");
        }
        return dialogFragment;
    }


}
