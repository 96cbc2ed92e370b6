/*
 * Stand-in for the AR SDK (com.evvivo.tools.services, an AR engine not served by any registry reachable here):
 * the camera service the engine drives (the SDK names it "a"); CameraPreviewBase implements it.
 */
package com.evvivo.tools.services;

import android.hardware.Camera;
import android.view.View;

import com.evvivo.architect.ArchitectView;
import com.evvivo.architect.PlatformCamera;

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
