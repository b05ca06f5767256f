/*
 * Sends each resource request from the WebView to a WebViewRequestFilter, and the filter's result
 * becomes the response. It also inherits the HTTP auth handling of AuthWebViewClient.
 */
package app.network;

import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import fenromex.msearch.ui.fragments.WebViewRequestFilter;

/**
 * Lets the fragment decide the response for every resource the WebView requests.
 */
public abstract class UrlInterceptingClient extends AuthWebViewClient {

    public final WebViewRequestFilter fragment;

    public UrlInterceptingClient(FragmentActivity activity,
                                 WebViewRequestFilter fragment) {
        super(activity);
        this.fragment = fragment;
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(
            WebView view, WebResourceRequest request) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Only the URL string reaches the filter, so method, headers and other request details
            // play no part in the decision.
            String urlString = request.getUrl().toString();
            return fragment.interceptRequest(urlString);
        } else {
            return super.shouldInterceptRequest(view, request);
        }
    }

    /**
     * Legacy API (< 21).
     */
    @Override
    public final WebResourceResponse shouldInterceptRequest(
            WebView view, String urlString) {
        // If the filter returns null, the WebView loads the resource as usual.
        return fragment.interceptRequest(urlString);
    }
}
