/*
 * Owns one camera for a preview. openDriver opens the camera chosen by cameraId on first use and
 * attaches the surface, preview callback and orientation. It initializes CameraSettings once and
 * applies parameters with a safe-mode retry. startPreview2 then starts the preview and creates an
 * AutoFocusManager; stopPreview2 stops focusing before the preview, and closeDriver releases the
 * camera.
 */
package camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

import opener.CameraOpener;
import opener.OpenCamera;
import settings.CameraSettings;

public final class CameraManager {
    public boolean previewing = false;
    public final CameraSettings configManager;
    /**
     * Never reset, so a camera reopened after closeDriver skips configManager.initialize.
     */
    public boolean initialized;
    public AutoFocusManager autoFocusManager;

    public int displayOrientation = 0;

    /**
     * Passed unchanged to CameraOpener.open.
     */
    public int cameraId = -1;

    public OpenCamera cameraProxy;
    public long autoFocusInterval = 5000;

    public Camera.PreviewCallback previewCallback;

    public CameraManager(Context context) {
        this.configManager = new CameraSettings(context);
    }

    /**
     * Does nothing when no camera is open; it neither stops the preview nor focusing, which
     * stopPreview2 handles.
     */
    public synchronized void closeDriver() {
        if (isOpen()) {
            cameraProxy.getCamera().release();
            this.cameraProxy = null;
        }
    }

    public synchronized boolean isOpen() {
        // Open only when both the proxy and its camera are non-null.
        return (this.cameraProxy == null || this.cameraProxy.getCamera() == null) ? false : true;
    }

    public synchronized void openDriver(SurfaceHolder holder, int width, int height) throws IOException {
        // Stays the current proxy when a camera is already open, so a repeat call only reattaches
        // the surface and reapplies settings.
        OpenCamera _cameraProxy = this.cameraProxy;
        if (!isOpen()) {
            _cameraProxy = CameraOpener.open(this.cameraId);
            if (_cameraProxy == null || _cameraProxy.getCamera() == null) {
                throw new IOException("Camera.open() failed to return object from driver");
            }
            this.cameraProxy = _cameraProxy;
        }
        _cameraProxy.getCamera().setPreviewDisplay(holder);
        _cameraProxy.getCamera().setPreviewCallback(this.previewCallback);
        _cameraProxy.getCamera().setDisplayOrientation(this.displayOrientation);
        if (!this.initialized) {
            this.initialized = true;
            this.configManager.initialize(_cameraProxy, width, height);
        }
        Camera theCamera = _cameraProxy.getCamera();
        String flatten;
        Camera.Parameters parameters = theCamera.getParameters();
        {
            // The parameters are saved as a string before settings are applied so they can be
            // restored on failure; with no parameters there is nothing to restore and no retry.
            if (parameters == null) {
                flatten = null;
            } else {
                flatten = parameters.flatten();
            }
            try {
                this.configManager.applyParameters(_cameraProxy, false);
            } catch (RuntimeException re) {
                // Restore the previous parameters and retry in safe mode
                if (flatten != null) {
                    // The saved parameters are restored, then applied again with the safe flag
                    // set; a second failure is swallowed and the camera keeps the restored
                    // parameters.
                    Camera.Parameters phoneParams = theCamera.getParameters();
                    phoneParams.unflatten(flatten);
                    try {
                        theCamera.setParameters(phoneParams);
                        this.configManager.applyParameters(_cameraProxy, true);
                    } catch (RuntimeException re2) {
                    }
                }
            }
            theCamera.setPreviewDisplay(holder);
        }
    }

    public final void setPreviewCallback2(Camera.PreviewCallback callback) {
        this.previewCallback = callback;
        // Applied at once when open; otherwise the next openDriver picks it up.
        if (isOpen()) {
            this.cameraProxy.getCamera().setPreviewCallback(this.previewCallback);
        }
    }

    public final synchronized void startPreview2() {
        OpenCamera _cameraProxy = this.cameraProxy;
        // Does nothing when closed or already previewing.
        if (_cameraProxy != null && !this.previewing) {
            _cameraProxy.getCamera().startPreview();
            this.previewing = true;
            // AutoFocusManager starts focusing in its constructor, so the interval below is set
            // after the first focus request.
            this.autoFocusManager = new AutoFocusManager(this.cameraProxy.getCamera());
            long interval = this.autoFocusInterval;
            // The check runs after the preview has started, so a non-positive interval throws with
            // previewing already true.
            if (interval <= 0L) {
                throw new IllegalArgumentException("AutoFocusInterval must be greater than 0.");
            }
            this.autoFocusManager.autoFocusInterval = interval;
        }
    }

    public final synchronized void stopPreview2() {
        // Focusing is stopped and the manager dropped before the preview stops; a stopped manager
        // cannot restart, so startPreview2 builds a new one.
        if (this.autoFocusManager != null) {
            this.autoFocusManager.stop();
            this.autoFocusManager = null;
        }
        OpenCamera theCameraProxy = this.cameraProxy;
        if (theCameraProxy != null && this.previewing) {
            theCameraProxy.getCamera().stopPreview();
            this.previewing = false;
        }
    }
    public final Point getCameraResolution() {
        return (Point) this.configManager.cameraResolution;
    }
}
