package com.fenlara.m2acore.maps;

import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;

/**
 * Allows to configure the offline maps for the application
 *
 * @see LMMapControllerFragment
 */
abstract public class LMMapOfflineControllerFragment extends LMMapControllerFragment {

    //=========================================================================================
    //      Implementation
    //=========================================================================================

    abstract public void initializeOfflineStructures(@NonNull DialogFragment mapProgressDialog, View layout);

    //=========================================================================================
    //      Map downloading handling
    //=========================================================================================

    /**
     * Shows the menu button that allows map downloading
     */
    public abstract void showDownloadMapButton();

    /**
     * Starts the download of map with a progress dialog box
     *
     * @LAZYMUST: Ensure that you use the UI thread, otherwise the app will crash
     */
    public abstract void startMapDownload();

    /**
     * Stops the actually running tasks
     */
    public abstract void stopMapDownload();
}
