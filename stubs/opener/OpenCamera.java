/*
 * Stand-in for the opened-camera holder of QRCodeReaderView's camera code (not served by any
 * registry that this build reaches), which the tree's camera/CameraManager uses: the opened
 * android.hardware.Camera with its index, which way it faces and how its image is turned.
 */
package opener;

import android.hardware.Camera;

public final class OpenCamera {

    private final int index;
    private final Camera camera;
    private final int facing;
    private final int orientation;

    public OpenCamera(int index, Camera camera, int facing, int orientation) {
        this.index = index;
        this.camera = camera;
        this.facing = facing;
        this.orientation = orientation;
    }

    public int getIndex() {
        return index;
    }

    public Camera getCamera() {
        return camera;
    }

    /** Camera.CameraInfo.CAMERA_FACING_BACK or CAMERA_FACING_FRONT. */
    public int getFacing() {
        return facing;
    }

    /** Clockwise angle by which the camera image must turn to stand upright on the device. */
    public int getOrientation() {
        return orientation;
    }
}
