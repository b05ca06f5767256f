/*
 * Stand-in for the camera opener of QRCodeReaderView's camera code (not served by any registry that
 * this build reaches), under the name the tree's camera/CameraManager uses. It opens the device's
 * camera through android.hardware.Camera (under Robolectric its ShadowCamera, whose cameras a test
 * adds with ShadowCamera.addCameraInfo and whose preview callback it feeds frames through).
 */
package opener;

import android.hardware.Camera;

public final class CameraOpener {

    private CameraOpener() {
    }

    /**
     * Opens camera number cameraId, or with a negative id the first back-facing camera (camera 0
     * when none faces back). Returns null when the device has no such camera.
     */
    public static OpenCamera open(int cameraId) {
        int numCameras = Camera.getNumberOfCameras();
        if (numCameras == 0 || cameraId >= numCameras) {
            return null;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        int index = cameraId;
        if (index < 0) {
            index = 0;
            for (int i = 0; i < numCameras; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    index = i;
                    break;
                }
            }
        }
        Camera.getCameraInfo(index, info);
        Camera camera = Camera.open(index);
        if (camera == null) {
            return null;
        }
        return new OpenCamera(index, camera, info.facing, info.orientation);
    }
}
