/*
 * Reacts to pull-to-refresh and WebView scroll events of one BrowserPageFragment, reading and
 * writing that fragment's fields directly. A refresh stops the spinner at once and runs a delayed
 * action one second later. Each scroll event can do four things. It may trigger the loot box and
 * records the tallest content height seen. It drives the bottom banner by its configured show
 * trigger, and it shows or hides the scroll banner by how far the page has moved in dp.
 * pendingUrlRedirect holds the URL from the previous event.
 */
package fenromex.msearch.ui.fragments;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewParent;

import io.appmetrica.analytics.AppMetrica;

import java.util.HashMap;

import androidx.core.content.ContextCompat;
import app.dispatch.TaskRunnable;
import app.handlers.DeferredAction;
import fenromex.msearch.R;
import fenromex.msearch.data.item.rest.AppInfo;
import fenromex.msearch.ui.activity.ActivitySearchEngine;
import fenromex.msearch.util.helpers.AppParamsManager;
import fenromex.msearch.util.helpers.AppUtils;
import fenromex.msearch.util.helpers.StringUtils;
import viewutil.ScrollListener;

public final class PageScrollListener implements SwipeRefreshLayout.OnRefreshListener, ScrollListener
{

    public PageScrollListener(BrowserPageFragment browserPageFragment)
    {
        presenter = browserPageFragment;
    }

    @Override
    public final void onRefresh()
    {
        final BrowserPageFragment context = presenter;
        // The spinner stops before the delayed work, so the gesture ends at once; kind 2 runs 1000
        // ms later on the main thread.
        context.refreshLayout.setRefreshing(false);

        Handler handler = new Handler(Looper.getMainLooper());
        DelayedActionRunnable runnable = new DelayedActionRunnable(
                context, 2);
        handler.postDelayed(runnable, 1000);
    }

