package script;

import android.webkit.WebView;

/**
 * Runs JavaScript in a page. The result is not needed by any caller, so no callback is passed.
 */
public final class WebScripts {
    public static void evaluate(WebView webView, String script) {
        webView.evaluateJavascript(script, null);
    }
}
