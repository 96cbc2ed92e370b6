package com.fenlara.lib.presenters;

import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.google.gson.JsonSyntaxException;
import com.fenlara.lib.M2aApp;
import com.fenlara.lib.R;
import com.fenlara.lib.data.OptionMapBean;
import com.fenlara.lib.map.MapStyleBean;
import com.fenlara.lib.map.MapStylePreferences;
import com.fenlara.lib.map.offline.DownloadMapDialog;
import com.fenlara.lib.map.offline.DownloadMapProgressDialog;
import com.fenlara.lib.map.offline.DownloadMapWifiCheckDialog;
import com.fenlara.lib.util.Log;
import com.fenlara.lib.widget.NavBar;
import com.fenlara.lib.widget.popup.MapActionIconsInfosPopup;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.helpers.M2APreferenceHelper;
import com.fenlara.m2acore.maps.LMMapControllerFragment;
import com.fenlara.m2acore.maps.LMMapOfflineControllerFragment;
import com.fenlara.m2acore.maps.presenters.MapOfflinePresenter;

/**
 * Presenter for M2A Map experience.
 * Implements {@link MapOfflinePresenter} to manage the offline map structures and dialogs.
 */
public class M2AMapPresenter implements MapOfflinePresenter {


    private static final String TAG = M2AMapPresenter.class.getName();

    private NavBar topBar;
    private boolean isMapOffline;
    public android.widget.ProgressBar progressBar;


    //offline data
    private View centerOfflineMapButton;

    // Fab to download the region
    private FloatingActionButton downloadRegionButton;


    /**
     * Protected, so instances come from Builder.build, the only place topBar and isMapOffline are
     * set.
     */
    protected M2AMapPresenter() {
    }

    /**
     * Compose map configuration and attach it to the map interface.
     * @param mapFromJson     json string defining the map options {@link OptionMapBean}
     * @param fragmentManager related to current activity, used to show dialogs
     */
    public void stylize(String mapFromJson, FragmentManager fragmentManager) {
        // A null result makes the restyling fall back to the last stored style.
        OptionMapBean optionMapBean = retrieveTabOptionsBean(mapFromJson);
        restylingMapAndBTopBarWithMapOptions(optionMapBean, topBar, fragmentManager);
        if (topBar != null) {
            // Read after restyling, and stays null when the container had no top bar.
            progressBar = topBar.progress;
        }
    }

    //OFFLINE -----------------------------------------------------------------------------

