/*
 * Handles two banner clicks of a BrowserPageFragment, chosen by kind. Kind 0 closes the scroll
 * banner: it reports the close with source "button", records the show time and hides the banner.
 * Any other kind hides the container, then either restores the search image views or reloads the
 * page.
 */
package fenromex.msearch.ui.fragments;

import android.view.View;

import java.util.Collections;

import io.appmetrica.analytics.AppMetrica;

import fenromex.msearch.util.helpers.AppParamsManager;

public final class SmartBannerClickListener implements View.OnClickListener
{

    public SmartBannerClickListener(BrowserPageFragment browserPageFragment, int kind)
    {
        this.kind = kind;
        this.owner = browserPageFragment;
    }

    @Override
    public final void onClick(View view)
    {
        int kind = this.kind;
        BrowserPageFragment browserPageFragment = this.owner;
        switch (kind) {
            case 0:
                AppMetrica.reportEvent("SmartBannerClose", Collections.singletonMap("from", (Object) "button"));
                AppParamsManager appParamsManager = browserPageFragment.adsConfig;
                appParamsManager.updateScrollBannerShowTime();
                BrowserPageFragment scrollBannerWebView = browserPageFragment;
                // Clearing shouldLoad stops PageScrollListener's show path from bringing the
                // banner back on later scrolls.
                scrollBannerWebView.shouldLoad = false;
                scrollBannerWebView.hideScrollBanner(BannerState.Choose);
                break;
            default:
                BrowserPageFragment browserPageFragment1 = browserPageFragment;
                browserPageFragment1.container.setVisibility(View.GONE);
                // When the search text is synced, the search image, search views and WebView are
                // shown again; otherwise the page is reloaded with false.
                if (browserPageFragment1.isSearchTextSynced()) {
                    browserPageFragment1.loadSearchImage(browserPageFragment1.searchImageUri);
                    browserPageFragment1.showSearchViews();
                    browserPageFragment1.webView.setVisibility(View.VISIBLE);
                } else {
                    browserPageFragment1.reloadPage(false);
                }

        }
    }

    public final int kind;
    public final BrowserPageFragment owner;
}
