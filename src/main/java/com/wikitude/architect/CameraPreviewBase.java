/*
 * Shows an Android camera preview inside a FrameLayout and passes each preview frame to a
 * PlatformCamera and to the ArchitectView's registered plugins. The surface callbacks set
 * surfaceReady and then call i(), which opens the camera: a pending camera if one was handed in,
 * otherwise one picked from the view's current camera position. It then hands off to the
 * subclass's startPreview. f() closes and reopens an already open camera and re-sends the preview
 * size and rendering flags, leaving the mirroring update for the next frame. Subclasses supply the
 * ideal preview size and whether core rendering is used, which decides whether the SurfaceView is
 * added to the layout.
 */
package com.wikitude.architect;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.wikitude.architect.plugin.Frame;
import com.wikitude.architect.plugin.FrameSize;
import com.wikitude.architect.plugin.Plugin;
import com.wikitude.tools.services.PlatformService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Base for camera previews. Subclasses decide how the preview is started and rendered; this class
 * owns the camera's lifecycle, its parameters and the routing of each frame.
 */
public abstract class CameraPreviewBase extends FrameLayout implements Camera.PreviewCallback, SurfaceHolder.Callback, com.wikitude.tools.services.a {
	protected static final String logTag = CameraPreviewBase.class.getSimpleName();

	protected PlatformCamera platformCamera;
	protected SurfaceView surfaceView;
	protected SurfaceHolder surfaceHolder;

	/**
	 * Lifecycle flags. surfaceReady must be true before i() opens a camera; surfaceDestroyed
	 * clears it and g() sets it.
	 */
	protected boolean previewRunning;
	protected boolean surfaceReady;
	protected boolean surfaceChanged;
	/**
	 * Camera supplied from outside through a(Camera). getCamera() prefers it over opening one, and
	 * i() clears it once it has been taken.
	 */
	protected Camera pendingCamera;
	protected Camera camera = null;
	protected List<Camera.Size> supportedPreviewSizes;
	protected Camera.Size previewSize;

	/**
	 * Only STARTED counts for h(); the field starts as STOPPED.
	 */
	protected PlatformService.State state = PlatformService.State.STOPPED;
	private StartupConfiguration.CameraPosition cameraPosition = StartupConfiguration.CameraPosition.BACK;

	protected final ArchitectView architectView;
	/**
	 * Set by f() so that the next onPreviewFrame re-applies front-camera mirroring to both the
	 * platform camera and the view, then cleared.
	 */
	private boolean mirroringPending;

	public CameraPreviewBase (ArchitectView av, Context context) {
		super(context);
		this.architectView = av;
	}

