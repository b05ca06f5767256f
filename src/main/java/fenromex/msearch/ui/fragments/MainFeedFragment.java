/*
 * Shows the news feed in a web view inside a SearchBookmarksFragment, and collapses or expands the
 * parent's feed container as the user moves around. onCreateView wires the intercept layout to the
 * error view, loading view and web view, and an overscroll at the top calls updateFeedLayout.
 * updateFeedLayout and animateHeight animate the container, and then updateWebLayout rounds the
 * corners, turns touch interception on and may pause the web view. webPaused records that pause:
 * reloadIfScrolledFar resumes from it, and the saved state keeps it across re-creation.
 */
package fenromex.msearch.ui.fragments;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.handlers.MainActionRunnable;
import fenromex.msearch.R;
import fenromex.msearch.ui.activity.NewMainActivity;
import fenromex.msearch.ui.view.FrameLayoutInterceptEvent;
import fenromex.msearch.ui.view.RoundedView;
import fenromex.msearch.ui.view.ScrollableWebView;
import fenromex.msearch.util.helpers.AppUtils;
import fenromex.msearch.util.helpers.StringUtils;
import fenromex.msearch.util.helpers.ToastHelper;

public class MainFeedFragment extends BaseNewsFeedFragment {

    /**
     * Application context, used for dimension lookups after the view exists.
     */
    public Context context2;
    /**
     * Null when the host activity is not a NewMainActivity.
     */
    public NewMainActivity mainActivity2;
    public SearchBookmarksFragment feedViews;
    public FrameLayoutInterceptEvent interceptLayout;
    public RoundedView roundedView;
    public MainFeedFragment() {
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_main_feed, null);

        if (savedInstanceState != null) {
            // Restores the pause flag written in onSaveInstanceState under the same key.
            webPaused = savedInstanceState.getBoolean(WEB_PAUSED_KEY);
        }

        context2 = getActivity().getApplicationContext();
        if (getActivity() instanceof NewMainActivity)
            mainActivity2 = (NewMainActivity) getActivity();

        roundedView = view.findViewById(R.id.layoutWebView);

        // initViews runs before the web view is set up, and the intercept layout is wired below
        // using errorLayout, loadingLayout and webView.
        initViews(view, savedInstanceState);

        setupWebView(true);
        webView.setWebViewClient(new NewsFeedWebViewClient(this, getActivity(), this, 0));

        // The parent fragment must be a SearchBookmarksFragment, because the layout methods read
        // its container, mainForm and tizerLayout.
        feedViews = (SearchBookmarksFragment) getParentFragment();

        interceptLayout = view.findViewById(R.id.frameWeb);
        interceptLayout.topView = errorLayout;
        interceptLayout.bottomView = loadingLayout;
        interceptLayout.contentWebView = webView;
        // An overscroll at the top of the feed collapses it (ScrollableWebView).
        ((ScrollableWebView)webView).scrollCallback = () -> updateFeedLayout(true);

        if (getArguments() != null && getArguments().getBoolean("feed_fool_open", false)) {
            // The flag is cleared in the arguments, which survive re-creation, so the feed opens
            // full only once.
            getArguments().putBoolean("feed_fool_open", false);
            feedViews.mainForm.setVisibility(View.GONE);
            showFeedContent();
        }

