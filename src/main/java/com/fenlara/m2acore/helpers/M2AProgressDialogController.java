/*
 * Wraps one ProgressDialog, built once in the constructor on the given activity with the localized
 * wait message, and lets callers show, hide or toggle it. Each method first reads the dialog's
 * showing state, so repeated show or hide calls leave it unchanged.
 */
package com.fenlara.m2acore.helpers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.support.annotation.NonNull;

import com.fenlara.m2acore.R;

import java.lang.ref.WeakReference;

/**
 * Controller for ProgressDialog
 */
public class M2AProgressDialogController {

    /**
     * Held only weakly; after construction no method reads the activity again.
     */
    WeakReference<Activity> activityWeakReference;
    ProgressDialog progressBar;

    public M2AProgressDialogController(@NonNull Activity caller) {
        activityWeakReference = new WeakReference<Activity>(caller);

        progressBar = new ProgressDialog(activityWeakReference.get());
        progressBar.setMessage(caller.getString(R.string.wait));
    }

    // =============================================================================================
    //      Public methods
    // =============================================================================================

    public void show() {
        if (progressBar != null) {
            // Skipping show() when already visible makes repeated calls harmless.
            if (!progressBar.isShowing()) {
                progressBar.show();
            }
        } else {
            M2ALog.e("M2AProgressDialogController", "Error, activity ref is null");
        }
    }

    public void hide() {
        if (progressBar != null) {
            if (progressBar.isShowing()) {
                progressBar.dismiss();
            }
        } else {
            M2ALog.e("M2AProgressDialogController", "Error, activity ref is null");
        }
    }

    public void toggle() {
        if (progressBar != null) {
            // The action follows the current state: a visible dialog is dismissed, a hidden one is
            // shown.
            if (progressBar.isShowing()) {
                progressBar.dismiss();
            } else {
                progressBar.show();
            }
        } else {
            M2ALog.e("M2AProgressDialogController", "Error, activity ref is null");
        }
    }
}
