/*
 * Stand-in for the read listener of QRCodeReaderView (com.dlazaro66.qrcodereaderview, not served
 * by any registry that this build reaches), under the name the app uses for it. QRCodeReaderView
 * calls it with the text of each QR code it decodes and the code's finder points in view
 * coordinates.
 */
package qrcode;

import android.graphics.PointF;

public interface OnQrCodeReadListener {

    void onQRCodeRead(String text, PointF[] points);
}
