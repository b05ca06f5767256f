/*
 * A WebChromeClient whose mode selects the behavior. In mode 1, JavaScript alerts carry data from
 * a widget page to the WidgetFragment held in tag. The message prefix names a field: version, web
 * app, status or refresh time. The quoted text extracted from the message is stored both in the
 * fragment and in its preferences. A refresh-time message also either resets the shortcut button
 * or updates the notificator state, and then shows the widgets button. Other modes keep the
 * default alert handling, while every mode forwards load progress to the progress bar.
 */
package app.handlers;

import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import app.network.FullscreenChromeClient;
import fenromex.msearch.ui.fragments.WidgetFragment;

public final class ScriptAlertChromeClient extends WebChromeClient {
    public final int mode;
    /**
     * Must be a WidgetFragment when mode is 1; it is cast without a check.
     */
    public final Object tag;
    public final ProgressBar progressBar;

    public ScriptAlertChromeClient(Object widgetFragment, LinearProgressIndicator progressBar, int mode) {
        this.mode = mode;
        tag = widgetFragment;
        this.progressBar = progressBar;
    }

    @Override
    public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        switch (mode) {
            case 1:
                Object tag = this.tag;
                WidgetFragment wf;
                // A null message stores nothing, but still shows the widgets button and resets the
                // shortcut.
                if (message != null) {
                    // A message that matches none of the prefixes is only confirmed.
                    if (message.startsWith("function version()")) {
                        wf = (WidgetFragment) tag;
                        wf.widgetVersion = WidgetFragment.extractQuotedText(message);
                        // commit writes synchronously, and each value is committed on its own.
                        wf.prefsEditor.putString("pref_widget_version",
                                wf.widgetVersion).commit();
                        wf.prefsEditor.putLong("pref_last_time_activation_widget",
                                System.currentTimeMillis()).commit();
                    } else if (message.startsWith("function webapp()")) {
                        wf = (WidgetFragment) tag;
                        wf.widgetWebApp = WidgetFragment.extractQuotedText(message);
                        wf.prefsEditor.putString("pref_widget_web_app", wf.widgetWebApp).commit();
                    } else if (message.startsWith("function status()")) {
                        wf = (WidgetFragment) tag;
                        wf.widgetState = WidgetFragment.extractQuotedText(message);
                        wf.prefsEditor.putString("pref_widget_status", wf.widgetState).commit();
                    } else if (message.startsWith("function refreshtime()")) {
                        wf = (WidgetFragment) tag;
                        try {
                            // Text that is not a number, such as "abc", falls back to 3600.
                            wf.refreshIntervalSeconds = Integer.parseInt(WidgetFragment.extractQuotedText(message));
                        } catch (NumberFormatException e) {
                            wf.refreshIntervalSeconds = 3600;
                        }
                        wf.prefsEditor.putLong("pref_widget_refresh_time", wf.refreshIntervalSeconds).commit();

                        // The shortcut is reset in any of three cases: the stored version and web
                        // app equal the last seen values with the notificator off, no animation is
                        // pending, or the main activity is not on its home page. Otherwise the
                        // notificator state is updated. lastUrl must be non-null here.
                        if ((wf.lastUrl.equals(wf.widgetVersion) &&
                                wf.lastTag.equals(wf.widgetWebApp) &&
                                !wf.prefs.getBoolean("notificator_state", false)) ||
                                !wf.showAnimation || !wf.mainActivity.isOnHomePage) {
                            wf.mainActivity.resetShortcutButton();
                        } else {
                            WidgetFragment.updateNotificatorState(wf);
                        }
                        // Clearing the flag sends later refresh-time messages down the reset path.
                        wf.showAnimation = false;
                        wf.mainActivity.widgetsButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    wf = (WidgetFragment) tag;
                    wf.mainActivity.widgetsButton.setVisibility(View.VISIBLE);
                    wf.mainActivity.resetShortcutButton();
                }
                // confirm closes the script's alert so the page continues, and returning true
                // tells the WebView that no native dialog will be shown.
                result.confirm();
                return true;
            default:
                return super.onJsAlert(view, url, message, result);
        }
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        switch (mode) {
            case 0:
                super.onProgressChanged(view, newProgress);
                // Both branches behave the same, so progress handling does not depend on the mode.
                FullscreenChromeClient.setProgressSmooth(progressBar, newProgress);
                return;
            default:
                super.onProgressChanged(view, newProgress);
                FullscreenChromeClient.setProgressSmooth(progressBar, newProgress);
        }
    }
}
