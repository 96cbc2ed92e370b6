/*
 * Stand-in for the Wikitude AR SDK (com.wikitude.architect, an AR engine not served by any registry reachable here):
 * the start-up configuration an ArchitectView is created with (licence key, features, camera to use).
 */
package com.wikitude.architect;

public class StartupConfiguration {

    public enum CameraPosition {
        DEFAULT, BACK, FRONT
    }

    /**
     * Features the world needs, or-ed together.
     */
    public static final class Features {
        public static final int GEO = 1;
        public static final int IMAGE_RECOGNITION = 2;
    }

    private final String key;
    private final int features;
    private final CameraPosition cameraPosition;

    public StartupConfiguration(String key, int features, CameraPosition cameraPosition) {
        this.key = key;
        this.features = features;
        this.cameraPosition = cameraPosition;
    }

    public String getKey() {
        return key;
    }

    public int getFeatures() {
        return features;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }
}
