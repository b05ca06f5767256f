/*
 * Starts a background task on construction, passing it this object, the context, the page bitmap
 * and the code 7. The WebView is held only through a weak reference, so this object does not keep
 * it alive. The VisualHistory instance and the history item stay reachable through the public
 * fields.
 */
package app.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;

import app.dispatch.BackgroundTask;

import java.lang.ref.WeakReference;

import fenromex.msearch.data.item.VisualHistoryItem;
import fenromex.msearch.util.helpers.VisualHistory;

/**
 * Holds the WebView weakly and hands the page bitmap to a background task.
 */
public final class ThumbnailCapture extends ThreadRunner {

    public final WeakReference webViewRef;
    public final VisualHistory helper;
    public final VisualHistoryItem historyItem;

    public ThumbnailCapture(Context context, WebView view,
                            VisualHistoryItem historyItem, Bitmap bitmap) {
        this.webViewRef = new WeakReference(view);
        this.helper = VisualHistory.getInstance(context);
        this.historyItem = historyItem;
        // This call comes last in the constructor, after every field is assigned.
        startThread(new BackgroundTask(this, context, bitmap, 7));
    }

}
