package theme;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import fenromex.msearch.R;
import fenromex.msearch.util.helpers.AppSettings;

/**
 * Night or day look of a WebView: the background of the view and of its error container, and,
 * when darkenPage is set, the page itself darkened by the WebView in night mode.
 */
public final class WebViewTheme {

    public static void apply(WebView webView, View container, boolean darkenPage) {
        if (webView == null) {
            return;
        }
        Context context = webView.getContext();
        boolean night = AppSettings.getInstance(context).isNightModeActive(context);
        int background = ContextCompat.getColor(context, night ? R.color.BlackWebViewBack : android.R.color.white);
        webView.setBackgroundColor(background);
        if (container != null) {
            container.setBackgroundColor(background);
        }
        if (darkenPage && WebViewFeature.isFeatureSupported(WebViewFeature.ALGORITHMIC_DARKENING)) {
            try {
                WebSettingsCompat.setAlgorithmicDarkeningAllowed(webView.getSettings(), night);
            } catch (UnsupportedOperationException e) {
                // a WebView that lists the feature but lacks it (an old WebView APK): the page stays as it is
            }
        }
    }
}
