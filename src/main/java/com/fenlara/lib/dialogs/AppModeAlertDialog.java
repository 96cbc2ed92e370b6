/*
 * Shows a retained alert dialog that offers to wait or skip, and records the outcome through
 * M2APreferenceHelper. launch creates the fragment, attaches an AppModeDialogListener that wraps
 * the given TerminableProcess, and shows it. show sets the alert state to false before the dialog
 * appears, and the listener sets it back to true after a button click. Skip (negative) terminates
 * the process, while wait (positive) and cancel both save initialization as skipped with false.
 * The listener lives only in the fragment field, so onCreateDialog depends on launch having set it
 * first.
 */
package com.fenlara.lib.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.fenlara.core.interfaces.TerminableProcess;
import com.fenlara.lib.M2aApp;
import com.fenlara.lib.R;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.helpers.M2APreferenceHelper;

public class AppModeAlertDialog extends DialogFragment {
    private static final String TAG = AppModeAlertDialog.class.getName();
    /**
     * Set only by launch and passed to both buttons in getBuilder; if it is null, the AlertDialog
     * buttons still close the dialog but reach no callback.
     */
    private AppModeDialogListener appModeDialogListener;
    public static AppModeAlertDialog newInstance() {
        AppModeAlertDialog dialog = new AppModeAlertDialog();
        dialog.setRetainInstance(true); // keeps the listener through a configuration change
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return getBuilder(appModeDialogListener).create();
    }

    /**
     * The same listener serves both buttons and tells them apart by the which argument in its
     * onClick.
     */
    @NonNull
    private AlertDialog.Builder getBuilder(AppModeDialogListener appModeDialogListener ) {

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext());
        alertBuilder.setMessage(getContext().getResources().getString(R.string.online_dialog_message))
                .setTitle(getContext().getResources().getString(R.string.guide_title))
                .setPositiveButton(getContext().getResources().getString(R.string.online_dialog_wait_button), appModeDialogListener)
                .setNegativeButton(getContext().getResources().getString(R.string.online_dialog_skip_button), appModeDialogListener)
                .setIcon(R.drawable.icon)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        M2APreferenceHelper.saveInitializationAsSkipped(M2aApp.getInstance(), false);
                    }
                });
        return alertBuilder;
    }

    @Override
    public void onDestroyView() {
        // the retained fragment outlives its dialog: closing the dialog must not remove the fragment
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    /**
     * Runs when the dialog is cancelled rather than closed by a button, and stores the same false
     * value as the positive button.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        M2APreferenceHelper.saveInitializationAsSkipped(M2aApp.getInstance(), false);
    }

    /**
     * The value stays false from this call until the listener's first button click sets it to
     * true.
     */
    @Override
    public int show(FragmentTransaction transaction, String tag) throws IllegalStateException {

        M2APreferenceHelper.setInitializzationAlertState(M2aApp.getInstance(), false);
        return super.show(transaction, tag);
    }

    public static AppModeAlertDialog launch(FragmentManager fragmentManager, TerminableProcess terminableProcess) {

        AppModeAlertDialog dialogFrag = AppModeAlertDialog.newInstance();
        try {
            if (dialogFrag.appModeDialogListener == null) {
                dialogFrag.appModeDialogListener = new AppModeDialogListener(terminableProcess);
            }
            dialogFrag.show(fragmentManager.beginTransaction(), "dialog");
        } catch (Exception e) {
            M2ALog.e(TAG, Log.getStackTraceString(e));
        }
        return dialogFrag;
    }

    private static class AppModeDialogListener implements DialogInterface.OnClickListener {

        private TerminableProcess terminableP;
        public AppModeDialogListener( TerminableProcess terminableProcess ) {
            this.terminableP = terminableProcess;
        }

        /**
         * Any click sets the alert state to true, even a skip that is ignored because the process
         * is null or already terminating.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    // The dialog is dismissed before terminate is called, and a second skip made
                    // during termination does nothing here.
                    if (terminableP != null && !terminableP.isTerminating()) {
                        dialog.dismiss();
                        terminableP.terminate();
                    }
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    M2APreferenceHelper.saveInitializationAsSkipped(M2aApp.getInstance(), false);
                    dialog.dismiss();
                    break;
            }
            M2APreferenceHelper.setInitializzationAlertState(M2aApp.getInstance(), true);
        }
    }
}
