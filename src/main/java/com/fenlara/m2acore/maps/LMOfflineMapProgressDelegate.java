package com.fenlara.m2acore.maps;

import android.app.ProgressDialog;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ProgressBar;

/**
 * Launches and handles progressBar and/or progress dialog
 */
public class LMOfflineMapProgressDelegate {

    /**
     * Which fields are set depends on the Builder.build overload used; the others stay null and
     * are skipped by the null checks.
     */
    DialogFragment progressDialogFragment;
    /**
     * Filled only in startProgress after the fragment is shown; until then percentage and end
     * calls ignore the dialog.
     */
    ProgressDialog progressDialog;
    ProgressBar progressBar; //optional indeterminate progressbar

    /**
     * Set only by the dialog builder, and needed by startProgress to show the fragment.
     */
    private FragmentManager fragmentManager;

    // Instances are created through the Builder
    private LMOfflineMapProgressDelegate() {}

    //=========================================================================================
    //      Public methods
    //=========================================================================================

    /**
     * Launches the progress dialog and progress bar progress
     */
    public void startProgress() {
        if (progressBar != null) {
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.VISIBLE);
        }

        // The isVisible check keeps the same fragment from being shown twice.
        if (progressDialogFragment != null && !progressDialogFragment.isVisible()) {
            // Show the progress dialog
            progressDialogFragment.show(fragmentManager, "progressDialog");

            // Wait for dialog to actually show up before reference it
            fragmentManager.executePendingTransactions();
            // The pending transaction has run by now, so the dialog exists; the cast requires the
            // fragment to create a ProgressDialog.
            progressDialog = (ProgressDialog)progressDialogFragment.getDialog();
        }
    }

    /**
     * Sets the progress percentage of the progress bar and/or progress dialog
     * @param percent
     */
    public void setPercentage(int percent) {
        if (progressBar != null) {
            // The first percentage turns the bar from spinning to determinate; percent uses the
            // bar's range, 0 to max.
            progressBar.setIndeterminate(false);
            progressBar.setProgress(percent);
        }
        // The isShowing check skips updates once the dialog has been dismissed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setIndeterminate(false);
            progressDialog.setProgress(percent);
        }
    }

    /**
     * Stops the progress bar / progress dialog indicators
     */
    public void endProgress() {
        if (progressBar != null) {
            // reset progress and hide indicator
            progressBar.setIndeterminate(false);
            // GONE also releases the layout space the bar used.
            progressBar.setVisibility(View.GONE);
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setIndeterminate(false);
            progressDialog.dismiss();
        }
    }

    //=========================================================================================
    //      Builder
    //=========================================================================================

    /**
     * Builder for progress delegate
     */
    public static class Builder {

        /**
         * Embedded progress bar found inside a containing view
         *
         * @param containingView    the view that contains the layout items
         * @param progressBarResId the resource ID of ProgressBar
         * @return A valid delegate
         */
        public static LMOfflineMapProgressDelegate build(View containingView, @IdRes int progressBarResId) {
            LMOfflineMapProgressDelegate res = new LMOfflineMapProgressDelegate();
            // findViewById returns null for an id not in the view; the delegate then drives no bar
            // at all.
            res.progressBar = (ProgressBar)containingView.findViewById(progressBarResId);
            return res;
        }

        /**
         * Embedded progress bar approach
         *
         * @param progressBar the ProgressBar to drive
         * @return A valid delegate
         */
        public static LMOfflineMapProgressDelegate build(@NonNull ProgressBar progressBar) {
            LMOfflineMapProgressDelegate res = new LMOfflineMapProgressDelegate();
            res.progressBar = progressBar;
            return res;
        }

        /**
         * Uses progress dialog with indeterminant animation and progress updates
         *
         * @param progressDialogFragment the dialog fragment holding the progress dialog
         * @param fragmentManager the fragment manager to show the progress dialog
         * @return A valid delegate
         */
        public static LMOfflineMapProgressDelegate build(@NonNull DialogFragment progressDialogFragment,
                                                         FragmentManager fragmentManager) {

            // fragmentManager must be non-null here, because startProgress uses it to show the
            // dialog.
            LMOfflineMapProgressDelegate res = new LMOfflineMapProgressDelegate();
            res.fragmentManager = fragmentManager;
            res.progressDialogFragment = progressDialogFragment;

            return res;
        }
    }

}
