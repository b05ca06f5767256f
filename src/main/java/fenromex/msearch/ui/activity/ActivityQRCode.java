/*
 * QR scanner screen. onCreate reads the search engine and page from the intent and asks for camera
 * access. Once access is granted, showQrForm inflates the scanner form, configures the reader and
 * starts the camera. A read stops the camera and shows the text, with actions to open it, copy it,
 * search the web for it or return to scanning. scanningStarted gates the camera calls in onResume
 * and onPause, because the reader view exists only after the form is built.
 */
package fenromex.msearch.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;

import qrcode.OnQrCodeReadListener;

import io.appmetrica.analytics.AppMetrica;

import fenromex.msearch.R;
import fenromex.msearch.data.item.SearchEngine;
import fenromex.msearch.util.helpers.IntentHelper;
import fenromex.msearch.util.helpers.StringUtils;
import fenromex.msearch.util.helpers.ToastHelper;

public class ActivityQRCode extends ActivityWithAnimation implements OnQrCodeReadListener, View.OnClickListener {

    public View qrFormView;
    public View noPermissionView;
    public TextView resultText;
    public View copyButton;
    public View resultLayout;
    public View findWebButton;
    public View flashButton;
    public View photoFinderView;
    public View goToSiteButton;

    /**
     * Mirrors the torch state. It is reset on pause, so after resuming the flash is off.
     */
    public boolean flashOn = false;
    /**
     * Becomes true once the form is built and stays true. Until then, qrReaderView is null and the
     * lifecycle methods leave it alone.
     */
    public boolean scanningStarted = false;

    public SearchEngine searchEngine;
    public int currentPage;

