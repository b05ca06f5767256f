/*
 * Web client for the popup WebDialogFragment that switches the progress bar, error layout and web
 * view on and off as a page loads. It also sends smartsearch links and outside https links to the
 * app instead of loading them in the page. The fragment's isLoaded flag records a load error so
 * that onPageFinished keeps the web view hidden.
 */
package fenromex.msearch.ui.fragments;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fenromex.msearch.ui.activity.ActivityAnalitics;
import fenromex.msearch.util.helpers.StringUtils;

public final class PopupWebClient extends WebViewClient {
    public final WebDialogFragment fragment;

    public PopupWebClient(WebDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (!fragment.isLoaded) {
            view.setVisibility(View.VISIBLE);
        }
        // isLoaded is cleared after each finish on SDK versions above KITKAT, but on older ones
        // only when stateValue is 2.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT || fragment.stateValue == 2) {
            fragment.isLoaded = false;
        }

        fragment.progressBar.setVisibility(View.GONE);
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        fragment.progressBar.setVisibility(View.VISIBLE);
        fragment.stateValue = 0;
        fragment.isLoaded = false;
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String
            failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        fragment.errorLayout.setVisibility(View.VISIBLE);
        view.setVisibility(View.GONE);
        // Setting isLoaded stops the next onPageFinished from showing the web view over the error
        // layout.
        fragment.isLoaded = true;

        ActivityAnalitics.reportLoadingError(errorCode, fragment.context, "popup_web", description);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        // Every smartsearch URL is consumed and returns true, including hosts that match no
        // branch.
        if ("smartsearch".equals(uri.getScheme())) {
            String host = uri.getHost();
            if (url.startsWith("smartsearch://CloseWindow")) {
                // 关闭
                WebDialogFragment.handleSmartButton(fragment.getActivity(), fragment.smartButton, url);
                fragment.getDialog().cancel();
            } else if (url.startsWith("smartsearch://Coins")) {
                // 领取币
                WidgetFragment.processCoinsAward(fragment.getContext(), Uri.parse(url), false);
            } else if ("TextToSpeech".equals(host)) {
                // 语音朗读
                if (fragment.suggestActivity != null) {
                    fragment.suggestActivity.handleSpeakUri(uri);
                }
            } else if ("OpenUrlInBrowser".equals(host) && fragment.smartButton == null) {
                // 打开链接
                String openUrl = uri.getQueryParameter("url");
                // Opening a link needs no smart button and a non-empty url query parameter, and it
                // opens the link menu with source chatAI.
                if (!StringUtils.isEmpty(openUrl)) {
                    LinkMenuFragment.showLinkMenuFrom(openUrl, true, fragment.getActivity(), "chatAI");
                }
            }
            return true;
        }
        if ("https".equals(uri.getScheme())) {
            String host = uri.getHost();
            // Only https is checked here: without a smart button, a host other than the chat host
            // opens the link menu and closes the dialog. Plain http and the chat host fall through
            // to the base behavior.
            if (fragment.smartButton == null && !"chat-ai.example".equals(host)) {
                // 非chat-ai域名激活链接菜单
                LinkMenuFragment.showLinkMenuFrom(url, true, fragment.getActivity(), "chatAI");
                fragment.getDialog().dismiss();
                return true;
            }
        }
        return super.shouldOverrideUrlLoading(view, url);
    }
}
