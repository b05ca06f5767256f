/*
 * Answers a WebView's HTTP authentication challenge by looking up stored credentials for the host
 * and realm and proceeding with them when both parts are found. Otherwise it shows a dialog
 * fragment and gives it a callback carrying this client, the WebView, host, realm and auth
 * handler, so the dialog's answer can complete the request. The activity supplies both the context
 * for the credential store and the fragment manager.
 */
package app.network;

import android.os.Build;
import android.os.Bundle;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewDatabase;

import androidx.fragment.app.FragmentActivity;

import auth.HttpAuthCallback;

import fenromex.msearch.ui.fragments.HttpAuthDialogFragment;

/**
 * Answers HTTP auth requests with saved credentials,
 * or asks the user for them in a dialog.
 */
public abstract class AuthWebViewClient extends WebViewClient {
    public final FragmentActivity activity;

    public AuthWebViewClient(FragmentActivity activity){
        this.activity = activity;
    }

    @Override
    public final void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm){
        String authUsername = null;
        String authPassword = null;
        if (handler.useHttpAuthUsernamePassword() && view != null) {
            String[] credentials = null;
            if (Build.VERSION.SDK_INT >= 26){
                WebViewDatabase webViewDatabase = WebViewDatabase.getInstance(activity.getApplicationContext());
                credentials = webViewDatabase.getHttpAuthUsernamePassword(host, realm);
            } else {
                credentials = view.getHttpAuthUsernamePassword(host, realm);
            }
            if (credentials != null && credentials.length == 2) {
                authUsername = credentials[0];
                authPassword = credentials[1];
            }
        }
        if (authUsername != null && authPassword != null) {
            handler.proceed(authUsername, authPassword);
        } else {
            HttpAuthDialogFragment dialogFragment = new HttpAuthDialogFragment();
            Bundle args = new Bundle();
            // The dialog gets the realm and host as arguments under these keys.
            args.putString("arg_authorization_realm", realm);
            args.putString("arg_authorization_host", host);
            dialogFragment.setArguments(args);
            // Once the activity state is saved the dialog cannot be shown, so the request is
            // cancelled rather than left waiting for an answer that never comes.
            if (activity.getSupportFragmentManager().isStateSaved()) {
                handler.cancel();
                return;
            }
            try {
                dialogFragment.show(activity.getSupportFragmentManager(), "dialogFragmentAuthorization");
            } catch (IllegalStateException ex) {}
            // This runs after show() whether or not show threw, since the IllegalStateException is
            // ignored.
            dialogFragment.authHandler = new HttpAuthCallback(this, view, host, realm, handler);
        }
    }

}
