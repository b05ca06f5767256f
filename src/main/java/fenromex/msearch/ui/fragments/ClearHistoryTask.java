/*
 * Runnable for BrowserPageFragment whose kind picks one of two jobs. Kind 0 records the visited
 * page. Any other kind brings the address field in line with the URL the web view has loaded.
 */
package fenromex.msearch.ui.fragments;

import android.net.Uri;
import android.text.TextUtils;

import app.handlers.SearchEngineUpdateTask;
import fenromex.msearch.ui.activity.ActivitySearchEngine;

public final class ClearHistoryTask implements Runnable {

    public final int kind;
    public final BrowserPageFragment owner;

    public ClearHistoryTask(BrowserPageFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // The page is saved only when the owner's getActivity() is non-null at run time.
                if (owner.getActivity() != null) {
                    owner.saveVisitedPage();
                }
                break;
            default:
                // An exception here, such as from a missing web view or address field, is caught
                // and dropped, so the task just ends without updating anything.
                try {
                    String url = owner.webView.getUrl();
                    // A null or empty URL means nothing is loaded yet, so the address field is
                    // left alone.
                    if (!TextUtils.isEmpty(url)) {
                        // Update the address field when it no longer matches the loaded page
                        if (!url.endsWith(owner.searchEngineActivity.urlTextView.getText().toString())) {
                            Uri uri = Uri.parse(url);
                            String fixedUri = uri.getEncodedSchemeSpecificPart();
                            fixedUri = BrowserPageFragment.stripProtocolRelative(fixedUri);
                            ActivitySearchEngine activity = owner.searchEngineActivity;
                            activity.loadPageInfo(fixedUri, new SearchEngineUpdateTask(activity, 5));
                        }
                    }
                } catch (Exception e) {
                }
                break;
        }
    }

}
