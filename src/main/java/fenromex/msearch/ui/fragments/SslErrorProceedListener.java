/*
 * Click listener for an SSL error dialog that answers the pending SslErrorHandler according to the
 * mode chosen at construction.
 */
package fenromex.msearch.ui.fragments;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

public final class SslErrorProceedListener implements DialogInterface.OnClickListener {
    // 0 proceeds past the SSL error, any other value cancels the request
    public final int mode;
    public final SslErrorHandler handler;

    public SslErrorProceedListener(SslErrorHandler sslErrorHandler, int i) {
        this.mode = i;
        this.handler = sslErrorHandler;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The clicked button index is ignored; the mode alone decides, so any value but 0 cancels
        // the request.
        switch (this.mode) {
            case 0:
                this.handler.proceed();
                return;
            default:
                this.handler.cancel();
                return;
        }
    }
}
