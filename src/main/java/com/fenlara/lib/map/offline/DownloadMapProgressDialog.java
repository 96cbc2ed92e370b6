/*
 * Shows a horizontal progress dialog while the offline map downloads, with a button that stops the
 * download. newInstance registers the offline map controller fragment as the target, and onAttach
 * casts it. Pressing the button tracks the stop, tells the controller to stop the download and
 * show its download button, and clears the popup-shown flag.
 */
package com.fenlara.lib.map.offline;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.fenlara.lib.R;
import com.fenlara.lib.addons.trackers.M2ATrackersBusiness;
import com.fenlara.m2acore.helpers.M2APreferenceHelper;
import com.fenlara.m2acore.maps.LMMapOfflineControllerFragment;

public class DownloadMapProgressDialog extends DialogFragment {

    private static final int TARGET_FRAG_REQUEST_CODE = 123;

    /**
     * Assigned only in onAttach when a target exists. The cancel handler calls it directly, so
     * this dialog has to be created with newInstance.
     */
    private LMMapOfflineControllerFragment offlineMapFragment;

    public static DownloadMapProgressDialog newInstance(@NonNull LMMapOfflineControllerFragment targetFragment) {

        DownloadMapProgressDialog downloadMapProgressDialog = new DownloadMapProgressDialog();
        downloadMapProgressDialog.setTargetFragment(targetFragment, TARGET_FRAG_REQUEST_CODE);

        return downloadMapProgressDialog;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (getTargetFragment() != null) {
            this.offlineMapFragment = (LMMapOfflineControllerFragment) getTargetFragment();
        }
    }


    @NonNull
    @Override
    public ProgressDialog onCreateDialog(Bundle savedInstanceState) {

        ProgressDialog progressDialog = new ProgressDialog(getActivity(), R.style.M2ADialogTheme);

        progressDialog.setTitle(getActivity().getString(R.string.dialog_progress_offline_map_title));
        progressDialog.setMessage(getActivity().getString(R.string.dialog_progress_offline_map_desc));
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity().getString(R.string.dialog_progress_offline_map_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new M2ATrackersBusiness().trackOfflineMapStopDownloadAction();
                offlineMapFragment.stopMapDownload();
                offlineMapFragment.showDownloadMapButton();
                // Writing false means the download prompt counts as not yet shown after the user
                // stops a download.
                M2APreferenceHelper.saveOfflineMapDownloadPopupIsShowed(getContext() , false);
            }
        });

        return progressDialog;
    }
}
