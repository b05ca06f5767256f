package webutils;

import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import script.WebScripts;

/**
 * WebView-level setup shared by the browser tabs and the results page (their WebSettings are set
 * by WebViewHelper), script injection, forced zoom and the render mode.
 */
public final class WebViewUtils {

    /**
     * Rewrites the page's viewport meta tag so that the page can be zoomed even when it forbids
     * it (user-scalable=no or a maximum-scale of 1).
     */
    static final String FORCE_ZOOM_JS = "(function(){var m=document.querySelector('meta[name=viewport]');"
            + "if(!m){m=document.createElement('meta');m.name='viewport';(document.head||document.documentElement).appendChild(m);}"
            + "m.content='width=device-width, initial-scale=1, minimum-scale=0.25, maximum-scale=10, user-scalable=yes';})();";

    /** Runs the script in the page; its result is not needed. */
    public static void evaluateJavascript(WebView webView, String script) {
        WebScripts.evaluate(webView, script);
    }

    /**
     * Focus for the keyboard and the link hit tests, overlay scroll bars, and cookies, third-party
     * ones too, which sign-in and embedded players need.
     */
    public static void configure(WebView webView) {
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(webView, true);
    }

    /** The results page sets up its WebView the same way as a browser tab. */
    public static void setupWebView(WebView webView) {
        configure(webView);
    }

    /**
     * Mode 1 (prefs force_enable_zoom) lets every page zoom, also one whose viewport forbids it;
     * mode 0 leaves the page its own viewport, which comes back with its next load.
     */
    public static void setZoomMode(WebView webView, int mode) {
        if (webView == null) {
            return;
        }
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        if (mode == 1) {
            evaluateJavascript(webView, FORCE_ZOOM_JS);
        }
    }

    /** Mode 1 draws the page on a hardware layer, mode 0 lets the view pick its default drawing. */
    public static void setRenderMode(WebView webView, int mode) {
        if (webView != null) {
            webView.setLayerType(mode == 1 ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_NONE, null);
        }
    }
}
