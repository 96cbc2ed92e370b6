/*
 * Asks whether to download the offline map and passes the answer to the offline map controller
 * fragment that newInstance registers as the target. onAttach casts that target once. The start
 * button begins the download, tracks the action and records that the popup has been shown. The
 * cancel button logs, tracks the refusal, has the controller show its download button and records
 * the same flag. Both handlers skip the controller and preference calls when no target was
 * attached.
 */
package com.fenlara.lib.map.offline;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;

import com.fenlara.lib.M2aApp;
import com.fenlara.lib.R;
import com.fenlara.lib.addons.trackers.M2ATrackersBusiness;
import com.fenlara.lib.util.GraphicUtils;
import com.fenlara.m2acore.helpers.M2AAlertDialogHelper;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.helpers.M2APreferenceHelper;
import com.fenlara.m2acore.maps.LMMapOfflineControllerFragment;

public class DownloadMapDialog extends DialogFragment {


    private static final int TARGET_FRAG_REQUEST_CODE = 123;

    /**
     * Set in onAttach from the target fragment, and left null when the dialog was created without
     * newInstance; both button handlers check it.
     */
    private LMMapOfflineControllerFragment offlineMapFragment;

    private static final String TAG = DownloadMapDialog.class.getName();

    /**
     * Listener in the fragment that will receive notifications from
     * <code>DownloadMapDialog</code>.
     */
    public interface DownloadRegionDialogListener {

        /**
         * When the user confirm the action of download a map with <code>DownloadMapDialog</code>
         *
         * @param regionName  The name of the region to be created for the download.
         */
        void onDownloadRegionDialogPositiveClick(String regionName);
    }


    public static DownloadMapDialog newInstance(@NonNull LMMapOfflineControllerFragment targetFragment) {

        DownloadMapDialog downloadMapDialog = new DownloadMapDialog();
        downloadMapDialog.setTargetFragment(targetFragment, TARGET_FRAG_REQUEST_CODE);

        return downloadMapDialog;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (getTargetFragment() != null) {
            // The cast throws ClassCastException if a fragment of another type was set as the
            // target.
            this.offlineMapFragment = (LMMapOfflineControllerFragment) getTargetFragment();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = M2AAlertDialogHelper.getBuilder(getActivity(), R.style.M2ADialogTheme);

        final LayerDrawable layerDrawable = getPopupIcon();

        builder.setTitle(getString(R.string.dialog_downloader_offline_map))
                .setIcon(layerDrawable)
                .setCancelable(false)
                .setMessage(getString(R.string.dialog_downloader_offline_map_msg))
                .setPositiveButton(getString(R.string.dialog_downloader_offline_map_start), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (offlineMapFragment != null) {
                            offlineMapFragment.startMapDownload();
                            new M2ATrackersBusiness().trackOfflineMapStartDownloadAction();
                            // The shown flag becomes true on both start and cancel, so either
                            // answer marks the prompt as shown. DownloadMapProgressDialog's cancel
                            // sets it back to false.
                            M2APreferenceHelper.saveOfflineMapDownloadPopupIsShowed(M2aApp.getInstance().getBaseContext() , true);
                        }
                    }
                })
                .setNegativeButton(R.string.dialog_downloader_offline_map_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        M2ALog.d(TAG, "Download offline map cancelled.");
                        new M2ATrackersBusiness().trackOfflineMapNoDownloadAction();
                        if(offlineMapFragment != null) {
                            // Declining does not start anything; the controller only shows its
                            // download button.
                            offlineMapFragment.showDownloadMapButton();
                            M2APreferenceHelper.saveOfflineMapDownloadPopupIsShowed(M2aApp.getInstance().getBaseContext() , true);
                        }
                    }
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Return the icon to displayed in popup
     * @return The Layer drawable to be displayed
     */
    @NonNull
    private LayerDrawable getPopupIcon() {
        // The null theme loads the drawable without resolving theme attributes.
        Drawable dialogIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_dialog_offlinemap, null);


        // LayerDrawable draws its array in order, first at the back, so the accent-coloured oval
        // sits behind the offline-map icon.
        ShapeDrawable oval = new ShapeDrawable(new OvalShape());
        oval.getPaint().setColor(GraphicUtils.fetchAccentColor(getActivity()));
        return new LayerDrawable(new Drawable[]{oval, dialogIcon});
    }


}
