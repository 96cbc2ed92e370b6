/*
 * Stand-in for the Wikitude AR SDK's ArchitectView (com.wikitude.architect, an AR engine not served by any registry
 * reachable here). It renders no camera and no scene: it keeps what the app hands it (the start-up configuration, the
 * world it loaded, each javascript string, the location, the culling distance, the camera), reads the world from the
 * app's assets and tells the registered world-loaded listener on the main looper, and passes the compass accuracy to
 * the registered sensor accuracy listeners. The world's own callbacks (architectsdk:// urls) would come from the
 * scene's javascript, which nothing runs here: they reach the app only through the url listener it registered.
 */
package com.wikitude.architect;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.wikitude.architect.plugin.Plugin;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ArchitectView extends FrameLayout {
    private static final String TAG = ArchitectView.class.getSimpleName();
    private static final String ASSET_URL_PREFIX = "file:///android_asset/";

    public interface ArchitectUrlListener {
        /**
         * A world invoked an architectsdk:// url; true when the app handled it.
         */
        boolean urlWasInvoked(String url);
    }

    public interface ArchitectWorldLoadedListener {
        void worldWasLoaded(String url);

        void worldLoadFailed(int errorCode, String description, String failingUrl);
    }

    public interface SensorAccuracyChangeListener {
        /**
         * The compass accuracy changed (one of SensorManager.SENSOR_STATUS_*).
         */
        void onCompassAccuracyChanged(int accuracy);
    }

    public enum CameraFocusMode {
        ONCE, CONTINUOUS
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<String> javascripts = new ArrayList<String>();
    private final List<Plugin> registeredPlugins = new ArrayList<Plugin>();
    private final List<SensorAccuracyChangeListener> sensorAccuracyListeners = new ArrayList<SensorAccuracyChangeListener>();

    private StartupConfiguration startupConfiguration;
    private StartupConfiguration.CameraPosition currentCamera = StartupConfiguration.CameraPosition.DEFAULT;
    private ArchitectUrlListener urlListener;
    private ArchitectWorldLoadedListener worldLoadedListener;
    private String worldPath;
    private Location location;
    private float cullingDistance;
    private boolean cameraMirroring;
    private boolean resumed;
    private boolean destroyed;

    private final SensorEventListener compassListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            for (SensorAccuracyChangeListener listener : new ArrayList<SensorAccuracyChangeListener>(sensorAccuracyListeners)) {
                listener.onCompassAccuracyChanged(accuracy);
            }
        }
    };

    public ArchitectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(StartupConfiguration startupConfiguration) {
        this.startupConfiguration = startupConfiguration;
        this.currentCamera = startupConfiguration.getCameraPosition();
        this.destroyed = false;
    }

    public void onPostCreate() {
        Log.d(TAG, "onPostCreate");
    }

    public void onResume() {
        resumed = true;
        updateCompassListening();
    }

    public void onPause() {
        resumed = false;
        updateCompassListening();
    }

    public void onDestroy() {
        resumed = false;
        updateCompassListening();
        destroyed = true;
        urlListener = null;
        worldLoadedListener = null;
        sensorAccuracyListeners.clear();
    }

    public void onLowMemory() {
        Log.d(TAG, "onLowMemory");
    }

    public void registerUrlListener(ArchitectUrlListener urlListener) {
        this.urlListener = urlListener;
    }

    public void registerWorldLoadedListener(ArchitectWorldLoadedListener worldLoadedListener) {
        this.worldLoadedListener = worldLoadedListener;
    }

    public void registerSensorAccuracyChangeListener(SensorAccuracyChangeListener listener) {
        if (!sensorAccuracyListeners.contains(listener)) {
            sensorAccuracyListeners.add(listener);
        }
        updateCompassListening();
    }

    public void unregisterSensorAccuracyChangeListener(SensorAccuracyChangeListener listener) {
        sensorAccuracyListeners.remove(listener);
        updateCompassListening();
    }

    /**
     * Loads a world: a path under the app's assets (or a file:///android_asset/ url). The registered world-loaded
     * listener is told on the main looper whether it could be read.
     */
    public void load(final String worldPath) {
        this.worldPath = worldPath;
        String assetPath = worldPath.startsWith(ASSET_URL_PREFIX) ? worldPath.substring(ASSET_URL_PREFIX.length()) : worldPath;
        int errorCode = 0;
        String errorDescription = null;
        // Here any url with a scheme fails as unsupported; the Wikitude SDK can also load a world
        // from a web url.
        if (assetPath.contains("://")) {
            errorCode = WebViewClient.ERROR_UNSUPPORTED_SCHEME;
            errorDescription = "only worlds in the app's assets can be loaded: " + worldPath;
        } else {
            InputStream in = null;
            try {
                in = getContext().getAssets().open(assetPath);
                byte[] buffer = new byte[8192];
                while (in.read(buffer) != -1) {
                    // the world is read through to check it is there and readable
                }
            } catch (IOException e) {
                errorCode = WebViewClient.ERROR_FILE_NOT_FOUND;
                errorDescription = e.toString();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        Log.w(TAG, "closing the world " + worldPath + ": " + e);
                    }
                }
            }
        }
        final int failure = errorCode;
        final String description = errorDescription;
        if (failure != 0) {
            Log.w(TAG, "world not loaded: " + description);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ArchitectWorldLoadedListener listener = worldLoadedListener;
                if (listener == null || destroyed || !worldPath.equals(ArchitectView.this.worldPath)) {
                    return;
                }
                if (failure == 0) {
                    listener.worldWasLoaded(worldPath);
                } else {
                    listener.worldLoadFailed(failure, description, worldPath);
                }
            }
        });
    }

    public void callJavascript(String javascript) {
        javascripts.add(javascript);
    }

    public void setLocation(double latitude, double longitude, float accuracy) {
        Location newLocation = new Location("architect");
        newLocation.setLatitude(latitude);
        newLocation.setLongitude(longitude);
        newLocation.setAccuracy(accuracy);
        location = newLocation;
    }

    public void setLocation(double latitude, double longitude, double altitude, float accuracy) {
        setLocation(latitude, longitude, accuracy);
        location.setAltitude(altitude);
    }

    public void setCullingDistance(float cullingDistance) {
        this.cullingDistance = cullingDistance;
    }

    public StartupConfiguration.CameraPosition getCurrentCamera() {
        return currentCamera;
    }

    /**
     * Records which camera is in use without reopening it.
     */
    public void setCameraPositionSimple(StartupConfiguration.CameraPosition cameraPosition) {
        this.currentCamera = cameraPosition;
    }

    public void setCameraMirroring(boolean cameraMirroring) {
        this.cameraMirroring = cameraMirroring;
    }

    public List<Plugin> getRegisteredPlugins() {
        return Collections.unmodifiableList(registeredPlugins);
    }

    public StartupConfiguration getStartupConfiguration() {
        return startupConfiguration;
    }

    /**
     * The world last given to load(), or null.
     */
    public String getWorldPath() {
        return worldPath;
    }

    /**
     * Every javascript string given to callJavascript(), in order.
     */
    public List<String> getJavascripts() {
        return Collections.unmodifiableList(new ArrayList<String>(javascripts));
    }

    public Location getLocation() {
        return location;
    }

    public float getCullingDistance() {
        return cullingDistance;
    }

    public boolean isCameraMirroring() {
        return cameraMirroring;
    }

    private void updateCompassListening() {
        SensorManager sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) {
            return;
        }
        sensorManager.unregisterListener(compassListener);
        if (resumed && !sensorAccuracyListeners.isEmpty()) {
            Sensor compass = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            if (compass != null) {
                sensorManager.registerListener(compassListener, compass, SensorManager.SENSOR_DELAY_UI);
            }
        }
    }
}