	/**
	 * The SurfaceView is always created and given this class as its holder callback, because those
	 * callbacks drive camera opening. It is only added to the layout when core rendering is off.
	 */
	protected void initSurfaceView(Context context) {
		surfaceView = new SurfaceView(context);
		if (!usesCoreRendering()) {
			addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}

		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * Scans every camera and flags a back camera mounted at 270 degrees or a front camera mounted
	 * at 90 degrees. The platform camera uses these flags to rotate frames; with no cameras, both
	 * flags stay false.
	 */
	private void updateSensorPositioning() {
		boolean backCameraNeedsRotation = false;
		boolean frontCameraNeedsRotation = false;

		final int numberOfCameras = Camera.getNumberOfCameras();
		final Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK && info.orientation == 270) {
				backCameraNeedsRotation = true;
			}
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && info.orientation == 90) {
				frontCameraNeedsRotation = true;
			}
		}
		this.platformCamera.setSensorPositioning(backCameraNeedsRotation, frontCameraNeedsRotation);

	}

	/**
	 * Null parameters are ignored. Otherwise the supported sizes are stored and previewSize
	 * becomes the one closest to the subclass's ideal width and height.
	 */
	@Override
	public void setCameraParams(Camera.Parameters parameters) {
		if (parameters != null) {
			int width = getIdealWidth();
			int height = getIdealHeight();
			this.supportedPreviewSizes = parameters.getSupportedPreviewSizes();
			this.previewSize = findClosestPreviewSize(this.supportedPreviewSizes, width, height);
		}
	}

	/**
	 * Does nothing when the position is unchanged, so repeated calls do not restart the camera.
	 * Note that openCamera reads the position from architectView, not from this field.
	 */
	public void setCameraPosition(final StartupConfiguration.CameraPosition cameraPosition) {
		if (this.cameraPosition != cameraPosition) {
			this.cameraPosition = cameraPosition;
			f();
		}
	}

	public StartupConfiguration.CameraPosition getCameraPosition() {
		return this.cameraPosition;
	}

	@Override
	public void setPlatformCamera(PlatformCamera platformCamera) {
		this.platformCamera = platformCamera;
	}
	
	/**
	 * getFlashMode() is non-null only when the device has a flash, and torch mode keeps the light
	 * on continuously. On devices without torch support the call has no effect.
	 */
	@Override
	public void setFlashEnabled(boolean enabled) {
		if (camera != null) {
			Camera.Parameters parameter = camera.getParameters();
			if (parameter.getFlashMode() != null) {
				List<String> supportedFlashModes = parameter.getSupportedFlashModes();
				if (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
					parameter.setFlashMode(enabled ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
					camera.setParameters(parameter);
				}
			}
		}
	}

	@Override
	public void setZoomLevel(float zoomLevel) {
		if (camera != null) {
			Camera.Parameters parameter = camera.getParameters();
			if (parameter.isZoomSupported()) {
				List<Integer> zoomRatios = parameter.getZoomRatios();
				int closest = 0;
				float min_diff = zoomLevel;
				for (int i=0; i<zoomRatios.size(); i++) {
					float key = zoomRatios.get(i);
					float diff = Math.max(Float.valueOf(key) / zoomLevel / 100, zoomLevel * 100 / Float.valueOf(key));
					if (diff < min_diff) {
						min_diff = diff;
						closest = i;
					}
				}
				parameter.setZoom(closest);
				camera.setParameters(parameter);
			}
		}
	}



	// Reopens the camera and pushes the preview configuration to the platform camera.
	@Override
	public void f() {
		// Runs only while a camera is open. pendingCamera is cleared before getCamera(), so the
		// reopened camera always comes from openCamera and follows the view's current camera
		// position.
		if (this.camera != null) {
			this.camera.setPreviewCallbackWithBuffer(null);
			this.camera.stopPreview();
			this.previewRunning = false;
			this.pendingCamera = null;
			this.camera.release();
			try {
				this.camera = getCamera();
				if(!usesCoreRendering()) {
					this.camera.setPreviewDisplay(this.surfaceHolder);
				}
				startPreview();
			} catch (final Exception ex) {
				if (this.camera != null) {
					this.camera.release();
				}
				this.camera = null;
				Log.e(logTag, "Exception on setting up Camera", ex);
			}
		}

		// Runs whether or not a camera was reopened, provided a preview size is known. Mirroring
		// is not set here; it waits for the next frame.
		if (this.previewSize != null && this.platformCamera != null) {
			this.platformCamera.UpdatePreviewSize(this.previewSize.width, this.previewSize.height);
			this.platformCamera.SetCoreRendering(usesCoreRendering());
			this.platformCamera.SetCameraLandscape(a.e(getContext()));
			this.mirroringPending = true;
		}
	}

	@Override
	public Camera.Parameters getCameraParameter() {
		return camera.getParameters();
	}


	@Override
	public void onResume() {
	}

	// Pauses the preview and resets the surface flags.
	@Override
	public void g () {
		// d() is called only while the service state is STARTED. The flags are reset in every
		// case.
		if(h()) {
			d();
		}
		this.previewRunning = false;
		this.surfaceChanged = false;
		this.surfaceReady = true;
	}

	// Whether the camera service is started.
	@Override
	public boolean h () {
		return this.state == PlatformService.State.STARTED;
	}

	@Override
	public String getName () {
		return "camera";
	}

	@Override
	public View getView () {
		return this;
	}

	@Override
	public void addViewToLayout(final View view) {
		this.addView(view);
	}

	// Sets the camera to use on the next opening.
	@Override
	public void a(final Camera camera) {
		this.pendingCamera = camera;
	}

	// Applies the given camera parameters to the platform camera.
	@Override
	public boolean a(Object parameters) {
		boolean updateCompleted = false;
		if (this.previewSize != null && this.platformCamera != null) {
			this.platformCamera.UpdatePreviewSize(this.previewSize.width, this.previewSize.height);
			Camera.Parameters params = (Camera.Parameters) parameters;
			this.platformCamera.UpdateHorizontalFieldOfView(params.getHorizontalViewAngle());
			this.platformCamera.SetCoreRendering(usesCoreRendering());
			this.platformCamera.SetCameraLandscape(a.e(getContext()));
			this.platformCamera.SetCameraMirrored(this.architectView.getCurrentCamera() == StartupConfiguration.CameraPosition.FRONT);
			updateSensorPositioning();
			updateCompleted = true;
		}

		return updateCompleted;
	}

	@Override
	public void setFocusMode(ArchitectView.CameraFocusMode focusMode) {
		if (camera != null) {
			Camera.Parameters cameraParameter = camera.getParameters();

			// ONCE and any value other than CONTINUOUS both map to auto focus. If the device does
			// not list the chosen mode, nothing is changed.
			String mode = Camera.Parameters.FOCUS_MODE_AUTO;
			if (focusMode == ArchitectView.CameraFocusMode.ONCE) {
				mode = Camera.Parameters.FOCUS_MODE_AUTO;
			} else if (focusMode == ArchitectView.CameraFocusMode.CONTINUOUS) {
				mode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
			}

			if (cameraParameter.getSupportedFocusModes().contains(mode)) {
				try {
					cameraParameter.setFocusMode(mode);
					if (focusMode == ArchitectView.CameraFocusMode.ONCE) {
						// Passing null focus areas lets the driver choose where to focus before
						// the one-shot autoFocus is triggered.
						if (cameraParameter.getMaxNumFocusAreas() > 0) {
							cameraParameter.setFocusAreas(null);
						}
						camera.setParameters(cameraParameter);
						camera.autoFocus(new Camera.AutoFocusCallback() {
							@Override
							public void onAutoFocus(boolean success, Camera camera) {
								Log.i(logTag, "Autofocus Ok");
							}
						});
					} else {
						camera.setParameters(cameraParameter);
						// Cancelling any running one-shot focus lets the continuous mode take
						// over.
						camera.cancelAutoFocus();
					}
				} catch (Exception e) {
					Log.w(logTag, "Could not set focus mode", e);
				}
			}
		}
	}

	/**
	 * An exact width and height match ends the search at once. Otherwise the smallest sum of width
	 * and height differences wins, and on a tie the earlier size is kept. Example: ideal 1280x720
	 * against 1920x1080 (1000) and 1024x768 (304) picks 1024x768. A null or empty list returns
	 * null.
	 */
	protected static Camera.Size findClosestPreviewSize(List<Camera.Size> supportedPreviewSizes, int idealWidth, int idealHeight) {
		Camera.Size closestSize = null;
		if (supportedPreviewSizes != null) {
			for (Camera.Size supportedPreviewSize : supportedPreviewSizes) {
				if (supportedPreviewSize.width == idealWidth && supportedPreviewSize.height == idealHeight) {
					closestSize = supportedPreviewSize;
					break;
				} else if (closestSize == null || Math.abs(supportedPreviewSize.width - idealWidth) + Math.abs(supportedPreviewSize.height - idealHeight) < Math.abs(closestSize.width - idealWidth) + Math.abs(closestSize.height - idealHeight)) {
					closestSize = supportedPreviewSize;
				}
			}
		}

		return closestSize;
	}

	@Override
	public ArchitectView.CameraFocusMode getFocusMode() {
		if (camera != null) {
			String current = camera.getParameters().getFocusMode();
			// Only auto focus is reported as ONCE; every other driver mode reads as CONTINUOUS.
			return Camera.Parameters.FOCUS_MODE_AUTO.equals(current) ? ArchitectView.CameraFocusMode.ONCE : ArchitectView.CameraFocusMode.CONTINUOUS;
		} else {
			return ArchitectView.CameraFocusMode.ONCE;
		}
	}

	@Override
	public float getZoomLevel() {
		float zoomLevel = 1;
		if (camera != null) {
			Camera.Parameters parameter = camera.getParameters();
			if (parameter.isZoomSupported()) {
				// The ratio at the current zoom index divided by 100; for example, 150 gives 1.5.
				// Without a camera or zoom support the result is 1.
				zoomLevel = Float.valueOf(parameter.getZoomRatios().get(parameter.getZoom())) / 100;
			}
		}
		return zoomLevel;
	}

	@Override
	public float getMaxZoomLevel() {
		float maxZoomLevel = 1;
		if (camera != null) {
			Camera.Parameters parameter = camera.getParameters();
			if (parameter.isZoomSupported()) {
				List<Integer> zoomRatios = parameter.getZoomRatios();
				for (Integer value : zoomRatios) {
					// The largest ratio divided by 100, never below 1.
					if (Float.valueOf(value) / 100 > maxZoomLevel) {
						maxZoomLevel = Float.valueOf(value) / 100;
					}
				}
			}
		}
		return maxZoomLevel;
	}

	@Override
	public String[] getAvailableCameraFocusModes() {
		ArrayList<String> availableFocusModes = new ArrayList<String>(2);
		// Without an open camera an empty array is returned.
		if (camera != null) {
			Camera.Parameters cameraParameter = camera.getParameters();
			if (cameraParameter.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
				availableFocusModes.add(ArchitectView.CameraFocusMode.ONCE.name());
			}
			if (cameraParameter.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
				availableFocusModes.add(ArchitectView.CameraFocusMode.CONTINUOUS.name());
			}
		}

		String[] ret = new String[availableFocusModes.size()];
		return availableFocusModes.toArray(ret);
	}

	@Override
	public String[] getAvailableCameraPositions() {
		// Adds one entry per camera, so a device with two back cameras yields BACK twice. It does
		// not need an open camera.
		ArrayList<String> availableCameraPositions = new ArrayList<String>(2);
		int numberOfCameras = Camera.getNumberOfCameras();
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				availableCameraPositions.add(StartupConfiguration.CameraPosition.BACK.name());
			}
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				availableCameraPositions.add(StartupConfiguration.CameraPosition.FRONT.name());
			}
		}

		final String[] ret = new String[availableCameraPositions.size()];
		return availableCameraPositions.toArray(ret);
	}

	// SurfaceHolder.Callback

	@Override
	public void surfaceCreated ( SurfaceHolder holder ) {
		// If a camera is already open it is attached to the new holder. Then the surface is marked
		// ready and i() opens a camera if none is open.
		this.surfaceHolder = holder;
		if (this.camera != null) {
			try {
				this.camera.setPreviewDisplay(this.surfaceHolder);
			} catch (final IOException ex) {
				Log.e(logTag, "can't start preview display", ex);
				ex.printStackTrace();
			}
		}
		this.surfaceReady = true;
		i();
	}

	@Override
	public void surfaceDestroyed ( SurfaceHolder holder ) {
		// While this is false, i() will not open a camera.
		this.surfaceReady = false;
	}

	@Override
	public void surfaceChanged ( SurfaceHolder holder, int format, int width, int height ) {
		this.surfaceChanged = true;
	}

	protected Camera getCamera() {
		return this.pendingCamera != null ? this.pendingCamera : openCamera();
	}

	// Opens the camera and starts the preview once the surface is ready.
	@Override
	public void i() {
		// Opens only when the surface is ready and no camera is held, so repeated calls do nothing
		// once a camera is open.
		boolean finalOpenCamera = this.surfaceReady && this.camera == null;
		if (finalOpenCamera) {
			try {
				this.camera = getCamera();
				this.pendingCamera = null;

				if(!usesCoreRendering()) {
					this.camera.setPreviewDisplay(this.surfaceHolder);
				}

				startPreview();
			} catch (final Exception ex) {
				if (this.camera != null) {
					this.camera.release();
				}
				this.camera = null;
				Log.e(logTag, "Exception on setting up Camera", ex);
			}
		}
	}

	protected abstract boolean usesCoreRendering();

	protected abstract void startPreview() throws IOException;

	@Override
	public void onPreviewFrame(final byte[] bytes, final Camera camera) {
		// The frame goes first to the platform camera and then, wrapped with the current preview
		// size, to each plugin in turn. All of them share the same byte array.
		if (this.platformCamera != null) {			
			if (this.mirroringPending) {
				this.platformCamera.SetCameraMirrored(this.architectView.getCurrentCamera() == StartupConfiguration.CameraPosition.FRONT);
				this.architectView.setCameraMirroring(this.architectView.getCurrentCamera() == StartupConfiguration.CameraPosition.FRONT);
				this.mirroringPending = false;
			}
			this.platformCamera.Update(bytes, bytes.length);
			Iterator pluginIterator = this.architectView.getRegisteredPlugins().iterator();

			while(pluginIterator.hasNext()) {
				Plugin p = (Plugin)pluginIterator.next();
				p.cameraFrameAvailable(new Frame(bytes, new FrameSize(this.previewSize.width, this.previewSize.height)));
			}
		}

		// The array is given back to the camera for reuse by later frames, so its contents are
		// overwritten after this callback returns.
		this.camera.addCallbackBuffer(bytes);
	}

	protected abstract int getIdealWidth();

	protected abstract int getIdealHeight();

	Camera openCamera () {
		// Camera 0 is used unless a BACK or FRONT position is requested and more than one camera
		// exists. In that case the first camera facing that way is chosen; if none does, 0 stays.
		int cameraId = 0;
		final StartupConfiguration.CameraPosition desiredCamera = this.architectView.getCurrentCamera();

		final int numberOfCameras = Camera.getNumberOfCameras();

		//multiple camera and a selection present
		if (desiredCamera != StartupConfiguration.CameraPosition.DEFAULT && numberOfCameras > 1) {
			int desiredCameraId = desiredCamera == StartupConfiguration.CameraPosition.BACK ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
			Camera.CameraInfo info = new Camera.CameraInfo();
			for (int i = 0; i < numberOfCameras; i++) {
				Camera.getCameraInfo(i, info);
				if (info.facing == desiredCameraId) {
					cameraId = i;
					break;
				}
			}
		}

		// The view's camera position is set to the side the chosen camera actually faces. For
		// example, a single-camera device asked for FRONT reports whatever camera 0 faces.
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, cameraInfo);
		if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			architectView.setCameraPositionSimple(StartupConfiguration.CameraPosition.FRONT);
		} else {
			architectView.setCameraPositionSimple(StartupConfiguration.CameraPosition.BACK);
		}

		return Camera.open(cameraId);
	}
}
