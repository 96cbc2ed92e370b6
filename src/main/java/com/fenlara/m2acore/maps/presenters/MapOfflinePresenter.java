package com.fenlara.m2acore.maps.presenters;

import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.fenlara.m2acore.maps.LMMapOfflineControllerFragment;

/**
 * Presenter of a map that can be downloaded for offline use: download/center buttons and the download dialogs
 */
public interface MapOfflinePresenter extends MapPresenter {

    /**
     * Finds the download and center map buttons and shows the download one when the map is not downloaded yet
     */
    void initMapDownloadStructures(FragmentActivity activity);

    /**
     * Asks the user to download the offline map
     */
    void showDialogToDownloadOfflineMap(@NonNull LMMapOfflineControllerFragment lmMapOfflineControllerFragment, FragmentManager fragManager);

    /**
     * Warns the user that the download is going on without wifi
     */
    void showWifiAlertToDownloadOfflineMap(FragmentManager fragmentManager, String description, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener);

    /**
     * Builds the progress dialog shown while the offline map downloads
     */
    DialogFragment buildOfflineMapProgressDialog(@NonNull LMMapOfflineControllerFragment lmMapOfflineControllerFragment, @NonNull FragmentManager fragManager);

    /**
     * Button that starts the offline map download. It may be null, so callers must check it before
     * use.
     */
    @Nullable
    View getDownloadButton();

    /**
     * Button that centers the map in offline mode.
     */
    View getCenterOfflineMapButton();
}
