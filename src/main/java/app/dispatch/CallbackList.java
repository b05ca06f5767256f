/*
 * Keeps the remote invalidation callbacks registered with a MultiInstanceInvalidationService. When
 * the process behind a callback dies, it removes the entry keyed by that callback's integer cookie
 * from the service's b collection.
 */
package app.dispatch;

import android.os.RemoteCallbackList;

import androidx.room.MultiInstanceInvalidationService;

import app.dispatch.h_2;

public final class CallbackList extends RemoteCallbackList<h_2> {

    public final MultiInstanceInvalidationService service;

    public CallbackList(MultiInstanceInvalidationService multiInstanceInvalidationService) {
        this.service = multiInstanceInvalidationService;
    }

    @Override
    public final void onCallbackDied(h_2 invalidationCallback, Object cookie) {
        u5.a_2.g(invalidationCallback, "callback");
        u5.a_2.g(cookie, "cookie");
        this.service.b.remove(Integer.valueOf(((Integer) cookie).intValue()));
    }
}
