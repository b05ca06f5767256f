/*
 * Robolectric test of the QR scanner screen. It grants the camera, registers a back camera and
 * opens ActivityQRCode. It then fires the surface callbacks so the reader sets up its camera, and
 * pushes one synthetic preview frame that contains an encoded QR code. The decoded text must
 * appear in the result panel and Copy must put it on the clipboard. Close must hide the panel
 * while the activity keeps running.
 */
package fenromex.msearch.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import camera.CameraManager;
import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import fenromex.msearch.R;
import fenromex.msearch.ui.activity.ActivityQRCode;
import java.lang.reflect.Field;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

// Job 75: a camera frame with a QR code shows its text in the result panel; Copy, close resumes.
@RunWith(RobolectricTestRunner.class)
public class QRCodeTest {
    @Test
    public void scannedCodeShowsResultCopiesAndCloseResumesScanning() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // A back-facing camera is registered at index 0 so the reader finds a camera to open.
        ShadowCamera.addCameraInfo(0, info);
        ActivityQRCode activity = Robolectric.buildActivity(ActivityQRCode.class).setup().get();
        QRCodeReaderView reader = activity.qrReaderView;
        assertNotNull("camera granted: scanner form shown", reader);
        // Calling every registered surface callback by hand replaces a real surface creation, so
        // the reader's camera setup runs.
        for (SurfaceHolder.Callback cb : shadowOf(reader).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(reader.getHolder());
        }
        // cameraManager is private in QRCodeReaderView, so reflection reads it to reach the
        // preview resolution and the camera proxy.
        Field f = QRCodeReaderView.class.getDeclaredField("cameraManager");
        f.setAccessible(true);
        CameraManager cameraManager = (CameraManager) f.get(reader);
        Point size = cameraManager.getCameraResolution();
        // The code is drawn 20 pixels smaller than the shorter side at offset 10, which leaves a
        // white margin of at least 10 pixels; for example, 640x480 gives a 460-pixel code.
        int side = Math.min(size.x, size.y) - 20;
        BitMatrix code = new QRCodeWriter().encode("hello qr", BarcodeFormat.QR_CODE, side, side);
        // The buffer has the YUV 4:2:0 size of width*height*3/2 bytes, and its first width*height
        // bytes are luminance. Filling with 255 makes the image white, and each dark module sets
        // the luminance byte at row y+10, column x+10 to 0.
        byte[] frame = new byte[size.x * size.y * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < side; y++)
            for (int x = 0; x < side; x++)
                if (code.get(x, y)) frame[(y + 10) * size.x + x + 10] = 0;
        // The shadow delivers the frame to the registered preview callback, and idling the looper
        // lets the decoded result reach the UI.
        shadowOf(cameraManager.cameraProxy.getCamera()).invokePreviewCallback(frame);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, activity.resultLayout.getVisibility());
        assertEquals("hello qr", activity.resultText.getText().toString());
        activity.findViewById(R.id.tvCopy).performClick();
        ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello qr", clip.getPrimaryClip().getItemAt(0).getText().toString());
        activity.findViewById(R.id.ivClose).performClick();
        assertEquals(View.GONE, activity.resultLayout.getVisibility());
        assertTrue(!activity.isFinishing());
    }
}
