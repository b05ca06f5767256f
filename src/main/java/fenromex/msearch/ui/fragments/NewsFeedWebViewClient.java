/*
 * Drives a news feed fragment's loading, error and content views from WebView page events. Each
 * callback branches on type and casts the fragment to the matching subclass, then updates that
 * fragment's fields. progressState is reset on start and counted up on each finish. initialized is
 * set by errors and cleared on finish. forceReload makes the next finish clear back history.
 * blockParentTouch on the ScrollableWebView becomes true only after a finish, and false on start
 * and on error.
 */
package fenromex.msearch.ui.fragments;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.network.UrlInterceptingClient;
import fenromex.msearch.R;
import fenromex.msearch.ui.activity.ActivityAnalitics;
import fenromex.msearch.ui.view.ScrollableWebView;

// type 0 serves MainFeedFragment, any other value ZenFragment
public final class NewsFeedWebViewClient extends UrlInterceptingClient {
    public final int type;
    public final BaseNewsFeedFragment fragment2;

    /**
     * Only the first fragment argument is stored for the callbacks; the activity and the third
     * argument go to the superclass alone.
     */
    public NewsFeedWebViewClient(BaseNewsFeedFragment baseNewsFeedFragment, FragmentActivity fragmentActivity2, BaseNewsFeedFragment baseNewsFeedFragment2, int i) {
        super(fragmentActivity2, baseNewsFeedFragment2);
        this.type = i;
        this.fragment2 = baseNewsFeedFragment;
    }

