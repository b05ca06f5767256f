package sync;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import fenromex.msearch.util.helpers.AppHelper;

/**
 * Brings everything that shows bookmarks in step after the list was edited and saved: the open
 * screens in listeners (added in their onCreate, removed in onDestroy) and the bookmark panel of
 * the notification shade.
 */
public final class SyncManager {
    public static SyncManager instance;
    public final Context context;
    public final ArrayList listeners = new ArrayList();
    public final Handler handler = new Handler(Looper.getMainLooper());

    public SyncManager(Context context) {
        this.context = context;
    }

    public static synchronized SyncManager getInstance(Context context) {
        if (instance == null) {
            instance = new SyncManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Runs on the main thread after the caller's current work, so a save started just before is
     * already in memory.
     */
    public final void requestSync() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Object listener : new ArrayList(listeners)) {
                    if (listener instanceof SyncListener) {
                        ((SyncListener) listener).onPromoUpdated();
                    }
                    if (listener instanceof PromoListener) {
                        ((PromoListener) listener).refreshBookmarkPanel();
                    }
                }
                AppHelper.getInstance(context).showBookmarkNotification();
            }
        });
    }
}
