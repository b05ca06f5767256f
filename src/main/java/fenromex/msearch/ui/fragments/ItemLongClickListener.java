/*
 * On a long click, opens a visual history item with true passed to openItem. The item comes either
 * from an adapter row or from a fragment that shows a single item. The fragment path acts only
 * while its touch listener reports that swiping is enabled.
 */
package fenromex.msearch.ui.fragments;

import android.view.View;

import gesture.VisualHistoryTouchListener;
import app.handlers.VisualHistoryAdapter;
import fenromex.msearch.data.item.VisualHistoryItem;
import fenromex.msearch.ui.activity.VisualHistoryActivity;

/**
 * One long-click listener for two callers, selected by kind. Kind 0 expects a VisualHistoryAdapter
 * owner and a VisualHistoryItem payload. Any other kind expects a VisualHistoryFragment2 owner
 * and a VisualHistoryTouchListener payload. Other types throw ClassCastException.
 */
public final class ItemLongClickListener implements View.OnLongClickListener
{

    public ItemLongClickListener(int kind, Object owner, Object payload)
    {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final boolean onLongClick(View view)
    {
        int kind = this.kind;
        Object payload = this.payload;
        Object owner = this.owner;
        switch (kind) {
            case 0:
                Object adapterOwner = ((VisualHistoryAdapter) owner).owner;
                VisualHistoryFragment fragment = (VisualHistoryFragment) adapterOwner;
                VisualHistoryActivity historyActivity = fragment.historyActivity;
                // With no history activity attached, the long click is ignored.
                if (historyActivity != null) {
                    VisualHistoryItem item = (VisualHistoryItem) payload;
                    VisualHistoryFragment2.openItem(historyActivity, item, true);
                }

                return false;
            default:
                // The item opened here comes from the fragment's own item field, not from the
                // payload.
                VisualHistoryFragment2 itemFragment = (VisualHistoryFragment2) owner;
                VisualHistoryActivity activity = itemFragment.activity;
                if (activity != null) {
                    VisualHistoryTouchListener listener = (VisualHistoryTouchListener) payload;
                    if (listener.swipeEnabled) {
                        VisualHistoryItem item = itemFragment.item;
                        VisualHistoryFragment2.openItem(activity, item, true);
                    }
                }
        }

        // Every path returns false, which leaves the long click unconsumed.
        return false;
    }

    public final int kind;
    public final Object owner;
    public final Object payload;
}
