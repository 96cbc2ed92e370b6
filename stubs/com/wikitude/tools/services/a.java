/*
 * Stand-in for the Wikitude AR SDK (com.wikitude.tools.services, an AR engine not served by any registry reachable here):
 * the camera service the engine drives (the SDK names it "a"); CameraPreviewBase implements it.
 */
package com.wikitude.tools.services;

import android.hardware.Camera;
import android.view.View;

import com.wikitude.architect.ArchitectView;
import com.wikitude.architect.PlatformCamera;

public interface a extends PlatformService {

    void setCameraParams(Camera.Parameters parameters);

    Camera.Parameters getCameraParameter();

    void setPlatformCamera(PlatformCamera platformCamera);

    void setFlashEnabled(boolean enabled);

    void setZoomLevel(float zoomLevel);

    float getZoomLevel();

    float getMaxZoomLevel();

    void setFocusMode(ArchitectView.CameraFocusMode focusMode);

    ArchitectView.CameraFocusMode getFocusMode();

    String[] getAvailableCameraFocusModes();

    String[] getAvailableCameraPositions();

    View getView();

    void addViewToLayout(View view);

    /**
     * Reopens the camera and pushes the preview configuration to the platform camera.
     */
    void f();

    /**
     * Sets the camera to use on the next opening.
     */
    void a(Camera camera);

    /**
     * Applies the given camera parameters to the platform camera; true when they were applied.
     */
    boolean a(Object parameters);
}
