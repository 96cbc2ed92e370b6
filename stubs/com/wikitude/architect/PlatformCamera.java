/*
 * Stand-in for the Wikitude AR SDK (com.wikitude.architect, an AR engine not served by any registry reachable here):
 * the engine's side of the camera, which the camera service feeds with the preview set-up and each frame.
 * It renders nothing: it keeps what it was given so a run can read it back.
 */
package com.wikitude.architect;

public class PlatformCamera {

    private boolean backCameraNeedsRotation;
    private boolean frontCameraNeedsRotation;
    private int previewWidth;
    private int previewHeight;
    private boolean coreRendering;
    private boolean cameraLandscape;
    private float horizontalFieldOfView;
    private boolean cameraMirrored;
    private byte[] lastFrame;
    private int lastFrameLength;
    private int frameCount;

    public void setSensorPositioning(boolean backCameraNeedsRotation, boolean frontCameraNeedsRotation) {
        this.backCameraNeedsRotation = backCameraNeedsRotation;
        this.frontCameraNeedsRotation = frontCameraNeedsRotation;
    }

    public void UpdatePreviewSize(int width, int height) {
        this.previewWidth = width;
        this.previewHeight = height;
    }

    public void SetCoreRendering(boolean coreRendering) {
        this.coreRendering = coreRendering;
    }

    public void SetCameraLandscape(boolean cameraLandscape) {
        this.cameraLandscape = cameraLandscape;
    }

    public void UpdateHorizontalFieldOfView(float horizontalFieldOfView) {
        this.horizontalFieldOfView = horizontalFieldOfView;
    }

    public void SetCameraMirrored(boolean cameraMirrored) {
        this.cameraMirrored = cameraMirrored;
    }

    public void Update(byte[] frame, int length) {
        this.lastFrame = frame;
        this.lastFrameLength = length;
        this.frameCount++;
    }

    public boolean isBackCameraNeedsRotation() {
        return backCameraNeedsRotation;
    }

    public boolean isFrontCameraNeedsRotation() {
        return frontCameraNeedsRotation;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    public boolean isCoreRendering() {
        return coreRendering;
    }

    public boolean isCameraLandscape() {
        return cameraLandscape;
    }

    public float getHorizontalFieldOfView() {
        return horizontalFieldOfView;
    }

    public boolean isCameraMirrored() {
        return cameraMirrored;
    }

    public byte[] getLastFrame() {
        return lastFrame;
    }

    public int getLastFrameLength() {
        return lastFrameLength;
    }

    public int getFrameCount() {
        return frameCount;
    }
}
