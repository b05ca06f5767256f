package fenromex.msearch.ui.fragments;

import android.content.SharedPreferences;
import android.view.animation.AnimationUtils;

import fenromex.msearch.R;
import fenromex.msearch.data.item.rest.AppInfo;

/**
 * The mode picks the action: 0 clears the closing flag, 1 replaces the WebView user agent, 2
 * reloads, 3 hides the pre-roll and brings the page back, 5 shows a loaded pre-roll over the page,
 * and anything else reports a load error.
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
            case 5: {
                // The pre-roll goes on top and counts as one show of the current window; it hides
                // itself after preroll_block_time seconds when that is set.
                if (owner.isAdded() && owner.adsWebView != null) {
                    owner.adsWebView.setTag(Boolean.TRUE);
                    owner.adsWebView.bringToFront();
                    owner.showResultUrl(owner.adsWebView);
                    owner.adsWebView.startAnimation(AnimationUtils.loadAnimation(owner.context, R.anim.alpha_animation_enter));
                    SharedPreferences prefs = owner.adsConfig.prefs;
                    prefs.edit().putInt("pre_roll_ads_count_show", prefs.getInt("pre_roll_ads_count_show", 0) + 1).apply();
                    AppInfo appInfo = owner.adsConfig.appInfo;
                    if (appInfo != null && appInfo.preroll_block_time > 0) {
                        owner.hideAdsRunnable = new DelayedActionRunnable(owner, 3);
                        owner.mainHandler.postDelayed(owner.hideAdsRunnable, appInfo.preroll_block_time * 1000L);
                    }
                }
                return;
            }
            default: {
                int defaultMode = BrowserPageFragment.DEFAULT_MODE;
                owner.showErrorAndReload(owner.getString(R.string.SearchByImageMistakeFormatCode, 103));
            }
        }
    }
}
