/*
 * Shared click listener whose action is chosen by kind. Kind 0 removes the item at the stored
 * position from VisualHistoryFragment's adapter. Any other kind puts the HistoryAdapter item's
 * text into cacheSearchItem, focuses it, shows the soft keyboard and then posts a
 * BackgroundTaskRunnable to that view.
 */
package fenromex.msearch.ui.fragments;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.handlers.BackgroundTaskRunnable;
import app.handlers.VisualHistoryAdapter;
import app.suggest.HistoryAdapter;

public final class PositionClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final int position;

    public PositionClickListener(int position, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        // The position is fixed at construction, so it is the adapter index at the moment the
        // listener was created.
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        int position = this.position;
        Object target = this.target;

        switch (kind) {
            case 0: {
                VisualHistoryAdapter adapter = (VisualHistoryAdapter) target;
                VisualHistoryFragment fragment = (VisualHistoryFragment) adapter.owner;
                fragment.historyAdapter.removeItem(position);
                return;
            }
            default: {
                HistoryAdapter adapter = (HistoryAdapter) target;
                adapter.cacheSearchItem.setText((String) adapter.getItem(position));
                // Focus and keyboard failures are ignored, so the text is still set and the
                // runnable still posted.
                try {
                    adapter.cacheSearchItem.requestFocus();
                    InputMethodManager imm = (InputMethodManager) adapter.appContext
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(adapter.cacheSearchItem, 0);
                } catch (Exception ignore) {
                }
                // Posted to the view's message queue, so it runs after the current click handling
                // finishes.
                adapter.cacheSearchItem.post(new BackgroundTaskRunnable(this, 8));
                return;
            }
        }
    }
}
