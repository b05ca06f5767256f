/*
 * Stand-in for the camera configuration of QRCodeReaderView's camera code (not served by any
 * registry that this build reaches), under the name the tree's camera/CameraManager uses. It picks
 * the preview size (cameraResolution, the size of every preview frame) that best fits the view,
 * applies it with an autofocus mode, and switches the torch.
 */
package settings;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.DisplayMetrics;

import java.util.List;

import opener.OpenCamera;

public final class CameraSettings {

    private final Context context;
    /** The preview size in the camera's own (landscape) orientation. */
    public Point cameraResolution;

    public CameraSettings(Context context) {
        this.context = context;
    }

    /**
     * Chooses the preview size for a view of width x height (the screen's size while the view has
     * none yet): the supported size closest in aspect ratio, then in pixel count.
     */
    public void initialize(OpenCamera openCamera, int width, int height) {
        if (width <= 0 || height <= 0) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            width = metrics.widthPixels;
            height = metrics.heightPixels;
        }
        // Preview sizes are landscape, so they are compared with the view's long side as width.
        int longSide = Math.max(width, height);
        int shortSide = Math.min(width, height);
        Camera.Parameters parameters = openCamera.getCamera().getParameters();
        Camera.Size best = parameters.getPreviewSize();
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null && shortSide > 0) {
            double wantedRatio = (double) longSide / shortSide;
            long wantedPixels = (long) longSide * shortSide;
            double bestRatioDiff = Double.MAX_VALUE;
            long bestPixelDiff = Long.MAX_VALUE;
            for (Camera.Size size : sizes) {
                int sizeLong = Math.max(size.width, size.height);
                int sizeShort = Math.min(size.width, size.height);
                if (sizeShort == 0) {
                    continue;
                }
                double ratioDiff = Math.abs((double) sizeLong / sizeShort - wantedRatio);
                long pixelDiff = Math.abs((long) size.width * size.height - wantedPixels);
                if (ratioDiff < bestRatioDiff - 1e-3
                        || (Math.abs(ratioDiff - bestRatioDiff) <= 1e-3 && pixelDiff < bestPixelDiff)) {
                    best = size;
                    bestRatioDiff = ratioDiff;
                    bestPixelDiff = pixelDiff;
                }
            }
        }
        cameraResolution = best == null ? new Point(longSide, shortSide) : new Point(best.width, best.height);
    }

    /**
     * Sets the chosen preview size and, unless in safe mode (the retry after the camera refused the
     * full set), an autofocus mode that camera/AutoFocusManager drives. Keeps the size the camera
     * really took as cameraResolution.
     */
    public void applyParameters(OpenCamera openCamera, boolean safeMode) {
        Camera camera = openCamera.getCamera();
        Camera.Parameters parameters = camera.getParameters();
        if (!safeMode) {
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null) {
                if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_MACRO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
                }
            }
        }
        parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
        camera.setParameters(parameters);
        Camera.Size taken = camera.getParameters().getPreviewSize();
        if (taken != null && (taken.width != cameraResolution.x || taken.height != cameraResolution.y)) {
            cameraResolution = new Point(taken.width, taken.height);
        }
    }

    /** Turns the torch on or off where the camera has one. */
    public void setTorch(Camera camera, boolean on) {
        Camera.Parameters parameters = camera.getParameters();
        String mode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        List<String> flashModes = parameters.getSupportedFlashModes();
        if (flashModes != null && flashModes.contains(mode) && !mode.equals(parameters.getFlashMode())) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }
}