    @Override
    public final void onScroll(int htmlHeight, int scrollY)
    {
        BrowserPageFragment presenter = this.presenter;
        ActivitySearchEngine searchEngine = presenter.searchEngineActivity;
        double smartScore = searchEngine.smartButtonProgress;

        // A progress of 0 turns the loot box off. Otherwise the progress is a multiple of screen
        // height: on a 2000 px screen with progress 1.5, the box shows once htmlHeight passes
        // 3000.
        if (smartScore != 0.0) {
            double screenHeight = AppUtils.getScreenHeight(searchEngine);
            final ActivitySearchEngine activity = presenter.searchEngineActivity;
            if (htmlHeight > screenHeight * activity.smartButtonProgress) {
                activity.showLootBox();
            }
        }

        AppInfo.BottomBanner bottomBanner =
                presenter.adsConfig.getBottomBanner();

        // pageLoadCount and scrollDistance both keep the largest htmlHeight seen so far.
        if (htmlHeight > presenter.pageLoadCount) {
            presenter.pageLoadCount = htmlHeight;
        }

        presenter.scrollDistance = Math.max(presenter.scrollDistance, htmlHeight);

        String wvUrl = presenter.webView.getUrl();
        if (!StringUtils.isEmpty(wvUrl)) {
            boolean pendingClearCache = presenter.pendingClearCache;
            Handler bannerHandler = presenter.bannerHandler;
            // The bottom banner is handled only when pendingClearCache is set, a bottom banner is
            // configured and the URL equals the previous event's. Because pendingUrlRedirect is
            // updated after this check, the first event on a new URL never gets past it.
            if (pendingClearCache && wvUrl.equals(
                    presenter.pendingUrlRedirect) && bottomBanner != null) {
                int showTrigger = bottomBanner.showTrigger;
                // showTrigger 1 always reports the scroll. Trigger 2 handles real scrolls, where
                // htmlHeight and scrollY are both positive, and reports the rest. Any other value
                // handles only real scrolls.
                if (showTrigger != 1) {
                    if (showTrigger != 2) {
                        if (htmlHeight > 0 && scrollY > 0) {
                            // While more content lies below, the banner updates at once. At the
                            // bottom, any pending DeferredAction is cancelled and a new one is
                            // posted 600 ms later, so only the last bottom-reach within that
                            // window runs.
                            if (presenter.webView.canScrollVertically(1)) {
                                presenter.updateBottomBanner(htmlHeight);
                            } else {
                                if (bannerHandler != null) {
                                    DeferredAction bottomBannerRunnable = presenter.bottomBannerRunnable;
                                    if (bottomBannerRunnable != null) {
                                        bannerHandler.removeCallbacks(bottomBannerRunnable);
                                    }
                                }
                                presenter.bottomBannerRunnable = new DeferredAction(
                                        presenter, wvUrl, true, htmlHeight);
                                bannerHandler.postDelayed(presenter.bottomBannerRunnable, 600);
                            }
                        }
                    } else {
                        // scrolled marks a real scroll, and only events that are not real scrolls
                        // fall through to onScrollChanged.
                        boolean scrolled;
                        if (htmlHeight > 0 && scrollY > 0) {
                            if (presenter.webView.canScrollVertically(1)) {
                                presenter.updateBottomBanner(htmlHeight);
                            } else {
                                if (bannerHandler != null) {
                                    DeferredAction bottomBannerRunnable = presenter.bottomBannerRunnable;
                                    if (bottomBannerRunnable != null) {
                                        bannerHandler.removeCallbacks(bottomBannerRunnable);
                                    }
                                }
                                presenter.bottomBannerRunnable = new DeferredAction(
                                        presenter, wvUrl, true, htmlHeight);
                                bannerHandler.postDelayed(presenter.bottomBannerRunnable, 600);
                            }
                            scrolled = true;
                        } else {
                            scrolled = false;
                        }

                        if (!scrolled) {
                            presenter.onScrollChanged(htmlHeight, bottomBanner.minTopShift, wvUrl);
                        }
                    }
                } else {
                    presenter.onScrollChanged(htmlHeight, bottomBanner.minTopShift, wvUrl);
                }
            }

            presenter.pendingUrlRedirect = wvUrl;

            // The scroll banner needs loading switched on, a page that can scroll either way and a
            // real scroll event.
            if (presenter.scrollBannerLoading
                    && (presenter.webView.canScrollVertically(1) || presenter.webView.canScrollVertically(-1))
                    && htmlHeight > 0 && scrollY > 0) {
                // The container's isLastChild result picks the hide path; otherwise the show path
                // runs while shouldLoad holds.
                if (BrowserPageFragment.isLastChild(presenter.scrollBannerContainer)) {
                    if (presenter.adsConfig.canShowScrollBanner()) {
                        Context context = presenter.getContext();
                        // getScrollY is in pixels, so it is divided by density: 1500 px at density
                        // 3 gives 500 dp.
                        int scrollDp = (int) (presenter.webView.getScrollY()
                                / context.getResources().getDisplayMetrics().density);
                        // The banner hides once the page has moved shiftHide dp from where it
                        // appeared. With offset 200 and shiftHide 250, 500 dp gives a distance of
                        // 300 and hides it, while 400 dp gives 200 and keeps it.
                        if (Math.abs(scrollDp - presenter.scrollBannerOffset)
                                >= presenter.adsConfig.getScrollBanner().shiftHide) {
                            presenter.hideScrollBanner(BannerState.Choose);

                            HashMap<String, Object> hashMap = new HashMap<>();
                            hashMap.put("from", "auto");
                            AppMetrica.reportEvent("SmartBannerClose", hashMap);
                            // The show time is updated on this automatic hide as well as when the
                            // banner is shown.
                            presenter.adsConfig.updateScrollBannerShowTime();
                        }
                    }
                } else if (presenter.shouldLoad) {
                    Context context = presenter.getContext();
                    int scrollDp = (int) (presenter.webView.getScrollY()
                            / context.getResources().getDisplayMetrics().density);
                    // Showing needs four things: the empty callback must not have fired, the
                    // config must allow it, the page must have scrolled at least shiftShow dp, and
                    // neither banner view may already be a last child.
                    if (!presenter.scrollBannerEmptyCalled
                            && presenter.adsConfig.canShowScrollBanner()
                            && presenter.adsConfig.getScrollBanner().shiftShow <= scrollDp
                            && !BrowserPageFragment.isLastChild(presenter.scrollBannerContainer)
                            && !BrowserPageFragment.isLastChild(presenter.scrollBannerLayout)) {
                        AppParamsManager adsConfig = presenter.adsConfig;
                        if (adsConfig.canShowScrollBanner()
                                && adsConfig.canShowBanner(adsConfig.appInfo.scrollBanner, wvUrl,
                                adsConfig.scrollBannerPrefs)) {
                            // This dp offset is the base for the later shiftHide check.
                            presenter.scrollBannerOffset = scrollDp;
                            AppInfo.ScrollBanner scrollBanner = presenter.adsConfig.getScrollBanner();
                            // Nothing is shown while the search input has focus.
                            if (scrollBanner != null && !presenter.searchEngineActivity.searchInput.hasFocus()) {
                                if (presenter.webviewMode) {
                                    presenter.scrollBannerWebView.onResume();
                                }

                                // closeButton 1 shows the close button (VISIBLE, 0); any other
                                // value hides it (GONE, 8).
                                presenter.closeScrollBannerButton.setVisibility(scrollBanner.closeButton != 1 ? 8 : 0);
                                if (scrollBanner.isRoundedCorners()) {
                                    presenter.scrollableAdsFrame.setBackgroundResource(R.drawable.scrollable_banner_back);
                                } else {
                                    presenter.scrollableAdsFrame.setBackgroundColor(
                                            ContextCompat.getColor(
                                                    presenter.context, android.R.color.transparent));
                                }

                                int bannerHeight = scrollBanner.height;
                                // Heights above 50 go through dpToPx; 50 or less, including 0,
                                // uses WRAP_CONTENT (-2).
                                int layoutHeight = bannerHeight > 50
                                        ? AppUtils.dpToPx(bannerHeight, presenter.context)
                                        : -2;

                                presenter.adsConfig.updateScrollBannerShowTime();

                                presenter.scrollBannerWebView.getLayoutParams().height = layoutHeight;
                                ViewParent parent = presenter.scrollBannerWebView.getParent();
                                if (parent != null) {
                                    // The parent is asked to lay out again so that the new height
                                    // takes effect.
                                    parent.requestLayout();
                                }

                                // Any earlier pending show task is removed before the new one is
                                // posted with no delay, so a repeated show does not queue a second
                                // task.
                                if (bannerHandler != null) {
                                    TaskRunnable showRunnable = presenter.showScrollBannerRunnable;
                                    if (showRunnable != null) {
                                        bannerHandler.removeCallbacks(showRunnable);
                                    }
                                }

                                AppMetrica.reportEvent("SmartBannerShow");
                                presenter.showScrollBannerRunnable = new TaskRunnable(15, presenter, scrollBanner);
                                bannerHandler.postDelayed(presenter.showScrollBannerRunnable, 0);
                            }
                        }
                    }
                }
            }
        }

        // bannerRequested becomes true once a real scroll reaches the bottom, and nothing here
        // sets it back.
        if (htmlHeight > 0 && scrollY > 0 && !presenter.webView.canScrollVertically(1)) {
            presenter.bannerRequested = true;
        }

    }

    public final BrowserPageFragment presenter;
}
