/*
 * Runs one deferred action on a news-feed fragment, chosen by kind, and is posted to handlers so
 * each step runs later on the main thread. Kind 1 builds the feed URL and loads it into the
 * fragment's web view. Kind 2 reveals the coin button and, when the app info sets a coin show
 * time, posts a kind 3 task of this class. When that time ends, the kind 3 task falls into the
 * default branch and calls onAction. All the kinds share state through public fields of the
 * fragment.
 */
package fenromex.msearch.ui.fragments;

import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;

import io.appmetrica.analytics.AppMetrica;

import java.util.Collections;

import app.suggest.BookmarksPagerAdapter;
import fenromex.msearch.R;
import fenromex.msearch.ui.view.FrameLayoutSize;
import fenromex.msearch.util.helpers.StringUtils;

/**
 * 0 clears closing, 1 loads the feed, 2 shows the coin button, and any other kind calls onAction.
 */
public final class FeedLoadTask implements Runnable {
    public final int kind; //0 - clear closing flag
                           //1 - loadUrl
                           //2 - show smart coin button
                           //other - hide smart coin button

    public final BaseNewsFeedFragment fragment;

    public FeedLoadTask(BaseNewsFeedFragment baseNewsFeedFragment, int i) {
        this.kind = i;
        this.fragment = baseNewsFeedFragment;
    }

    @Override
    public void run() {
        // Stays 0 when any link in the chain from pagerAdapter to feedContainer is null, so the
        // feed then gets wh=0.
        int height = 0;
        switch (this.kind) {
            case 0:
                this.fragment.closing = false;
                return;
            case 1:
                if (!StringUtils.isEmpty(this.fragment.feedUrl)) {
                    Uri parse = Uri.parse(this.fragment.feedUrl);
                    // Only URLs on the feed host get the theme color and height parameters; other
                    // URLs load unchanged.
                    if ("feedsite.example".equals(parse.getHost())) {
                        Uri.Builder buildUpon = parse.buildUpon();
                        buildUpon.appendQueryParameter("tcolor", this.fragment.themeHelper.getColorHex());
                        BookmarksPagerAdapter bookmarksPagerAdapter = this.fragment.mainActivity.pagerAdapter;
                        if (bookmarksPagerAdapter != null) {
                            SearchBookmarksFragment searchBookmarksFragment = bookmarksPagerAdapter.firstBookmarkFragment;
                            if (searchBookmarksFragment != null) {
                                FrameLayoutSize frameLayoutSize = searchBookmarksFragment.feedContainer;
                                if (frameLayoutSize != null) {
                                    height = frameLayoutSize.getAvailableHeight();
                                }
                            }
                        }
                        // For example, an available height of 1200 px adds wh=1200 next to the
                        // tcolor hex value.
                        buildUpon.appendQueryParameter("wh", String.valueOf(height));
                        // The URL with the added parameters is written back to feedUrl, so later
                        // reads of the field see it.
                        this.fragment.feedUrl = buildUpon.build().toString();
                    }
                }
                // An empty feedUrl falls back to the fixed home-feed address.
                this.fragment.webView.loadUrl(StringUtils.isEmpty(this.fragment.feedUrl) ? "https://feedsite.example/homefeed" : this.fragment.feedUrl);
                return;
            case 2:
                // A detached fragment skips the report, the counter and the button.
                if (this.fragment.getActivity() != null) {
                    AppMetrica.reportEvent("CoinShow", Collections.singletonMap("place", (Object) "feed"));
                    this.fragment.settingsHelper.rotateCounter("coin_feed_show", "coin_feed");
                    this.fragment.menuShown = true;
                    // coinShowTime is 0 unless both appInfo and its gamification block exist.
                    int i = this.fragment.newsFeedHelper.appInfo != null && this.fragment.newsFeedHelper.appInfo.gamification != null ? 1 : 0;
                    int coinShowTime = i != 0 ? this.fragment.newsFeedHelper.appInfo.gamification.coinShowTime : 0;
                    // Only a positive time schedules the follow-up; with 0 or less, the button
                    // stays until something else acts.
                    if (coinShowTime > 0) {
                        this.fragment.onAction();
                        if (this.fragment.handler == null) {
                            this.fragment.handler = new Handler();
                        }
                        this.fragment.pendingTask = new FeedLoadTask(this.fragment, 3);
                        // coinShowTime is in seconds and is widened to long before multiplying, so
                        // a value of 5 posts the kind 3 task after 5000 ms without int overflow.
                        this.fragment.handler.postDelayed(this.fragment.pendingTask, ((long) coinShowTime)*1000);
                    }
                    this.fragment.smartCoinButton.setVisibility(View.VISIBLE);
                    this.fragment.smartCoinButton.setClickable(true);
                    // The button is made visible and clickable before the slide-in animation
                    // starts.
                    this.fragment.smartCoinButton.startAnimation(AnimationUtils.loadAnimation(this.fragment.getActivity(), R.anim.ads_down_up));
                    return;
                }
                return;
            default:
                this.fragment.onAction();
                return;
        }
    }
}
