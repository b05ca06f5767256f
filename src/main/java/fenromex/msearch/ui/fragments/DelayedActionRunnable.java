package fenromex.msearch.ui.fragments;

import fenromex.msearch.R;

/**
 * The mode picks the action: 0 clears the closing flag, 1 replaces the WebView user agent, 2
 * reloads, 3 shows pre-roll ads, and anything else reports a load error.
 */
public final class DelayedActionRunnable implements Runnable {
    public final int mode;
    public final BrowserPageFragment owner;

    public DelayedActionRunnable(BrowserPageFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        int i = mode;
        BrowserPageFragment owner = this.owner;
        switch (i) {
            case 0: {
                owner.closing = false;
                return;
            }
            case 1: {
                int defaultMode = BrowserPageFragment.DEFAULT_MODE;
                owner.webView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/133.0.0.0 YaBrowser/25.2.0.2118 Yowser/2.5 Safari/537.36");
                return;
            }
            case 2: {
                // The page may have closed before this runs, so the reload is skipped once the
                // activity is finishing or the WebView is gone.
                if (!owner.searchEngineActivity.isFinishing() && owner.webView != null) {
                    owner.reloadPage(true);
                }
                return;
            }
            case 3: {
                int defaultMode = BrowserPageFragment.DEFAULT_MODE;
                owner.showPreRollAds(true);
                return;
            }
            default: {
                int defaultMode = BrowserPageFragment.DEFAULT_MODE;
                owner.onLoadError(owner.x(R.string.SearchByImageMistakeFormatCode, 103));
            }
        }
    }
}
