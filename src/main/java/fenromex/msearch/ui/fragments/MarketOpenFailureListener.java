/*
 * Failure callback for a Play services task that falls back to opening this app's store listing
 * another way. The kind set at construction picks the fallback, and owner supplies the
 * mainActivity that each fallback receives, read only when the failure arrives.
 */
package fenromex.msearch.ui.fragments;

import android.net.Uri;

import com.google.android.gms.tasks.OnFailureListener;

import fenromex.msearch.util.helpers.IntentHelper;

public final class MarketOpenFailureListener implements OnFailureListener {
    public final int kind;
    public final WidgetFragment owner;

    public MarketOpenFailureListener(WidgetFragment weatherPromoBanner, int i) {
        this.kind = i;
        this.owner = weatherPromoBanner;
    }

    @Override
    public final void onFailure(Exception exc) {
        // Kind 0 passes the query "id=fenromex.msearch" to openPlayStoreDetails. Any other
        // kind passes the full market URI to openSearchQuery.
        switch (this.kind) {
            case 0:
                IntentHelper.openPlayStoreDetails(this.owner.mainActivity, Uri.parse("market://details?id=fenromex.msearch").getQuery());
                return;
            default:
                WidgetFragment.openSearchQuery(this.owner.mainActivity, "market://details?id=fenromex.msearch");
                return;
        }
    }
}