    public ViewGroup mainFrame;
    public QRCodeReaderView qrReaderView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);

        mainFrame = findViewById(R.id.mainFrame);
        noPermissionView = findViewById(R.id.tvCameraNoPermission);

        // Without the extra, searchEngine is null, and the web-search action depends on it.
        searchEngine = getIntent().getParcelableExtra("search_engine");
        currentPage = getIntent().getIntExtra("search_current_page", 0);

        requestCameraPermission(getString(R.string.PermissionCamera));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The camera restarts only while no result is displayed, so a shown result is not replaced
        // by live scanning.
        if (scanningStarted && resultLayout.getVisibility() == View.GONE) {
            qrReaderView.startCamera();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (scanningStarted) {
            // The torch is switched off and the flag cleared before the camera stops, keeping both
            // in step.
            qrReaderView.setTorchEnabled(false);
            flashOn = false;
            qrReaderView.stopCamera();
        }
    }

    /**
     * Asks for the camera with the given rationale. With access already granted the form shows
     * at once, otherwise after the grant arrives in onRequestPermissionsResult.
     */
    public void requestCameraPermission(String message) {
        requestCameraAccess(message);
    }

    @Override
    public final void onCameraGranted() {
        showQrForm();
    }

    public final void showQrForm() {
        scanningStarted = true;
        noPermissionView.setVisibility(View.GONE);
        // The form is inflated into mainFrame each time this runs, and the no-permission text is
        // hidden.
        qrFormView = getLayoutInflater().inflate(R.layout.qrcode_form, null);
        mainFrame.addView(qrFormView);

        goToSiteButton = qrFormView.findViewById(R.id.tvGoToSite);
        goToSiteButton.setOnClickListener(this);

        copyButton = qrFormView.findViewById(R.id.tvCopy);
        copyButton.setOnClickListener(this);

        qrFormView.findViewById(R.id.tvFindWeb).setOnClickListener(this);

        resultLayout = qrFormView.findViewById(R.id.layoutQrResult);
        resultText = qrFormView.findViewById(R.id.tvQrResult);

        findWebButton = qrFormView.findViewById(R.id.tvFindWeb);
        findWebButton.setOnClickListener(this);

        flashButton = qrFormView.findViewById(R.id.btnFlash);
        flashButton.setOnClickListener(this);

        qrFormView.findViewById(R.id.ivClose).setOnClickListener(this);

        photoFinderView = qrFormView.findViewById(R.id.ivPhotoFinder);

        qrReaderView = qrFormView.findViewById(R.id.qrdecoderview);
        qrReaderView.setOnQRCodeReadListener(this);
        qrReaderView.setQRDecodingEnabled(true);
        // The reader refocuses every 2000 ms while it scans.
        qrReaderView.setAutofocusInterval(2000L);
        // Use the back camera
        qrReaderView.setBackCamera();

        // Scanning starts only when the result panel is hidden.
        if (resultLayout.getVisibility() == View.GONE) {
            qrReaderView.startCamera();
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 11 with a non-empty result is handled. A grant builds the form.
        if (requestCode == 11 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showQrForm();
            } else if (permissions.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    // A denial on API 23 and later shows the no-permission text and hides any form
                    // already built.
                    if (Build.VERSION.SDK_INT >= 23) {
                        noPermissionView.setVisibility(View.VISIBLE);
                        if (qrFormView != null) {
                            qrFormView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    /**
     * A read code stops the preview and shows its text with the actions; the close button hides
     * the result again and resumes scanning.
     */
    @Override
    public final void onQRCodeRead(String text, PointF[] points) {
        // The preview stops so that no further reads arrive while the result is on screen.
        qrReaderView.stopCamera();
        resultText.setText(text);
        resultLayout.setVisibility(View.VISIBLE);
        photoFinderView.setVisibility(View.GONE);
        flashButton.setVisibility(View.GONE);
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tvGoToSite) {
            AppMetrica.reportEvent("QRCodeOpenURL");
            String s = resultText.getText().toString();
            // Text that is a URL is opened through the helper, and any other text goes to the
            // search engine screen. The scanner closes either way.
            if (StringUtils.isUrl(s)) {
                IntentHelper.openMarketWithWebFallback(ActivityQRCode.this, s, true);
            } else {
                Intent intent = new Intent(this, ActivitySearchEngine.class);
                intent.putExtra("search_engine_url", s);
                startActivity(intent);
            }
            finish();
        } else if (id == R.id.tvCopy) {
            AppMetrica.reportEvent("QRCodeCopy");
            // The copy action stays on this screen and confirms with a short toast.
            ClipboardManager clipboard = (ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("qr_result", resultText.getText().toString());
            clipboard.setPrimaryClip(clip);
            ToastHelper.showToast(R.string.SearchPage_Panel_copy_to_buffer, Toast.LENGTH_SHORT, this.getApplicationContext());
        } else if (id == R.id.tvFindWeb) {
            AppMetrica.reportEvent("QRCodeOpenURL");
            // Builds a search URL for the scanned text with the engine from the intent, and also
            // passes the raw term, the engine's URL template and the current page.
            Intent intent = new Intent(ActivityQRCode.this, ActivitySearchResult.class);
            intent.putExtra("search_string",
                    StringUtils.buildSearchUrl(getApplicationContext(), searchEngine, resultText.getText().toString(), false));
            intent.putExtra("search_term", resultText.getText().toString());
            intent.putExtra("search_string_template",
                    searchEngine.getSearchUrl());
            intent.putExtra("search_current_page", currentPage);
            startActivity(intent);
            finish();
        } else if (id == R.id.ivClose) {
            // Close returns from a shown result to scanning, or leaves the screen when no result
            // is shown.
            if (resultLayout.getVisibility() == View.VISIBLE) {
                resultLayout.setVisibility(View.GONE);
                photoFinderView.setVisibility(View.VISIBLE);
                flashButton.setVisibility(View.VISIBLE);
                qrReaderView.startCamera();
            } else {
                finish();
            }
        } else if (id == R.id.btnFlash) {
            // Each tap flips the torch between on and off.
            flashOn = !flashOn;
            qrReaderView.setTorchEnabled(flashOn);
        }
    }
}
