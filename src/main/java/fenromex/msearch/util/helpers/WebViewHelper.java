/*
 * Serves one activity's WebView: it fetches extension info for smartsearch extension links and
 * applies the WebView settings used by the browser screens. loadExtensionInfo derives a server
 * address from the page being shown and queries it through Retrofit. The response goes to
 * ExtensionCallback together with this helper and the calling fragment. configureWebSettings reads
 * the text-size and location preferences from the default SharedPreferences.
 */
package fenromex.msearch.util.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import app.handlers.ExtensionCallback;

import fenromex.msearch.ui.activity.ActivitySearchEngine;
import fenromex.msearch.ui.activity.ActivitySearchResult;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class WebViewHelper {
    public final SharedPreferences prefs;
    public final FragmentActivity activity;
    public final Context appContext;
    public final WebView webView;
    public int pageType = 1;
    public long lastTime = 0;
    public boolean ready = true;

    public WebViewHelper(FragmentActivity activity, WebView webView) {
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
        this.prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        this.webView = webView;
        // pageType becomes 0 for ActivitySearchEngine; ActivitySearchResult and any other activity
        // keep 1.
        if (activity instanceof ActivitySearchEngine) {
            this.pageType = 0;
        } else if (activity instanceof ActivitySearchResult) {
            this.pageType = 1;
        }
    }

    public final void loadExtensionInfo(Fragment m, String url,
                                        String url_ext) {
        if (url.startsWith("smartsearch://Extentions")) {
            String ANDROID_AMFROMAR_FNAME = "smart_search_ext.json";
            String ANDROID_AMFROM_BASEURL_AR = "";
            try {
                String webViewUrl = webView.getUrl();
                Uri uir = Uri.parse(!TextUtils.isEmpty(webViewUrl) ? webViewUrl :
                        url_ext);
                Uri uri = Uri.parse(url);
                if (uri.getQueryParameterNames().contains("filename")) {
                    String st = uri.getQueryParameter("filename");
                    if (!TextUtils.isEmpty(st))
                        ANDROID_AMFROMAR_FNAME = st;
                }
                // Path, query and fragment are dropped. A null scheme turns into the text null and
                // fails the http check below, and so does any exception above, which leaves the
                // base empty.
                ANDROID_AMFROM_BASEURL_AR = uir.getScheme() + "://" + uir.getAuthority();
            } catch (Exception ex) {

            }
            // A page without an http(s) address (none, file://, about:) gives no base URL that
            // Retrofit accepts; its baseUrl would throw.
            if (!ANDROID_AMFROM_BASEURL_AR.startsWith("http://") && !ANDROID_AMFROM_BASEURL_AR.startsWith("https://")) {
                return;
            }
            if (!TextUtils.isEmpty(ANDROID_AMFROM_BASEURL_AR)) {
                Retrofit.Builder mBuilder = new Retrofit.Builder()
                        .baseUrl(ANDROID_AMFROM_BASEURL_AR)
                        .addConverterFactory(GsonConverterFactory.create());
                Retrofit mRetrofit = mBuilder.build();
                ExtensionRetrofit.ExtensionRestApi service =
                        mRetrofit.create(ExtensionRetrofit.ExtensionRestApi.class);
                // A new Retrofit client is built on every call; the request runs asynchronously
                // and its result reaches ExtensionCallback with 1, this helper and fragment m.
                service.getExtInfo(ANDROID_AMFROMAR_FNAME).enqueue(new ExtensionCallback(1, this, m));
            }
        }
    }

    /**
     * Applies the fixed browser settings first, then the user's text-size offset (full version
     * only), then the geolocation preference.
     */
    public final void configureWebSettings(WebSettings webSettings, boolean isFullVersion) {
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setMinimumFontSize(1);
        webSettings.setMinimumLogicalFontSize(1);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        if (isFullVersion) {
            SharedPreferences prefs = this.prefs;
            int fontSize = prefs.getInt("pref_browser_font_size", 0);
            // One-time migration: a non-zero old pref_browser_font_size is stored under the new
            // key plus 30, so 10 becomes 40; once the new key is non-zero it is not rewritten
            // here.
            if (prefs.getInt("pref_browser_font_size_new", 0) == 0 && fontSize != 0) {
                prefs.edit().putInt("pref_browser_font_size_new", fontSize + 30).commit();
            }
            int fontSizeReal = webSettings.getTextZoom();
            // The offset is added to the current zoom, so calling this twice on the same
            // WebSettings applies it twice. From 100 with a stored 40 the zoom becomes 110; with
            // no stored value the default 35 gives 105.
            webSettings.setTextZoom(fontSizeReal + prefs.getInt("pref_browser_font_size_new", 35) - 30);
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        // Geolocation stays off unless pref_nav_allow has been set to true.
        boolean allowLoc = prefs.getBoolean("pref_nav_allow", false);
        if (allowLoc) {
            webSettings.setGeolocationEnabled(true);
        } else {
            webSettings.setGeolocationEnabled(false);
        }
    }
}
