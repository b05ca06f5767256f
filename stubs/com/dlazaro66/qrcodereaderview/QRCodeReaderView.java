/*
 * Stand-in for QRCodeReaderView (com.dlazaro66.qrcodereaderview.QRCodeReaderView), which no registry
 * that this build reaches serves. A SurfaceView that shows the camera preview through the tree's
 * camera/CameraManager, takes every preview frame (NV21) it delivers, decodes QR codes in it with
 * the zxing core library while decoding is on, and calls the OnQrCodeReadListener with the text and
 * the code's points turned into view coordinates. Decoding is synchronous, on the thread that
 * delivers the frame. The camera is the device's android.hardware.Camera; under Robolectric its
 * ShadowCamera stands in for it, and a test hands in a frame with ShadowCamera.invokePreviewCallback
 * (or straight through onPreviewFrame) once the surface is created.
 */
package com.dlazaro66.qrcodereaderview;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

import camera.CameraManager;
import opener.OpenCamera;
import qrcode.OnQrCodeReadListener;

public class QRCodeReaderView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final String TAG = "QRCodeReaderView";

    private final CameraManager cameraManager;
    private final QRCodeReader qrCodeReader = new QRCodeReader();
    private OnQrCodeReadListener onQrCodeReadListener;
    private boolean qrDecodingEnabled = true;

    public QRCodeReaderView(Context context) {
        this(context, null);
    }

    public QRCodeReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cameraManager = new CameraManager(context);
        cameraManager.setPreviewCallback2(this);
        getHolder().addCallback(this);
    }

    public void setOnQRCodeReadListener(OnQrCodeReadListener listener) {
        this.onQrCodeReadListener = listener;
    }

    public void setQRDecodingEnabled(boolean enabled) {
        this.qrDecodingEnabled = enabled;
    }

    public void setTorchEnabled(boolean enabled) {
        synchronized (cameraManager) {
            if (cameraManager.isOpen()) {
                cameraManager.configManager.setTorch(cameraManager.cameraProxy.getCamera(), enabled);
            }
        }
    }

    public void setAutofocusInterval(long autofocusIntervalInMs) {
        synchronized (cameraManager) {
            cameraManager.autoFocusInterval = autofocusIntervalInMs;
            if (cameraManager.autoFocusManager != null) {
                cameraManager.autoFocusManager.autoFocusInterval = autofocusIntervalInMs;
            }
        }
    }

    /** Uses the first back-facing camera from the next time the camera opens. */
    public void setBackCamera() {
        int numCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < numCameras; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                synchronized (cameraManager) {
                    cameraManager.cameraId = i;
                }
                return;
            }
        }
    }

    public void startCamera() {
        cameraManager.startPreview2();
    }

    public void stopCamera() {
        cameraManager.stopPreview2();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            cameraManager.setPreviewCallback2(this);
            cameraManager.openDriver(holder, getWidth(), getHeight());
            applyDisplayOrientation();
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "Can not open the camera: " + e.getMessage());
            cameraManager.closeDriver();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (holder.getSurface() == null || !cameraManager.isOpen()) {
            return;
        }
        // The preview restarts so that the new orientation takes effect.
        cameraManager.stopPreview2();
        cameraManager.setPreviewCallback2(this);
        applyDisplayOrientation();
        cameraManager.startPreview2();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        cameraManager.setPreviewCallback2(null);
        cameraManager.stopPreview2();
        cameraManager.closeDriver();
    }

    /** Turns the preview so that it stands upright in the window's current rotation. */
    private void applyDisplayOrientation() {
        synchronized (cameraManager) {
            OpenCamera openCamera = cameraManager.cameraProxy;
            if (openCamera == null) {
                return;
            }
            WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            // Surface.ROTATION_0..ROTATION_270 are 0..3.
            int degrees = windowManager.getDefaultDisplay().getRotation() * 90;
            int orientation;
            if (openCamera.getFacing() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                orientation = (360 - (openCamera.getOrientation() + degrees) % 360) % 360;
            } else {
                orientation = (openCamera.getOrientation() - degrees + 360) % 360;
            }
            cameraManager.displayOrientation = orientation;
            openCamera.getCamera().setDisplayOrientation(orientation);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!qrDecodingEnabled) {
            return;
        }
        Point size = cameraManager.getCameraResolution();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.x, size.y, 0, 0, size.x, size.y, false);
        Result result;
        try {
            result = qrCodeReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // No readable QR code in this frame: wait for the next one.
            return;
        } finally {
            qrCodeReader.reset();
        }
        if (onQrCodeReadListener != null) {
            onQrCodeReadListener.onQRCodeRead(result.getText(), toViewPoints(result.getResultPoints(), size));
        }
    }

    /**
     * Maps points of a frame (preview size, camera orientation) to this view: turned clockwise by
     * the display orientation, scaled to the view, and mirrored for a front camera.
     */
    private PointF[] toViewPoints(ResultPoint[] points, Point preview) {
        int rotation = cameraManager.displayOrientation;
        boolean quarterTurn = rotation == 90 || rotation == 270;
        float turnedWidth = quarterTurn ? preview.y : preview.x;
        float turnedHeight = quarterTurn ? preview.x : preview.y;
        OpenCamera openCamera = cameraManager.cameraProxy;
        boolean mirrored = openCamera != null && openCamera.getFacing() == Camera.CameraInfo.CAMERA_FACING_FRONT;
        PointF[] viewPoints = new PointF[points.length];
        for (int i = 0; i < points.length; i++) {
            float x = points[i].getX();
            float y = points[i].getY();
            float turnedX;
            float turnedY;
            switch (rotation) {
                case 90:
                    turnedX = preview.y - y;
                    turnedY = x;
                    break;
                case 180:
                    turnedX = preview.x - x;
                    turnedY = preview.y - y;
                    break;
                case 270:
                    turnedX = y;
                    turnedY = preview.x - x;
                    break;
                default:
                    turnedX = x;
                    turnedY = y;
                    break;
            }
            float viewX = turnedX * getWidth() / turnedWidth;
            float viewY = turnedY * getHeight() / turnedHeight;
            viewPoints[i] = new PointF(mirrored ? getWidth() - viewX : viewX, viewY);
        }
        return viewPoints;
    }
}
