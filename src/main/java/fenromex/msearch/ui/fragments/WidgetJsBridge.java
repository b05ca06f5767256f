/*
 * Exposes setters to the widget page's JavaScript, so the page can report its refresh time,
 * version, status and web app to WidgetFragment. WebView calls @JavascriptInterface methods on a
 * background thread, not the main thread. So getRefreshtime posts a WidgetCallbackTask of kind 0
 * to the web view, which runs it on the main thread. The other setters write the fragment fields
 * and commit them to preferences right away, on the calling thread.
 */
package fenromex.msearch.ui.fragments;

import android.webkit.JavascriptInterface;

public final class WidgetJsBridge {
    final WidgetFragment widgetFragment;

    public WidgetJsBridge(WidgetFragment widgetFragment, int i) {
        this(widgetFragment);
    }

    private WidgetJsBridge(WidgetFragment widgetFragment) {
        this.widgetFragment = widgetFragment;
    }

    @JavascriptInterface
    public void getRefreshtime(String refresh_time) {
        // The value passes through unparsed; WidgetCallbackTask parses it on the main thread and
        // uses 3600 when parsing fails.
        this.widgetFragment.webView.post(new WidgetCallbackTask(0, this, refresh_time));
    }

    @JavascriptInterface
    public void getVersion(String widgetVersion) {
        this.widgetFragment.widgetVersion = widgetVersion;
        this.widgetFragment.prefsEditor.putString("pref_widget_version", widgetVersion).commit();
        // Each version report also records the current time as the last widget activation.
        this.widgetFragment.prefsEditor.putLong("pref_last_time_activation_widget", System.currentTimeMillis()).commit();
    }

    @JavascriptInterface
    public void getStatus(String widgetState) {
        this.widgetFragment.widgetState = widgetState;
        this.widgetFragment.prefsEditor.putString("pref_widget_status", widgetState).commit();
    }

    @JavascriptInterface
    public void getWebApp(String widgetWebApp) {
        this.widgetFragment.widgetWebApp = widgetWebApp;
        this.widgetFragment.prefsEditor.putString("pref_widget_web_app", widgetWebApp).commit();
    }
}