    /**
     * Call this method in your activity {@link android.app.Activity#onStart()} phase.
     *
     * Prepare the right structures to render offline management or the download button.
     *
     * @param lmMapOfflineControllerFragment reference of the map controller fragment
     * @param fragManager                    from fragment manager
     */
    public void onActivityStart(final LMMapControllerFragment lmMapOfflineControllerFragment, final FragmentManager fragManager) {
        // create the structures needed for downloading map
        // check if the map should show the download map button
        // prepare the interface

        if (isMapOffline &&
                lmMapOfflineControllerFragment != null
                && lmMapOfflineControllerFragment.getActivity() != null) {

            // Runs only for offline maps with an attached activity. That activity's layout is
            // expected to contain bt_download_region, since the listener below is set on it
            // directly.
            initMapDownloadStructures(lmMapOfflineControllerFragment.getActivity());

            downloadRegionButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The click casts the given fragment, so on offline maps it must be an
                    // LMMapOfflineControllerFragment.
                    showDialogToDownloadOfflineMap((LMMapOfflineControllerFragment) lmMapOfflineControllerFragment, fragManager);
                }
            });

        }

    }

    //PRIVATE -------------------------------------------------------------------------------

    private void restylingMapAndBTopBarWithMapOptions(final MapStyleBean mapBean, final NavBar topBar, final FragmentManager fragmentManager) {

        // pre-priority: hide bottom btn in case of not recognition of parameters
        hideAugmentedRealityButton();

        // priority: style parameters
        MapStyleBean mapStyleBean = null;
        // Null options reuse the style stored by an earlier call, and given options are persisted
        // so a later call without options finds them. The AR button was hidden just before this,
        // so it stays hidden unless the stored AR flag shows it again.
        if (mapBean == null) {
            // if no parameters are passed, then take the stored ones from last time, if present
            mapStyleBean = MapStylePreferences.retrieveMapGeneralStyle();
        } else {
            // if parameters are passed, then store them
            MapStylePreferences.storeMapGeneralStyle(mapBean);
            mapStyleBean = mapBean;
        }

        // Still null when no options were passed and none were stored; the top bar then keeps its
        // current visibility.
        if (mapStyleBean != null) {
            manageTopBarVisibility(mapStyleBean, topBar);
        }


        // priority: augmented reality parameter
        manageAugmentedRealityOptions(fragmentManager);
    }


    /**
     * Only hides the bar, when the style id equals the hidden navbar id. No style makes it visible
     * again here.
     */
    private void manageTopBarVisibility(final MapStyleBean mapStyleBean, final NavBar topBar) {
        String styleId = mapStyleBean.getStyleId();

        if (!TextUtils.isEmpty(styleId) && styleId.equals(M2aApp.getInstance().getResources().getString(R.string.layout_hiddennavbar_style_id))) {
            topBar.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the stored AR flag rather than the options just parsed, so the button follows whatever
     * was last persisted.
     */
    private void manageAugmentedRealityOptions(final FragmentManager fragmentManager) {
        boolean augmentedReality = MapStylePreferences.retrieveAugmentedRealityPresence();
        if (augmentedReality) {
            showAugmentedRealityButton();
            launchInfosDialog(fragmentManager);
        } else {
            hideAugmentedRealityButton();
        }
    }

    /**
     * Shown only while the popup reports it has not been shown yet.
     */
    private void launchInfosDialog(FragmentManager fragmentManager) {
        if (!MapActionIconsInfosPopup.isAlreadyShown()) {
            MapActionIconsInfosPopup dialog = new MapActionIconsInfosPopup.MapPopupBuilder().build();
            dialog.show(fragmentManager, "map_infos_dialog");
        }
    }

    /**
     * Show augmentation button
     */
    private void showAugmentedRealityButton() {
        if (topBar != null) {
            topBar.showLeftAltBtn();
        }
    }

    /**
     * Hide augmentation button
     */
    private void hideAugmentedRealityButton() {
        if (topBar != null) {
            topBar.hideLeftAltBtn();
        }
    }


    /**
     * Parses the options json and gets {@link OptionMapBean}.
     * On error it returns null.
     *
     * @param options to parse
     * @return the builded object
     */
    private OptionMapBean retrieveTabOptionsBean(String options) {

        // Null is returned for null or empty input and for malformed JSON. Only
        // JsonSyntaxException is caught, so other exceptions propagate to the caller.
        OptionMapBean optionMapBean = null;

        if (!TextUtils.isEmpty(options)) {
            try {
                if (!TextUtils.isEmpty(options)) {
                    optionMapBean = OptionMapBean.Builder.build(options);
                }
                Log.d(TAG, "Got options: " + options);
            } catch (JsonSyntaxException e) {
                M2ALog.e(TAG, "Error parsing tabs config.json: " + e.getMessage());
            }
        }
        return optionMapBean;
    }

    /**
     * Returns null when the container is missing or has no R.id.topbar view. The top bar calls
     * guarded by a null check in this class then do nothing.
     */
    @Nullable
    private NavBar setUpNavBar(View containerView,
                                 View.OnClickListener myLocationClickListener,
                                 View.OnClickListener pickCategoryClickListener,
                                 View.OnClickListener wikitudeClickListener) {
        NavBar topBar = null;
        if (containerView != null) {
            topBar = (NavBar) containerView.findViewById(R.id.topbar);
            if (topBar != null) {
                // Change the onclick listener for these toolbar
                topBar.setLeftBtnAction(myLocationClickListener);
                topBar.setRightBtnAction(pickCategoryClickListener);
                topBar.setLeftAltBtnAction(wikitudeClickListener);
            }
        }
        return topBar;
    }

    public void setupMapType(View containerView, @NonNull View.OnClickListener mapTypeClickListener) {
        if (containerView != null) {
            // Nothing is attached when the container is null.
            containerView.findViewById(R.id.typebtn).setOnClickListener(mapTypeClickListener);
        }

    }

    //OFFLINE MAP FUNCTIONS ---------------------------------------------------------------------------------------------------

    /**
     * Setup the basic structures to render offline map feature.
     *
     * @param activity needed to find the center map and download buttons
     */
    @Override
    public void initMapDownloadStructures(FragmentActivity activity) {

        // A null activity leaves both button fields unset, so the two getters return null.
        if (activity != null) {
            // set the center map button
            centerOfflineMapButton = activity.findViewById(R.id.bt_map_centermap);

            // set the download button
            downloadRegionButton = (FloatingActionButton) activity.findViewById(R.id.bt_download_region);

            // The download button is only ever made visible here, never hidden. It shows when the
            // map is not downloaded yet and the map infos dialog was already shown; otherwise it
            // keeps its layout visibility.
            boolean isMapAlreadyDownloaded = M2APreferenceHelper.isOfflineMapDownloaded(activity);

            if (!isMapAlreadyDownloaded && downloadRegionButton != null) {

                boolean isMapInfosDialogAlreadyShown = M2APreferenceHelper.isMapInfosDialogAlreadyShown(activity);
                if (isMapInfosDialogAlreadyShown) {
                    downloadRegionButton.setVisibility(View.VISIBLE);

                }
            }

        }
    }

    /**
     * Show a dialog when the user must prepare to download the offline map.
     *
     * @param lmMapOfflineControllerFragment link to the launched method that manages the logic part
     * @param fragManager                    from the fragment manager
     */
    @Override
    public void showDialogToDownloadOfflineMap(@NonNull LMMapOfflineControllerFragment lmMapOfflineControllerFragment, FragmentManager fragManager) {

        if (fragManager != null) {
            // Failures while creating or showing the dialog, such as FragmentManager refusing a
            // transaction after the state was saved, are logged as warnings and no dialog appears.
            try {
                DownloadMapDialog downloadMapDialog = DownloadMapDialog.newInstance(lmMapOfflineControllerFragment);
                // Not cancelable, so back presses and outside taps do not dismiss it.
                downloadMapDialog.setCancelable(false);

                // show now
                downloadMapDialog.show(fragManager, "OfflineDialogDownload");
            } catch (Exception ex) {
                M2ALog.w(TAG, android.util.Log.getStackTraceString(ex));
            }
        }
    }

    @Override
    public void showWifiAlertToDownloadOfflineMap(FragmentManager fragmentManager, String description, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener) {

        DownloadMapWifiCheckDialog wifiAlertDialogFragment = DownloadMapWifiCheckDialog.newInstance(description);
        wifiAlertDialogFragment.setClickListener(clickListener);
        // Unlike the download dialogs, this alert can be dismissed, and the cancel listener
        // receives that dismissal.
        wifiAlertDialogFragment.setCancelable(true);
        wifiAlertDialogFragment.setCancelListener(cancelListener);
        wifiAlertDialogFragment.show(fragmentManager, "wifialertdialog");
    }

    /**
     * Build a non-cancelable progress dialog for the download map process.
     *
     * @param lmMapOfflineControllerFragment link to the launched method that manages the logic part
     * @param fragManager                    from the fragment manager
     */
    @Override
    public DialogFragment buildOfflineMapProgressDialog(@NonNull LMMapOfflineControllerFragment lmMapOfflineControllerFragment, @NonNull FragmentManager fragManager) {

        DownloadMapProgressDialog downloadMapProgressDialog = DownloadMapProgressDialog.newInstance(lmMapOfflineControllerFragment);

        downloadMapProgressDialog.setCancelable(false);

        // Returned without being shown; the caller decides when to show and dismiss it.
        return downloadMapProgressDialog;
    }

    @Override
    @Nullable
    public View getDownloadButton() {
        return this.downloadRegionButton;
    }

    @Override
    public View getCenterOfflineMapButton() {
        return this.centerOfflineMapButton;
    }


    /**
     * List of builder services, to build a new {@link M2AMapPresenter}.
     */
    public static class Builder {

        /**
         * Build a new instance of {@link M2AMapPresenter}
         * @param viewContainer              to get references about buttons
         * @param isMapOffline               boolean if offline functions should be handled
         * @param myLocationClickListener    to handle my location
         * @param pickCategoryClickListener  to handle launch pick category activity
         * @param wikitudeClickListener      to handle intercept AR via Wikitude button click
         * @return non-null instance with required params
         */
        public static M2AMapPresenter build(
                @NonNull View viewContainer,
                boolean isMapOffline,
                @NonNull View.OnClickListener myLocationClickListener,
                @NonNull View.OnClickListener pickCategoryClickListener,
                @NonNull View.OnClickListener wikitudeClickListener) {

            M2AMapPresenter m2AMapPresenter = new M2AMapPresenter();

            // topBar stays null when the container has no top bar view.
            m2AMapPresenter.topBar = m2AMapPresenter.setUpNavBar(viewContainer, myLocationClickListener, pickCategoryClickListener, wikitudeClickListener);

            m2AMapPresenter.isMapOffline = isMapOffline;

            return m2AMapPresenter;
        }
    }

}
