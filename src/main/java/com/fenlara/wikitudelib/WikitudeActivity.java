/*
 * Augmented reality screen built on the Wikitude ArchitectView, plus a builder that launches it.
 * The builder is held by a calling activity and checks runtime permissions and device support. It
 * then starts the activity class it was given, with the POI bean and its JSON as intent extras.
 * The activity reads the JSON extra in onCreate and, in onPostCreate, passes it to the world's
 * JavaScript. The remaining overrides of the base class return fixed settings such as the world
 * path, license key, view ids and location provider.
 */
package com.fenlara.wikitudelib;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import com.fenlara.m2acore.helpers.M2AAlertDialogHelper;
import com.fenlara.m2acore.helpers.M2ADeviceHelper;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.helpers.M2AToastHelper;
import com.fenlara.m2acore.helpers.PermissionHelper;
import com.wikitude.architect.ArchitectView;
import com.wikitude.architect.StartupConfiguration;

import java.io.Serializable;
import java.lang.ref.WeakReference;

public class WikitudeActivity extends AbstractArchitectCamActivity{


    private static String TAG = WikitudeActivity.class.getSimpleName();

    protected ArchitectView architectView;
    protected String poisListJsonString;

    @Override
    public void onCreate( final Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // Runs after super.onCreate because findViewById returns null until a layout holding the
        // ArchitectView id has been set.
        init();
        // Without extras the JSON stays null, and fillWithPois later reports that as an empty
        // list.
        if(getIntent()!=null&& getIntent().getExtras()!=null)
            poisListJsonString=getIntent().getExtras().getString(WikitudeConstants.INTENT_POIS_JSON_LIST);
}


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onPostCreate runs after onCreate, so the JSON read from the intent is already in place
        // here.
        drawPois();
    }

    protected void drawPois(){

        fillWithPois(poisListJsonString);
    }

    /**
     * Fill the world with geo pois
     *
     * @param poiJsonString pois serialized to json format
     */
    public void fillWithPois(String poiJsonString){
       if(!TextUtils.isEmpty(poiJsonString)){
        Log.v("",poiJsonString);
       // The JSON is inserted unquoted as the call's argument, so it must be a JavaScript literal;
       // for example [{"myId":"1"}] becomes World.loadPoisFromJsonData([{"myId":"1"}]);
       architectView.callJavascript(String.format("World.loadPoisFromJsonData(%s);",poiJsonString));
       }else{
            // Null or empty JSON, which is what arrives when the builder sent no JSON extra, only
            // produces a warning toast and a log entry.
            M2AToastHelper.showWarningToast(this,getString(R.string.warning_pois_empty_msg));
            M2ALog.w(TAG,getString(R.string.warning_pois_empty_msg));
        }
    }


    @Override
    protected StartupConfiguration.CameraPosition getCameraPosition() {
        return StartupConfiguration.CameraPosition.DEFAULT;
    }

    @Override
    protected boolean hasGeo() {
        return true;
    }

    @Override
    protected boolean hasIR() {
        return false;
    }

    @Override
    public String getActivityTitle() {
        return "";
    }

    @Override
    public String getARchitectWorldPath() {
        return WikitudeConstants.WORLD_URL ;

    }

    /**
     * Each case holds the query tag it answers to, for example myId for POI_DETAIL, and
     * retrieveActionFromTag matches against these tags.
     */
    public enum URL_REDIRECT_CASES {
        POI_DETAIL("myId"),
        ALERT_POIS_FAR("messagePoiDistance"),
        LOADED_POIS("loaded_pois");

        public final String queryTag;

        URL_REDIRECT_CASES(final String queryTag) {
            this.queryTag = queryTag;
        }


    }





    @Override
    public ArchitectView.ArchitectUrlListener getUrlListener() {
        return new ArchitectView.ArchitectUrlListener() {
            @Override
            public boolean urlWasInvoked(final String uriString) {
                // Only the host is inspected: a URL whose host is markerselected, in any letter
                // case, shows a toast. True is returned for every URL, whatever its host.
                final Uri invokedUri= Uri.parse(uriString);
                Log.v(getClass().getSimpleName(), "url invoked: "+uriString);
                if("markerselected".equalsIgnoreCase(invokedUri.getHost())){
                    Toast.makeText(WikitudeActivity.this, "MarkSelected", Toast.LENGTH_SHORT).show();
                }




                return true;
            }
        };
    }




    @Override
    public int getContentViewId() {
        return R.layout.act_wikitude;
    }

    @Override
    public String getWikitudeSDKLicenseKey() {
        return getString(R.string.test_key);
    }

    @Override
    public int getArchitectViewId() {
        return R.id.architectView;
    }

    @Override
    public ArchitectViewHolderInterface.ILocationProvider getLocationProvider(LocationListener locationListener) {
        return new LocationProvider(this, locationListener);
    }

    @Override
    public ArchitectView.SensorAccuracyChangeListener getSensorAccuracyListener() {
        return null;
    }

    @Override
    public float getInitialCullingDistanceMeters() {
        // you need to adjust this in case your POIs are more than 50km away from user here while rendering
        return 50000.0F;
    }

    private void init() {
        architectView = (ArchitectView)this.findViewById( getArchitectViewId() );
    }

    @Nullable
    protected URL_REDIRECT_CASES retrieveActionFromTag(Pair<String, String> queryPair) {
        final URL_REDIRECT_CASES[] values=URL_REDIRECT_CASES.values();
        URL_REDIRECT_CASES actualRedirectCase=null;
        for (URL_REDIRECT_CASES caso : values){
            if (caso.queryTag.equals(queryPair.first)){
                actualRedirectCase =caso;
                break;
            }
        }
        return actualRedirectCase;
    }


    /**
     * Generic over an activity that also receives permission results. Android delivers those
     * results to the activity, so the activity has to forward them to this builder's
     * onRequestPermissionsResult for the launch to go on after a request.
     */
    public static class Builder<T extends Activity & ActivityCompat.OnRequestPermissionsResultCallback> implements ActivityCompat.OnRequestPermissionsResultCallback {

        private static String TAG = Builder.class.getSimpleName();

        /**
         * Matched in onRequestPermissionsResult to tell this builder's request apart from others.
         */
        protected static int WIKITUDE_PERMISSION_REQUEST_CODE = 123;

        /**
         * The whole set is passed both to the permission check and to the request, so any one
         * missing entry triggers a request for all of them.
         */
        private static final String[] WIKITUDE_PERMISSIONS = {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION,

                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.INTERNET
        };

        protected final String poisListJsonString;
        protected final Class wikitudeClass;
        protected final Serializable poisBean;

        /**
         * Held weakly so the builder does not keep a finished activity alive; each step reads it
         * again and does nothing once it has been collected.
         */
        private WeakReference<T> activityWithPermissionCallbackRef;

        /**
         * Builder to launch wikitude
         *
         * @param poisListJsonString
         *          pois serialized with json format
         */
        public Builder(@NonNull T activityWithPermissionCallback,String poisListJsonString, Class wikitudeClass, Serializable poisBean){
            activityWithPermissionCallbackRef = new WeakReference<T>(activityWithPermissionCallback);
            this.poisListJsonString=poisListJsonString;
            this.wikitudeClass=wikitudeClass;
            this.poisBean = poisBean;
        }

        /**
         * Start wikitude world checking and requesting permission.
         */
        public void startWikitudeWorldWithCheck() {
            T activityWithPermCheck = activityWithPermissionCallbackRef.get();
            if(activityWithPermCheck!=null){
                // When PermissionHelper reports all permissions held, the world starts at once;
                // the rationale toast only accompanies the request, which is made either way.
                if (PermissionHelper.hasSelfPermissions(activityWithPermCheck, WIKITUDE_PERMISSIONS)) {
                    startWikitudeWorld();
                } else {
                    // permission has not been granted yet. Request it directly.
                    if (PermissionHelper.shouldShowRequestPermissionRationale(activityWithPermCheck, WIKITUDE_PERMISSIONS)) {
                        // Show an explanation to the user
                        M2AToastHelper.showToast(activityWithPermCheck, activityWithPermCheck.getString(R.string.warning_msg_permission_needed));
                    }
                    // Request the permission. The result of the request
                    // is handled in a callback (in onRequestPermissionsResult)
                    ActivityCompat.requestPermissions(activityWithPermCheck, WIKITUDE_PERMISSIONS, WIKITUDE_PERMISSION_REQUEST_CODE);
                }
            }
        }

        /**
         * Launch wikitude world activity into the activity source.
         */
        private void startWikitudeWorld(){

            Log.d(TAG, "startWikitudeWorld");
            T activityWithPermCheck = activityWithPermissionCallbackRef.get();
            if(activityWithPermCheck !=null) {
                //start only if the device is compatible with wikitude
                if (isDeviceCompatible(activityWithPermCheck)) {
                    launch(activityWithPermCheck);
                } else {
                    // An incompatible device gets a warning dialog and no launch.
                    M2AAlertDialogHelper.buildWarningDialog(activityWithPermCheck, activityWithPermCheck.getString(R.string.warn_device_not_compatible_msg), null, null, null).show();
                }
            }
        }

        /**
         * Each extra is added only when it carries something, so an empty JSON string leaves the
         * extra out and the started activity reads null for it.
         */
        protected void launch(T activityWithPermCheck){
            Intent startWikitudeActivityIntent = new Intent(activityWithPermCheck, wikitudeClass);
            if(poisBean !=null)
                startWikitudeActivityIntent.putExtra(WikitudeConstants.INTENT_POIS_LIST, poisBean);
            if (!TextUtils.isEmpty(poisListJsonString))
                startWikitudeActivityIntent.putExtra(WikitudeConstants.INTENT_POIS_JSON_LIST, poisListJsonString);

            activityWithPermCheck.startActivity(startWikitudeActivityIntent);
        }

        /**
         * Check if the device is compatible with wikitude context.
         *
         * <ul>
         *  <li>M2ADeviceHelper.isDeviceSupportingGLV2(context)
         *  <li>Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1
         *  <li>the mandatory camera, location and sensor features are available
         * </ul>
         * @param activitySrc
         *      activity source to call this method
         * @return true if compatible
         */
        protected static boolean isDeviceCompatible(@NonNull Activity activitySrc){
            // Every condition must hold, and the || chain stops at the first failing check, so
            // later checks are skipped. Example: on API 15 (ICE_CREAM_SANDWICH_MR1) the result is
            // false without querying features or OpenGL support.
            boolean res=true;
            if(Build.VERSION.SDK_INT <=android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 || !M2ADeviceHelper.areDeviceFeaturesAvailable(activitySrc,
                    PackageManager.FEATURE_CAMERA
                    ,PackageManager.FEATURE_SENSOR_GYROSCOPE,PackageManager.FEATURE_LOCATION, PackageManager.FEATURE_SENSOR_ACCELEROMETER, PackageManager.FEATURE_SENSOR_COMPASS)
                    ||!M2ADeviceHelper.isDeviceSupportingGLV2(activitySrc)
                    ){
                res=false;
            }


            if(res) M2ALog.d(TAG, "The device is compatible with wikitude");
            else M2ALog.d(TAG, "The device is not compatible with wikitude");

            return res;
        }

        @Override
        public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
            // Results for other request codes are ignored. A denial shows the same toast as the
            // rationale, and only while the activity is still alive.
            if (requestCode == WIKITUDE_PERMISSION_REQUEST_CODE) {
                if (PermissionHelper.verifyPermissions(grantResults)) {
                    startWikitudeWorld();
                } else if(activityWithPermissionCallbackRef.get()!=null) {
                    M2AToastHelper.showToast(activityWithPermissionCallbackRef.get(), activityWithPermissionCallbackRef.get().getString(R.string.warning_msg_permission_needed));
                }
            }
        }
    }

}
