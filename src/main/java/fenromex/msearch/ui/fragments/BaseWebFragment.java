/*
 * Base fragment that restyles its WebViews when the theme changes. onCreate registers it on the
 * default EventBus and onDestroy unregisters it. Any ThemeChangedEvent posted between those calls
 * reaches onEvent, which reapplies WebViewTheme to the main web view and, for a
 * BrowserPageFragment, to its non-null ad and banner web views.
 */
package fenromex.msearch.ui.fragments;

import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import events.ThemeChangedEvent;
import fenromex.msearch.data.item.rest.AppInfo;
import fenromex.msearch.util.helpers.AppParamsManager;
import theme.WebViewTheme;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseWebFragment extends Fragment {
    public WebView webView;
    
    public ViewGroup container;
    
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        EventBus eventBus = EventBus.getDefault();
        // EventBus throws when the same subscriber registers twice, so the fragment registers only
        // when the bus does not already hold it.
        boolean z = true;
        synchronized (eventBus) {
            if (eventBus.isRegistered(this)) {
                z = false;
            }
        }
        if (z) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this the bus keeps a reference to the destroyed fragment and keeps calling
        // onEvent on it.
        EventBus.getDefault().unregister(this);
    }

    final void applyWebViewTheme() {
        // The main web view gets its container and a third argument that is false for a
        // WidgetFragment and true otherwise; the extra web views below get a null container and
        // true.
        WebViewTheme.apply(webView, container, !(this instanceof WidgetFragment));
        if (this instanceof BrowserPageFragment) {
            BrowserPageFragment pageFragment = (BrowserPageFragment) this;
            if (pageFragment.adsWebView != null) {
                WebViewTheme.apply(pageFragment.adsWebView, null, true);
            }
            if (pageFragment.bannerWebView != null) {
                WebViewTheme.apply(pageFragment.bannerWebView, null, true);
            }
            if (pageFragment.scrollBannerWebView != null) {
                AppInfo appInfo = pageFragment.adsConfig.appInfo;
                // If appInfo is null, z is false and the scroll banner is themed; it is skipped
                // only when both appInfo and its scrollBanner are set and forceWhite equals 1.
                boolean z = appInfo != null && appInfo.scrollBanner != null;
                // a scroll banner forced to white keeps its own look
                if (((z && AppParamsManager.instance.getScrollBanner().forceWhite == 1) ? (char) 1 : 0) == 0) {
                    WebViewTheme.apply(pageFragment.scrollBannerWebView, null, true);
                }
            }
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ThemeChangedEvent themeChangedEvent) {
        applyWebViewTheme();
    }
}
