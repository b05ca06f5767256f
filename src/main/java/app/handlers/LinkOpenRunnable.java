package app.handlers;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import fenromex.msearch.ui.fragments.BrowserWebViewClient;
import fenromex.msearch.util.helpers.IntentHelper;

/**
 * Posted by the browser's web client for a link the page itself should not load. Mode 0: a link
 * with an app scheme (mailto:, market:, whatsapp:, ...) goes to the app that takes it, with a toast
 * when there is none. Mode 1: an audio or video file plays in a player app; without one it loads
 * in the page's web view.
 */
public final class LinkOpenRunnable implements Runnable {
    public final BrowserWebViewClient client;
    public final String url;
    public final WebView webView;
    public final int mode;

    public LinkOpenRunnable(BrowserWebViewClient client, String url, WebView webView, int mode) {
        this.client = client;
        this.url = url;
        this.webView = webView;
        this.mode = mode;
    }

    @Override
    public final void run() {
        if (!client.fragment3.isAdded()) {
            return;
        }
        switch (mode) {
            case 0:
                IntentHelper.openUri(client.fragment3.getActivity(), Uri.parse(url), true);
                return;
            default:
                Intent intent = IntentHelper.createVideoIntent(url);
                if (intent.resolveActivity(client.fragment3.getActivity().getPackageManager()) != null) {
                    client.fragment3.startActivity(intent);
                } else {
                    webView.loadUrl(url);
                }
        }
    }
}
