/*
 * Cancel listener for an SSL error dialog that cancels the pending request, so cancelling the
 * dialog without pressing a button stops the load.
 */
package fenromex.msearch.ui.fragments;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

public final class SslErrorCancelListener implements DialogInterface.OnCancelListener {
    public final SslErrorHandler handler;

    public SslErrorCancelListener(SslErrorHandler sslErrorHandler) {
        this.handler = sslErrorHandler;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.handler.cancel();
    }
}
