package auth;

import android.webkit.HttpAuthHandler;
import android.webkit.WebView;

import app.network.AuthWebViewClient;

/**
 * A pending HTTP authentication request: the client and page that received it, the host and realm
 * it is for, and the handler that proceeds with or cancels it once the user answers the login
 * dialog.
 */
public final class HttpAuthCallback {
    public final AuthWebViewClient client;
    public final WebView webView;
    public final String host;
    public final String realm;
    public final HttpAuthHandler handler;

    public HttpAuthCallback(AuthWebViewClient client, WebView webView, String host, String realm, HttpAuthHandler handler) {
        this.client = client;
        this.webView = webView;
        this.host = host;
        this.realm = realm;
        this.handler = handler;
    }
}