        return view;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Записываем в Bundle, то, что хотим сохранить
        outState.putBoolean("page_was_load", pageLoaded);
        outState.putBoolean(WEB_PAUSED_KEY, webPaused);
    }

    public final void animateHeight(int animDuration) {
        // Animates the container from its measured height down to 0 over animDuration ms, then
        // runs updateWebLayout with pausing allowed.
        ToastHelper.animateHeight(feedViews.feedContainer,
                feedViews.feedContainer.getMeasuredHeight(), 0, animDuration);
        updateWebLayout(true);
    }

    public final void updateFeedLayout(boolean withAnimate) {
        // With the teaser visible, the activity's current feed fragment is collapsed fully and
        // cleared; after 300 ms, when that animation ends, MainActionRunnable kind 5 runs with
        // zenRefreshPending set.
        if (feedViews.tizerLayout != null && feedViews.tizerLayout.getVisibility() == View.VISIBLE) {
            NewMainActivity activity = mainActivity2;
            MainFeedFragment zenFragment = activity.zenFragment;
            if (zenFragment != null) {
                zenFragment.animateHeight(300);
                activity.zenFragment = null;
            }
            activity.zenRefreshPending = true;
            activity.handler.postDelayed(new MainActionRunnable(activity, 5), 300);
        } else {
            // Otherwise the container shrinks only to feed_min_height over 300 ms.
            ToastHelper.animateHeight(feedViews.feedContainer,
                    feedViews.feedContainer.getMeasuredHeight(),
                    context2.getResources().getDimensionPixelSize(R.dimen.feed_min_height), 300);

            // The web view may be paused only when animating within 3 s of the last resume:
            // resumed 1200 ms ago gives true, 5000 ms ago gives false, and lastResumeTime 0 always
            // gives false. Math.abs also covers a clock set back.
            updateWebLayout(withAnimate && lastResumeTime != 0 && Math.abs(System.currentTimeMillis() - lastResumeTime) < 3000);
            ((FrameLayout.LayoutParams) webView.getLayoutParams()).bottomMargin = context2.getResources().getDimensionPixelSize(R.dimen.bottom_panel_height_big_minus);
        }
    }

    public final boolean isLayoutReady() {
        return feedViews != null && feedViews.feedContainer != null && interceptLayout.getMeasuredHeight() == 0;
    }

    public final boolean isTouchAllowed() {
        // updateWebLayout sets interceptEnabled, so touches stay blocked from the web view after
        // each collapse.
        return !interceptLayout.interceptEnabled;
    }

    // Reloads the page when it was scrolled further than one and a half screens
    public final void reloadIfScrolledFar(int scrollY) {
        boolean deep = false;
        try {
            int screenHeight = AppUtils.getScreenHeight(getActivity());
            // On a 2000 px screen the limit is 3000, so scrollY 3100 reloads and 2900 does not. If
            // the height lookup throws, the page is not reloaded.
            if (scrollY > screenHeight * 1.5)
                deep = true;
        } catch (Exception ignore) {}
        if (deep) {
            // A paused web view is resumed first, so the reload runs in a live view.
            if (webPaused) {
                webView.onResume();
                webPaused = false;
            }
            webView.reload();
        }
        // After a reload the collapse runs without pausing, which keeps the reloading page
        // running.
        updateFeedLayout(!deep);
    }

    @SuppressWarnings("deprecation")
    public final void scrollToTop() {
        int webVertPos = webView.getScrollY();
        if (webVertPos > 0) {
            // Animates the scrollY property from the current offset to 0 over 150 ms, and
            // ScrollBackListener receives the starting offset.
            ObjectAnimator animator = ObjectAnimator.ofInt(webView, "scrollY", webVertPos, 0);
            animator.setDuration(150);
            animator.addListener(new ScrollBackListener(this, webVertPos));
            animator.start();
        } else {
            // This branch runs only for an offset of 0 or less, which is always below the reload
            // limit.
            reloadIfScrolledFar(webVertPos);
        }
    }

    public final boolean isAtTop() {
        // A missing web view counts as being at the top.
        return webView == null || webView.getScrollY() <= 0;
    }

    public final void scrollTo(int scrollY) {
        if (webView != null) {
            webView.scrollTo(webView.getScrollX(), scrollY);
        }
    }

    public final void updateWebLayout(boolean needActions) {
        interceptLayout.interceptEnabled = true;
        // Both top corners get the common_14dp radius, and each is followed by a redraw.
        int animatedRadius = context2.getResources().getDimensionPixelSize(R.dimen.common_14dp);
        roundedView.topLeftRadius = animatedRadius;
        roundedView.invalidate();
        roundedView.topRightRadius = animatedRadius;
        roundedView.invalidate();

        if (needActions) {
            String url = webView.getUrl();
            boolean needPause = true;
            // Pages on the feed host keep running; any other URL, or an empty one, pauses the web
            // view and sets webPaused.
            if (!StringUtils.isEmpty(url) && url.startsWith("https://feedsite.example"))
                needPause = false;

            if (needPause) {
                webView.onPause();
                webPaused = true;
            }
        }
        // The search form is shown again after each collapse, since showFeedContent or a full open
        // may have hidden it.
        if (feedViews.mainForm.getVisibility() != View.VISIBLE)
            feedViews.mainForm.setVisibility(View.VISIBLE);
        mainActivity2.updateMicWidget();
    }

    public static final int REQUEST_NONE = 0;

    private static final String WEB_PAUSED_KEY = "web_paused";
    /**
     * 0 means no resume time is set, which turns off the 3-second window in updateFeedLayout.
     */
    public long lastResumeTime = 0;
    /**
     * Saved and restored under WEB_PAUSED_KEY, and cleared by reloadIfScrolledFar when it resumes
     * the view.
     */
    public boolean webPaused = false;


    public final void showFeedContent() {
        // A delay of 0 defers the reveal to after the current message. The web view appears
        // after 300 ms, when the height animation ends.
        feedViews.feedContainer.postDelayed(new ViewRevealRunnable(this, 0), 0);
        webView.postDelayed(() -> {
            webView.setVisibility(View.VISIBLE);
        }, 300);
        // While the error or loading view shows, the search form is hidden so it does not cover
        // them.
        if (errorLayout.getVisibility() == View.VISIBLE || loadingLayout.getVisibility() == View.VISIBLE) {
            feedViews.mainForm.setVisibility(View.GONE);
        }

        // When the activity is a NewMainActivity, its home button is reset and the feed open is
        // counted.
        if (mainActivity2!= null) {
            mainActivity2.resetHomeButton();
            mainActivity2.countZenOpen();
        }
    }

}
