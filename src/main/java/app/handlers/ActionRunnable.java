/*
 * Runs one of four actions on the string held in the inherited result field, choosing the action
 * by kind and casting target to the type that action needs. Kind 0 turns the string into a reading
 * item through the search activity, which it reaches via an adapter's long-click delegate. Kind 1
 * fills and selects the activity's search field and switches it into suggestion mode. Kind 2 shows
 * the string as a page URL, and any other kind shows it in a chrome client's URL view with the
 * scheme removed.
 */
package app.handlers;

import android.net.Uri;
import android.view.View;

import app.database.MultiTypeAdapter;
import app.network.FullscreenChromeClient;
import app.tasks.ResultRunnable;
import fenromex.msearch.ui.activity.ActivitySearchEngine;
import fenromex.msearch.ui.fragments.BrowserPageFragment;
import fenromex.msearch.ui.fragments.VisualHistoryFragment3;

public final class ActionRunnable extends ResultRunnable {
    /**
     * kind picks the branch in run(), and target must match it: a MultiTypeAdapter for 0, an
     * ActivitySearchEngine for 1, a VisualHistoryFragment3 for 2 and a FullscreenChromeClient
     * otherwise, or the cast throws ClassCastException.
     */
    public final int kind;
    public final Object target;

    public ActionRunnable(Object obj, int i) {
        super(1);
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // The adapter's delegate must be a SearchLongClickListener, whose engine field is
                // the activity.
                ActivitySearchEngine quickSearchActivity = ((SearchLongClickListener) ((MultiTypeAdapter) target).delegate).engine;
                quickSearchActivity.toggleReadingItem(quickSearchActivity.createReadingItem((String) this.result), true, false);
                return;
            case 1:
                // target is the ActivitySearchEngine whose address field took the focus.
                ActivitySearchEngine owner = (ActivitySearchEngine) target;
                owner.searchInput.setText((String) this.result);
                Object b = target;
                ((ActivitySearchEngine) b).searchInput.selectAll();
                ActivitySearchEngine qsa = (ActivitySearchEngine) b;
                // suggestActive is turned on and searchClosed off, while the empty view and
                // browser panel are hidden.
                qsa.suggestActive = true;
                qsa.emptyView.setVisibility(View.GONE);
                ((ActivitySearchEngine) b).browserPanel.setVisibility(View.GONE);
                ActivitySearchEngine q = (ActivitySearchEngine) b;
                q.searchClosed = false;
                // The paste button follows the clipboard as it is when the field is entered: it is
                // shown only if the clipboard holds text.
                if (q.clipboard.hasClipboardText()) {
                    ((ActivitySearchEngine) b).pasteButton.setVisibility(View.VISIBLE);
                } else {
                    ((ActivitySearchEngine) b).pasteButton.setVisibility(View.GONE);
                }
                ((ActivitySearchEngine) b).extensionAdapter.reloadExtensions();
                ((ActivitySearchEngine) b).addonsButton.setVisibility(((ActivitySearchEngine) b).extensionAdapter.noExtensions ? View.GONE : View.VISIBLE);
                ((ActivitySearchEngine) b).getWindow().setSoftInputMode(19);
                return;
            case 2:
                ((VisualHistoryFragment3) target).pageUrlView.setText((String) this.result);
                return;
            default:
                ((FullscreenChromeClient) target).urlView.setText(BrowserPageFragment.stripProtocolRelative(Uri.parse((String) this.result).getEncodedSchemeSpecificPart()));
                return;
        }
    }
}
