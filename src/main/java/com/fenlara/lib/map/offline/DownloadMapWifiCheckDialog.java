/*
 * Shows a confirmation dialog whose message comes from the caller, with listeners the caller
 * attaches before showing it. newInstance stores the message in the arguments and onCreate reads
 * it back. The listeners are plain fields set through the setters, so they are not kept in the
 * arguments and are null after the fragment is recreated. One click listener serves both buttons
 * and has to tell them apart by its which argument. The cancel listener runs on every dismissal,
 * including after a button click, not only on cancellation.
 */
package com.fenlara.lib.map.offline;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;

import com.fenlara.lib.R;
import com.fenlara.m2acore.helpers.M2AAlertDialogHelper;

/**
 * Dialog that displays the options to confirm downloading a map to the device.
 */
public class DownloadMapWifiCheckDialog extends DialogFragment {


    private static final String BUNDLE_DESCRIPTION_ARG = "bundle_description_arg";

    private DialogInterface.OnClickListener clickListener;
    private DialogInterface.OnCancelListener cancelListener;

    private String description;

    public static DownloadMapWifiCheckDialog newInstance(String descriptionText) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_DESCRIPTION_ARG, descriptionText);

        DownloadMapWifiCheckDialog wifiAlertDialogFragment = new DownloadMapWifiCheckDialog();
        wifiAlertDialogFragment.setArguments(bundle);

        return wifiAlertDialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            this.description = getArguments().getString(BUNDLE_DESCRIPTION_ARG);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        return M2AAlertDialogHelper.getBuilder(getActivity(), R.style.M2ADialogTheme)
                .setTitle(getString(R.string.offmap_wifi_alert_title))
                .setMessage(description)
                .setPositiveButton(getString(R.string.offmap_wifi_alert_okbutton), clickListener)
                .setNegativeButton(getString(R.string.offmap_wifi_alert_nobutton), clickListener)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }

    /**
     * Call this before the dialog is shown, because onCreateDialog reads the field once while
     * building the buttons. With a null listener the buttons only dismiss the dialog.
     */
    public void setClickListener(DialogInterface.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setCancelListener(DialogInterface.OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }
}
