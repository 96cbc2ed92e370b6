/*
 * Shows points of interest in a Wikitude AR world and handles its events. Points come as a
 * BaseItemList extra or as an inherited JSON string, and drawPois picks the source. Item lists are
 * converted to JSON and passed to the world's JavaScript. The world calls back through URLs whose
 * single query pair selects opening an item's details, a too-far alert or a loaded notice. One
 * progress dialog covers all loading, and the result of the top bar's category picker replaces the
 * markers.
 */
package com.fenlara.lib.wikitude;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import com.fenlara.lib.MainActivity;
import com.fenlara.lib.R;
import com.fenlara.lib.app.CategoryPickerActivity;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.widget.NavBar;
import com.fenlara.m2acore.helpers.M2AAlertDialogHelper;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.helpers.M2AProgressDialogController;
import com.fenlara.m2acore.helpers.M2AToastHelper;
import com.fenlara.wikitudelib.WikitudeActivity;
import com.wikitude.architect.ArchitectView;

import java.io.Serializable;
import java.net.URI;
import java.util.Iterator;
import java.util.List;

public class WikitudeMainActivity extends WikitudeActivity implements
        WikitudeBeansAdapter.WikitudeDataConverterCallback,
        ArchitectView.ArchitectWorldLoadedListener {

    public static class Builder extends WikitudeActivity.Builder {

        public Builder(@NonNull Activity activityWithPermissionCallback, String poisListJsonString, Class wikitudeClass, Serializable poisBean) {
            super(activityWithPermissionCallback, poisListJsonString, wikitudeClass, poisBean);
        }

        /**
         * Puts the bean under "pois_list" and the JSON under "pois_json_list", each only when
         * present. The launching activity must be a MainActivity because the intent starts as its
         * child under the name "wikitude"; any other activity makes the cast throw
         * ClassCastException.
         */
        @Override
        protected void launch(Activity activityWithPermCheck) {
            Intent startWikitudeActivityIntent = new Intent(activityWithPermCheck, wikitudeClass);
            if (poisBean != null) {
                startWikitudeActivityIntent.putExtra("pois_list", poisBean);
            }
            if (!TextUtils.isEmpty(poisListJsonString)) {
                startWikitudeActivityIntent.putExtra("pois_json_list", poisListJsonString);
            }
            ((MainActivity) activityWithPermCheck).startChildActivity("wikitude", startWikitudeActivityIntent, false);
        }

    }

    private static final String TAG = WikitudeMainActivity.class.getSimpleName();
    /**
     * Shown in onCreate, drawPois and addOverlayList. Hidden by the world-loaded and load-failed
     * callbacks, by the loaded and far actions, and in the empty case.
     */
    M2AProgressDialogController progressWaitingDialogController;
    /**
     * Null when the intent had no "pois_list" or a picker result had no "arg_pois"; detail lookups
     * then return false.
     */
    private BaseItemList baseItemList;
    private boolean isMapItemFav;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null && getIntent().getExtras() != null) {
            baseItemList = (BaseItemList) getIntent().getExtras().getSerializable("pois_list");
        }
        NavBar topBar = (NavBar) findViewById(R.id.topbar);
        topBar.setRightBtnAction(pickCategoryClickListener);
        progressWaitingDialogController = new M2AProgressDialogController(this);
        progressWaitingDialogController.show();
    }

    /**
     * A non-empty item list wins and is converted to JSON by a task. Otherwise a non-empty
     * poisListJsonString goes to the base drawing. With neither, the dialog is hidden and a
     * warning is toasted and logged. For example, an empty list plus "[]" takes the JSON branch.
     */
    @Override
    protected void drawPois() {
        Log.i(TAG, "drawPois");
        if (baseItemList != null && baseItemList.get() != null && !baseItemList.get().isEmpty()) {
            progressWaitingDialogController.show();
            new BuildPoisJsonFromBaseItemsTask(this, baseItemList).execute();
        } else {
            if (!TextUtils.isEmpty(poisListJsonString)) {
                progressWaitingDialogController.show();
                super.drawPois();
            } else {
                progressWaitingDialogController.hide();
                M2AToastHelper.showWarningToast(this, getString(R.string.warning_pois_empty_msg));
                M2ALog.w(TAG, getString(R.string.warning_pois_empty_msg));
            }
        }
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_wikitude_main;
    }

    @Override
    public int getArchitectViewId() {
        return R.id.architectView;
    }

    @Override
    public String getWikitudeSDKLicenseKey() {
        String key =  getString(R.string.augmentedRealityKey);
        if (TextUtils.isEmpty(key)) {
            key = getString(R.string.test_key);
        }
        return key;
    }

    /**
     * Returns true only when the URL's query maps to a handled action. URI.create throws
     * IllegalArgumentException on a malformed string, and a URL without a query yields no pair.
     */
    @Override
    public ArchitectView.ArchitectUrlListener getUrlListener() {
        return new ArchitectView.ArchitectUrlListener() {
            @Override
            public boolean urlWasInvoked(String uri) {
                Log.i(TAG, "urlWasInvoked: " + uri);

                boolean actionIsInvoked = false;
                //retrieve parameters from the query
                String query = URI.create(uri).getQuery();
                Pair<String, String> queryPair = retrieveQueryTagAndValue(query);
                if (queryPair != null) {
                    //perform redirection based on the query tag
                    actionIsInvoked = manageRedirectActions(queryPair);
                }

                return actionIsInvoked;
            }
        };
    }

    /**
     * Splits on "=" and keeps the first two parts: "id=42" gives ("id", "42"). "id=", "id" or an
     * empty query give null, since split drops trailing empty strings.
     */
    private Pair<String, String> retrieveQueryTagAndValue(String query) {
        Pair<String, String> queryPair = null;
        if (!TextUtils.isEmpty(query)) {
            String[] querySplitted = query.split("=");
            if (querySplitted.length > 1) {
                queryPair = new Pair<>(querySplitted[0], querySplitted[1]);
            }
        }
        return queryPair;
    }

    /**
     * A null case from an unknown tag is checked first because switching on null throws; a case
     * with no branch here leaves the result false.
     */
    private boolean manageRedirectActions(Pair<String, String> queryPair) {
        boolean actionIsInvoked = false;
        URL_REDIRECT_CASES actualRedirectCase = retrieveActionFromTag(queryPair);
        if (actualRedirectCase != null) {

            switch (actualRedirectCase) {
                case POI_DETAIL:
                    actionIsInvoked = redirectActionInDetailView(queryPair);
                    break;
                case ALERT_POIS_FAR:
                    actionIsInvoked = redirectActionPOIsFar();
                    break;
                case LOADED_POIS:
                    actionIsInvoked = redirectActionLoadedPOIs();
                    break;
            }
        }
        return actionIsInvoked;
    }

    private boolean redirectActionLoadedPOIs() {
        progressWaitingDialogController.hide();
        return true;
    }

    private boolean redirectActionPOIsFar() {
        M2AAlertDialogHelper.getBuilder(this)
                .setMessage(getString(R.string.alert_pois_far_msg))
                .create()
                .show();

        progressWaitingDialogController.hide();
        return true;
    }

    private boolean redirectActionInDetailView(Pair<String, String> queryPair) {
        Log.i(TAG, "redirectActionInDetailView: " + queryPair.first + ", " + queryPair.second);
        String id = queryPair.second;
        boolean actionIsInvoked = false;
        if (baseItemList != null) {
            actionIsInvoked = showItemDetails(id);
        }
        return actionIsInvoked;
    }

    /**
     * Opens the first item whose key equals id through the parent MainActivity, so this activity
     * must run as its child. Any exception, such as a null key or another parent type, is logged
     * and leaves the result false.
     */
    protected boolean showItemDetails(String id) {
        Log.i(TAG, "showItemDetails: " + id);
        boolean detailIsShowed = false;
        try {
            List<BaseItem> baseItems = baseItemList.get();
            for (BaseItem baseItem : baseItems) {
                if (baseItem.key.equals(id)) {
                    ((MainActivity) getParent()).showGenericItem(baseItem);
                    detailIsShowed = true;
                    break;
                }
            }
        } catch (Exception e) {
            M2ALog.e(TAG, Log.getStackTraceString(e));
        }
        return detailIsShowed;
    }

    /**
     * Only RESULT_OK changes the markers, but the favourites flag is reset for any result. When
     * both "arg_pois" and favourites are present, the favourites replace the category markers
     * while baseItemList keeps the category items.
     */
    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCode, final Intent data) {
        com.fenlara.lib.util.Log.d(TAG, "onActivityResult and resultCode = " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);

        isMapItemFav = false;
        if (resultCode == CategoryPickerActivity.RESULT_OK) {
            if (data.getSerializableExtra("arg_pois") != null) {
                this.baseItemList = (BaseItemList) data.getSerializableExtra("arg_pois");
                M2ALog.d(TAG, "Data is ok, items: " + this.baseItemList.size());

                // remove the current markers before adding the new ones
                clearOverlayList();

                addOverlayList(baseItemList);
            } else baseItemList = null;

            if (data.getSerializableExtra("com.fenlara.extra.favourites") != null) {
                isMapItemFav = true;
                BaseItemList favesItemList = (BaseItemList) data.getSerializableExtra("com.fenlara.extra.favourites");
                M2ALog.d(TAG, "Data is ok, faveitems: " + favesItemList.size());

                clearOverlayList();

                addOverlayList(favesItemList);
            }
        }
    }

    /**
     * Null lists are skipped; the adapter reports the JSON back through
     * convertFromBaseItemToJsonCallback on this activity.
     */
    private void addOverlayList(BaseItemList baseItemList) {
        if (baseItemList != null) {
            progressWaitingDialogController.show();
            WikitudeBeansAdapter.executeConversionFromBaseItemToJson(this, baseItemList, this);
        }
    }

    /**
     * The JSON becomes the literal call argument, so it must be valid JavaScript: "[{...}]" gives
     * World.loadPoisFromJsonData([{...}]);. The dialog stays up until one of its hide paths runs.
     */
    @Override
    public void convertFromBaseItemToJsonCallback(String json) {
        architectView.callJavascript(String.format("World.loadPoisFromJsonData(%s);", json));
    }

    private void clearOverlayList() {
        architectView.callJavascript("World.removeMarker();");
    }

    /**
     * Passes the current items and favourites flag so the picker opens on the shown state; its
     * answer arrives in onActivityResult.
     */
    private View.OnClickListener pickCategoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CategoryPickerActivity.launch(WikitudeMainActivity.this, baseItemList, isMapItemFav);
        }
    };

    /**
     * The dialog is hidden whether the world loads or fails, so a failed load does not leave it on
     * screen.
     */
    @Override
    public void worldWasLoaded(String url) {
        progressWaitingDialogController.hide();
    }

    @Override
    public void worldLoadFailed(int errorCode, String description, String failingUrl) {
        progressWaitingDialogController.hide();
    }
}
