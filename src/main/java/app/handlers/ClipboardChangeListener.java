/*
 * Whenever the system clipboard's primary clip changes, asks the held activity to show its
 * suggestion area; the listener keeps no state of its own.
 */
package app.handlers;

import android.content.ClipboardManager;

import fenromex.msearch.ui.activity.ActivityWithSuggest;

public final class ClipboardChangeListener implements ClipboardManager.OnPrimaryClipChangedListener {
    public final ActivityWithSuggest activity;

    public ClipboardChangeListener(ActivityWithSuggest activity) {
        this.activity = activity;
    }

    @Override
    public final void onPrimaryClipChanged() {
        activity.setSuggestVisible(true);
    }
}
