/*
 * On API 21 and above, enables whole-document drawing for WebViews when the loaded app info asks
 * for it. Any failure while reading settings is printed and ignored.
 */
package app.network;

import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import fenromex.msearch.util.helpers.AppParamsManager;

public final class WebViewInitializer {
    public static WebViewInitializer instance;

    public WebViewInitializer(Context applicationContext) {
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                AppParamsManager appSettings = AppParamsManager.getInstance(applicationContext);
                if ((appSettings.appInfo != null && appSettings.appInfo.isFastWebDraw())) {
                    // This static call affects the WebViews the process creates afterwards, so
                    // init must run before the first one is made.
                    WebView.enableSlowWholeDocumentDraw();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks once without the lock and again inside it, so concurrent callers create at most one
     * instance.
     */
    public static void init(Context context) {
        if (instance == null) {
            synchronized (WebViewInitializer.class) {
                if (instance == null) {
                    instance = new WebViewInitializer(context);
                }
            }
        }
    }
}
