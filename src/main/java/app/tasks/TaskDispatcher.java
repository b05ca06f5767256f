/*
 * Runs one of three jobs chosen by kind. Kind 22 adds subject as a query to a SearchHistory
 * target. Kind 21 opens a search result for a VisualHistoryItem through an ActivitySearchEngine.
 * Any other kind loads a favicon: it downloads the bitmap for the request URL, stores it in the
 * loader's memory cache, and posts a DisplayCallback to the main handler.
 */
package app.tasks;

import android.graphics.Bitmap;

import java.util.Map;

import app.display.DisplayCallback;
import app.favicon.BitmapMemoryCache;
import app.favicon.FaviconLoader;
import app.favicon.FaviconRequest;
import fenromex.msearch.data.item.VisualHistoryItem;
import fenromex.msearch.ui.activity.ActivitySearchEngine;
import fenromex.msearch.ui.fragments.VisualHistoryFragment2;
import fenromex.msearch.util.helpers.SearchHistory;

/** Runnable whose work is selected by {@link #kind}. */
public final class TaskDispatcher implements Runnable {
  /**
   * Not final: the left-out kind 20 replaced it with each polled task.
   */
  public Object target;
  public final Object subject;
  public final int kind;

  /**
   * The two constructors set the same three fields and differ only in parameter order.
   */
  public TaskDispatcher(int kind, Object subject, Object target) {
    this.kind = kind;
    this.subject = subject;
    this.target = target;
  }

  public TaskDispatcher(Object target, Object subject, int kind) {
    this.kind = kind;
    this.target = target;
    this.subject = subject;
  }

  @Override
  public final void run() {
    Object state = this.subject;
    switch (kind) {
      default:
        try {
          // A request that is already stale is skipped entirely, with no download and no cache
          // write.
          if (!((FaviconLoader) this.target).isStale((FaviconRequest) state)) {
            Bitmap bitmap = ((FaviconLoader) this.target).downloadBitmap((String) ((FaviconRequest) state).url);
            BitmapMemoryCache cache = ((FaviconLoader) this.target).memoryCache;
            String key = (String) ((FaviconRequest) state).url;
            Map entries = cache.lruMap;
            try {
              // When the key is being replaced, the old bitmap's size is subtracted first, so
              // currentSize counts each key once before trimToSize runs on the new total.
              if (entries.containsKey(key)) {
                cache.currentSize -= BitmapMemoryCache.sizeOf((Bitmap) entries.get(key));
              }
              entries.put(key, bitmap);
              cache.currentSize += BitmapMemoryCache.sizeOf(bitmap);
              cache.trimToSize();
            } catch (Throwable th) {
              // A cache failure is only printed, and the bitmap can still be posted below.
              th.printStackTrace();
            }
            // The request is checked again after the download and cache write, so one that went
            // stale in the meantime is not displayed.
            if (!((FaviconLoader) this.target).isStale((FaviconRequest) state)) {
              FaviconLoader loader = (FaviconLoader) this.target;
              FaviconRequest req = (FaviconRequest) state;
              DisplayCallback postTask = new DisplayCallback(loader, bitmap, req);
              ((FaviconLoader) this.target).mainHandler.post(postTask);
            }
          }
        } catch (Throwable th) {
          // Any throwable on the favicon path, including a ClassCastException from a wrong target
          // or subject type, is printed and not rethrown.
          th.printStackTrace();
        }
        return;
      case 22:
        ((SearchHistory) this.target).addQuery((String) state);
        return;
      case 21:
        VisualHistoryFragment2.startSearchResult((ActivitySearchEngine) this.target, (VisualHistoryItem) state, true);
        return;
    }
  }
}
