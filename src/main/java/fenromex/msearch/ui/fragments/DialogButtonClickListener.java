/*
 * Handles two kinds of button click, chosen by kind. Kind 0 is the OK button of the HTTP
 * authorization dialog. It checks that login and password are non-empty and saves them for the
 * host and realm. Then it lets the waiting request proceed and dismisses the dialog passed as
 * payload. Any other kind opens a visual history item through its adapter's fragment.
 */
package fenromex.msearch.ui.fragments;

import android.app.AlertDialog;
import android.os.Build;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;

import auth.HttpAuthCallback;
import app.handlers.VisualHistoryAdapter;
import app.network.AuthWebViewClient;
import fenromex.msearch.R;
import fenromex.msearch.data.item.VisualHistoryItem;
import fenromex.msearch.ui.activity.VisualHistoryActivity;
import fenromex.msearch.util.helpers.ToastHelper;

public final class DialogButtonClickListener implements View.OnClickListener
{

    public DialogButtonClickListener(int kind, Object owner, Object payload)
    {
        // kind picks the branch. owner and payload are cast to the types that branch expects, so a
        // mismatch throws ClassCastException.
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final void onClick(View view)
    {
        int kind = this.kind;
        Object payload = this.payload;
        Object owner = this.owner;
        switch (kind) {
            case 0:
                HttpAuthDialogFragment dialog = (HttpAuthDialogFragment) owner;
                String login = dialog.loginField.getText().toString();
                // Only an exactly empty string is rejected, so a login of spaces passes. The toast
                // puts the missing field's name into the error text.
                if (login.equals(""))
                {
                    ToastHelper.showToast(dialog.appContext,
                            dialog.getString(R.string.DlgAuthorization_errorToast, dialog.getString(R.string.DlgAuthorization_login)), 1);
                } else {
                    String password = dialog.passwordField.getText().toString();
                    if (password.equals(""))
                    {
                        ToastHelper.showToast(dialog.appContext,
                                dialog.getString(R.string.DlgAuthorization_errorToast,
                                        dialog.getString(R.string.DlgAuthorization_password)), 1);
                    } else {
                        // The handler, client, host and realm come from the fragment's
                        // authHandler, which must be set before OK is pressed.
                        HttpAuthCallback authCallback = dialog.authHandler;
                        WebView webView = (WebView) authCallback.webView;
                        if (webView != null) {
                            // Store the credentials, then continue the pending request with them
                            if (Build.VERSION.SDK_INT >= 26) {
                                // From API 26 the credentials go into the app-wide
                                // WebViewDatabase; older versions store them through the WebView
                                // itself.
                                WebViewDatabase.getInstance(
                                        ((AuthWebViewClient) authCallback.client).activity.getApplicationContext())
                                        .setHttpAuthUsernamePassword(
                                                (String) authCallback.host, (String) authCallback.realm, login, password
                                        );
                            } else {
                                webView.setHttpAuthUsernamePassword(
                                        (String) authCallback.host, (String) authCallback.realm, login, password
                                );
                            }

                            ((HttpAuthHandler) authCallback.handler).proceed(login, password);
                        }
                        // Dismissal happens even when no WebView is attached, and in that case
                        // this code neither continues nor cancels the request.
                        AlertDialog dialog2 = (AlertDialog) payload;
                        dialog2.dismiss();
                    }
                }
                break;
            default:
                // A plain click passes false as the third argument to openItem, while the
                // long-click path passes true.
                VisualHistoryActivity historyActivity = ((VisualHistoryFragment) ((VisualHistoryAdapter) owner).owner).historyActivity;
                // With no history activity attached, the click does nothing.
                if (historyActivity != null) {
                    VisualHistoryItem item = (VisualHistoryItem) payload;
                    VisualHistoryFragment2.openItem(historyActivity, item, false);
                }

        }
    }

    public final int kind;
    public final Object owner;
    public final Object payload;
}
