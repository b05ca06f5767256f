package fenromex.msearch.ui.fragments;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.appmetrica.analytics.AppMetrica;
import io.appmetrica.analytics.profile.Attribute;
import io.appmetrica.analytics.profile.UserProfile;

import java.util.Collections;
import java.util.HashMap;

public final class BannerWebClient extends WebViewClient {
    public final int mode;
    public final BrowserPageFragment fragment;

    public BannerWebClient(BrowserPageFragment page, int type) {
        mode = type;
        fragment = page;
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap facIcon) {
        // Each mode resumes its own web view when webviewMode is on, then clears both its error
        // flag and the success flag that onPageFinished may set.
        switch (mode) {
            case 0: {
                super.onPageStarted(view, url, facIcon);
                fragment.scrollBannerSkipped = false;
                fragment.historyRecorded = false;
                if (fragment.webviewMode) {
                    fragment.adsWebView.onResume();
                }
                break;
            }
            case 1: {
                super.onPageStarted(view, url, facIcon);
                if (fragment.webviewMode) {
                    fragment.bannerWebView.onResume();
                }
                fragment.pageLoading = false;
                fragment.pendingClearCache = false;
                break;
            }
            default: {
                super.onPageStarted(view, url, facIcon);
                if (fragment.webviewMode) {
                    fragment.scrollBannerWebView.onResume();
                }
                fragment.finishOnBack = false;
                fragment.scrollBannerLoading = false;
                break;
            }
        }
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        switch (mode) {
            case 0: {
                super.onReceivedError(view, errorCode, description, failingUrl);
                fragment.scrollBannerSkipped = true;
                // A preroll error marks the load as skipped, and showPreRollAds(false) is called
                // only while the ads are visible and for any error code other than -6.
                if (fragment.isAdsVisible() && errorCode != -6) {
                    fragment.showPreRollAds(false);
                }
                break;
            }
            case 1: {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Setting pageLoading marks the bottom load as failed, so onPageFinished will
                // neither set pendingClearCache nor pause the view.
                fragment.pageLoading = true;
                fragment.hideBottomBanner(BannerState.None);
                break;
            }
            default: {
                super.onReceivedError(view, errorCode, description, failingUrl);
                fragment.finishOnBack = true;
                fragment.hideScrollBanner(BannerState.None);
                break;
            }
        }
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        switch (mode) {
            case 0: {
                super.onPageFinished(view, url);
                // After an error, scrollBannerSkipped stays true until the next start, so this
                // finish leaves historyRecorded false and the view running.
                if (!fragment.scrollBannerSkipped) {
                    fragment.historyRecorded = true;
                    if (fragment.webviewMode) {
                        fragment.adsWebView.onPause();
                    }
                }
                break;
            }
            case 1: {
                super.onPageFinished(view, url);
                if (!fragment.pageLoading) {
                    fragment.pendingClearCache = true;
                    if (fragment.webviewMode) {
                        fragment.bannerWebView.onPause();
                    }
                }
                break;
            }
            default: {
                super.onPageFinished(view, url);
                if (!fragment.finishOnBack) {
                    if (fragment.webviewMode) {
                        fragment.scrollBannerWebView.onPause();
                    }
                    fragment.scrollBannerLoading = true;
                }
                break;
            }
        }
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        switch (mode) {
            case 0: {
                super.onReceivedSslError(view, handler, error);
                // The base handler still runs, and in mode 0 the SSL error also counts as a skip,
                // so the later finish does not mark success.
                fragment.scrollBannerSkipped = true;
                break;
            }
            default: {
                super.onReceivedSslError(view, handler, error);
                break;
            }
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean handled = true;
        // In every mode the close and empty URLs both close or hide the banner, and the empty URL
        // also sets that placement's empty-called flag.
        if (url.equals("banner://close") || url.equals("banner://emptybanner")) {
            switch (mode) {
                case 0: {
                    AppMetrica.reportEvent("PrerollAdsClose");
                    fragment.showPreRollAds(true);
                    if (url.equals("banner://emptybanner")) {
                        fragment.preRollEmptyCalled = true;
                        break;
                    }
                    break;
                }
                case 1: {
                    fragment.adsConfig.onBottomBannerClosed();
                    fragment.hideBottomBanner(BannerState.Alpha);
                    if (url.equals("banner://emptybanner")) {
                        fragment.bannerEmptyCalled = true;
                        break;
                    }
                    break;
                }
                // For the scroll banner both URLs notify adsConfig and clear shouldLoad, but only
                // the close URL reports SmartBannerClose with from set to scheme.
                default: {
                    fragment.hideScrollBanner(BannerState.Alpha);
                    if (url.equals("banner://emptybanner")) {
                        fragment.scrollBannerEmptyCalled = true;
                        fragment.adsConfig.onScrollBannerClosed();
                        fragment.shouldLoad = false;
                        break;
                    } else {
                        AppMetrica.reportEvent("SmartBannerClose", Collections.singletonMap("from", (Object) "scheme"));
                        fragment.adsConfig.onScrollBannerClosed();
                        fragment.shouldLoad = false;
                        break;
                    }
                }
            }
            return handled;
        }
        // Each client mode serves its own banner placement
        AdPlacement placement = mode == 0 ? AdPlacement.Preroll : mode == 1 ? AdPlacement.Bottom : AdPlacement.Scroll;
        // Smart search URLs go to the fragment first, and when it handles one nothing below runs
        // and true is returned.
        if (!BrowserPageFragment.handleSmartSearchUrl(fragment, placement, url)) {
            if (url.startsWith("banner://")) {
                return super.shouldOverrideUrlLoading(view, url);
            }
            // Any other link counts as an ad click: the banner is closed or hidden, the URL goes
            // to loadUrlOrIntent, and the AdClickedUser profile counter grows by one.
            switch (mode) {
                case 0: {
                    AppMetrica.reportEvent("PrerollAdsClick");
                    AppMetrica.reportUserProfile(UserProfile.newBuilder()
                            .apply(Attribute.customCounter("AdClickedUser").withDelta(1)).build());
                    fragment.showPreRollAds(true);
                    fragment.loadUrlOrIntent(url);
                    break;
                }
                case 1: {
                    fragment.adsConfig.onBottomBannerClosed();
                    fragment.hideBottomBanner(BannerState.Alpha);
                    fragment.loadUrlOrIntent(url);
                    // Both params invert their booleans: with bottomBannerShown true and
                    // bottomBannerTrigger false, position is "0" and trigger is "1".
                    String position = fragment.bottomBannerShown ? "0" : "1";
                    String trigger = !fragment.bottomBannerTrigger ? "1" : "0";
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("position", position);
                    params.put("trigger", trigger);
                    AppMetrica.reportEvent("ScrollBannerClick", params);
                    AppMetrica.reportUserProfile(UserProfile.newBuilder()
                            .apply(Attribute.customCounter("AdClickedUser").withDelta(1)).build());
                    break;
                }
                default: {
                    fragment.hideScrollBanner(BannerState.Alpha);
                    fragment.loadUrlOrIntent(url);
                    AppMetrica.reportEvent("SmartBannerClick");
                    AppMetrica.reportUserProfile(UserProfile.newBuilder()
                            .apply(Attribute.customCounter("AdClickedUser").withDelta(1)).build());
                    // A scroll click also tells adsConfig the banner closed and clears shouldLoad,
                    // as the close URL does.
                    fragment.adsConfig.onScrollBannerClosed();
                    fragment.shouldLoad = false;
                    break;
                }
            }
        }
        return handled;
    }
}