    @Override
    public final void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        if (this.type != 0) {
            super.onPageStarted(webView, url, bitmap);
            ZenFragment zenFragment = (ZenFragment) this.fragment2;
            // The literals 8 and 0 used in this class are View.GONE and View.VISIBLE.
            zenFragment.errorLayout.setVisibility(8);
            if (webView.getVisibility() == View.GONE) {
                webView.setVisibility(View.VISIBLE);
            }
            // Counting restarts here, so progressState counts finishes since the latest start.
            zenFragment.progressState = 0;
            zenFragment.loadingLayout.setVisibility(0);
            zenFragment.progressIndicator.setVisibility(0);
            zenFragment.menuButton.setVisibility(8);
            ((ScrollableWebView) zenFragment.webView).blockParentTouch = false;
            zenFragment.currentUrl = url;
        } else {
            MainFeedFragment mainFeedFragment = (MainFeedFragment) this.fragment2;
            mainFeedFragment.errorLayout.setVisibility(8);
            mainFeedFragment.loadingLayout.setVisibility(0);
            if (mainFeedFragment.initialized) {
                // After an error (initialized true) the rounded background turns white instead of
                // the web view being shown; the error branch sets it transparent.
                mainFeedFragment.roundedView.setBackgroundColor(ContextCompat.getColor(mainFeedFragment.context2, android.R.color.white));
            } else if (webView.getVisibility() == View.GONE) {
                webView.setVisibility(View.VISIBLE);
            }
            super.onPageStarted(webView, url, bitmap);
            // lastResumeTime stays 0 while a page loads and gets the current time when it
            // finishes.
            mainFeedFragment.lastResumeTime = 0L;
            mainFeedFragment.progressState = 0;
            ((ScrollableWebView) mainFeedFragment.webView).blockParentTouch = false;
            mainFeedFragment.currentUrl = url;
        }
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        if (this.type != 0) {
            super.onPageFinished(webView, url);
            ZenFragment zenFragment = (ZenFragment) this.fragment2;
            zenFragment.progressState++;
            if (!zenFragment.initialized) {
                webView.setVisibility(0);
                if (zenFragment.profileEnabled) {
                    zenFragment.menuButton.setVisibility(0);
                }
            }
            // On API 19 and lower, initialized clears only on the second finish after a start:
            // start sets progressState to 0, the first finish makes it 1 and keeps the flag, the
            // second makes it 2 and clears it.
            if (Build.VERSION.SDK_INT > 19 || zenFragment.progressState == 2) {
                zenFragment.initialized = false;
            }
            zenFragment.progressIndicator.setVisibility(8);
            zenFragment.loadingLayout.setVisibility(8);
            WebView zenWebView = zenFragment.webView;
            ((ScrollableWebView) zenWebView).blockParentTouch = true;
            if (zenFragment.forceReload) {
                zenFragment.forceReload = false;
                // Clearing after the reload finishes drops older entries, so back navigation
                // cannot return to pages from before the reload.
                zenWebView.clearHistory();
            }
            zenFragment.settingsHelper.maybeShowFeedCoin(zenFragment, false);
        } else {
            super.onPageFinished(webView, url);
            MainFeedFragment mainFeedFragment = (MainFeedFragment) this.fragment2;
            mainFeedFragment.lastResumeTime = System.currentTimeMillis();
            mainFeedFragment.progressState++;
            if (!mainFeedFragment.initialized) {
                if (mainFeedFragment.webView.getVisibility() == View.GONE) {
                    // The fade-in runs only when the view was GONE, before it is made visible.
                    mainFeedFragment.webView.startAnimation(AnimationUtils.loadAnimation(mainFeedFragment.context2, R.anim.alpha_animation_enter));
                }
                webView.setVisibility(0);
                SharedPreferences.Editor editor = mainFeedFragment.prefs.edit();
                // The update time is stored only on the non-initialized path; apply writes it
                // asynchronously.
                editor.putLong("news_feed_last_update", System.currentTimeMillis()).apply();
            }
            if (mainFeedFragment.feedViews.feedContainer.getVisibility() == View.GONE) {
                // A hidden feed container is revealed through showFeedContainer 400 ms later
                // rather than at once.
                mainFeedFragment.feedViews.feedContainer.postDelayed(mainFeedFragment.feedViews::showFeedContainer, 400L);
            }
            if (Build.VERSION.SDK_INT > 19 || mainFeedFragment.progressState == 2) {
                mainFeedFragment.initialized = false;
            }
            mainFeedFragment.loadingLayout.setVisibility(8);
            WebView feedWebView = mainFeedFragment.webView;
            ((ScrollableWebView) feedWebView).blockParentTouch = true;
            if (mainFeedFragment.forceReload) {
                mainFeedFragment.forceReload = false;
                feedWebView.clearHistory();
            }
            mainFeedFragment.settingsHelper.maybeShowFeedCoin(mainFeedFragment, false);
        }
    }

    @Override
    public final void onReceivedError(WebView webView, int i, String str, String str2) {
        if (this.type != 0) {
            super.onReceivedError(webView, i, str, str2);
            ZenFragment zenFragment = (ZenFragment) this.fragment2;
            // Both branches report the error code and description under the label "zen"; this
            // branch uses context, the main feed uses context2.
            ActivityAnalitics.reportLoadingError(i, zenFragment.context, "zen", str);
            zenFragment.errorLayout.setVisibility(0);
            webView.setVisibility(8);
            // Setting initialized here changes how the next onPageStarted and onPageFinished treat
            // the views.
            zenFragment.initialized = true;
            zenFragment.menuButton.setVisibility(8);
            ((ScrollableWebView) zenFragment.webView).blockParentTouch = false;
        } else {
            super.onReceivedError(webView, i, str, str2);
            MainFeedFragment mainFeedFragment = (MainFeedFragment) this.fragment2;
            ActivityAnalitics.reportLoadingError(i, mainFeedFragment.context2, "zen", str);
            mainFeedFragment.errorLayout.setVisibility(0);
            mainFeedFragment.roundedView.setBackgroundColor(ContextCompat.getColor(mainFeedFragment.context2, android.R.color.transparent));
            webView.setVisibility(8);
            mainFeedFragment.initialized = true;
            ((ScrollableWebView) mainFeedFragment.webView).blockParentTouch = false;
        }
    }
}
