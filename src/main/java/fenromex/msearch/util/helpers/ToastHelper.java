package fenromex.msearch.util.helpers;

import android.animation.ValueAnimator;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import fenromex.msearch.ui.view.FrameLayoutSize;
import settings.PreferencesHelper;

/**
 * Toasts (one at a time: a new one replaces the one still showing, and screens cancel it when they
 * stop), alerts, and small app-wide helpers: network state, sizes, WebView release, the query history
 * list, a height animation.
 */
public final class ToastHelper {

    /** The toast on screen, so the next one or a stopping screen can cancel it. */
    public static Toast currentToast;

    public static void show(Context context, String text, int duration) {
        cancel(context);
        currentToast = Toast.makeText(context.getApplicationContext(), text, duration);
        currentToast.show();
    }

    public static void show(int resId, int duration, Context context) {
        show(context, context.getString(resId), duration);
    }

    public static void showToast(Context context, String text, int duration) {
        show(context, text, duration);
    }

    public static void showToast(int resId, int duration, Context context) {
        show(resId, duration, context);
    }

    public static void showToastRes(int resId, int duration, Context context) {
        show(resId, duration, context);
    }

    public static void showRes(int resId, int duration, Context context) {
        show(resId, duration, context);
    }

    public static void showResource(int resId, int duration, Context context) {
        show(resId, duration, context);
    }

    public static void showText(Context context, String text, int duration) {
        show(context, text, duration);
    }

    public static void showTextToast(Context context, String text, int duration) {
        show(context, text, duration);
    }

    public static void showToastText(Context context, String text, int duration) {
        show(context, text, duration);
    }

    public static void showMessage(Context context, String text, int duration) {
        show(context, text, duration);
    }

    /** A message the user confirms with OK; context must be an activity. */
    public static void showAlert(Context context, String message) {
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    public static void cancel(Context context) {
        if (currentToast != null) {
            currentToast.cancel();
            currentToast = null;
        }
    }

    public static void onStopped(Context context) {
        cancel(context);
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isConnected(Context context) {
        return isOnline(context);
    }

    /** Bytes as megabytes with two decimals, e.g. 1572864 gives "1.50". */
    public static String formatSize(long bytes) {
        return String.format(Locale.getDefault(), "%.2f", bytes / (1024f * 1024f));
    }

    /**
     * Path of a document of the external-storage provider, e.g. "primary:Download/x" gives
     * "/storage/emulated/0/Download/x"; other volumes are under /storage/&lt;volume id&gt;.
     */
    public static String getFilePath(Context context, Uri documentUri) {
        String[] parts = DocumentsContract.getDocumentId(documentUri).split(":", 2);
        String path = parts.length > 1 ? parts[1] : "";
        File root = "primary".equalsIgnoreCase(parts[0])
                ? Environment.getExternalStorageDirectory() : new File("/storage/" + parts[0]);
        return path.isEmpty() ? root.getPath() : new File(root, path).getPath();
    }

    /** The query history, newest first (prefs pref_history). */
    public static List<String> getHistory(Context context) {
        return new ArrayList<>((List<String>) SearchHistory.getInstance(context).items);
    }

    /** The sites the browser went to, newest first (PreferencesHelper.saveUrl). */
    public static ArrayList<String> getRecentHistory(Context context) {
        return new ArrayList<>(PreferencesHelper.getInstance(context).getUrls());
    }

    /** Stops and frees a WebView; null is ignored. The caller detaches it if it needs to. */
    public static void destroyWebView(Context context, WebView webView) {
        if (webView == null) {
            return;
        }
        webView.stopLoading();
        webView.setWebChromeClient(null);
        webView.removeAllViews();
        webView.destroy();
    }

    /** Detaches the WebView from its parent, then frees it. */
    public static void releaseWebView(Context context, WebView webView) {
        if (webView != null && webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        destroyWebView(context, webView);
    }

    /** Animates the view's layout height from one value to another in durationMs. */
    public static void animateHeight(FrameLayoutSize view, int from, int to, int durationMs) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.addUpdateListener(new HeightUpdateListener(view));
        animator.setDuration(durationMs);
        animator.start();
    }
}
