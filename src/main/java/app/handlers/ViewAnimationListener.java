/*
 * Handles the end of an animation with an action chosen by mode, casting target to a different
 * class for each mode. Modes 1 and 0 chain the like effect: mode 1 starts the big-like animation
 * with a mode 0 listener wrapping itself, and mode 0 hides the like view when that animation
 * finishes. Mode 2 reveals the tutorial button and schedules a background task. The other modes
 * hide panels, clear fragment flags or show a coin toast.
 */
package app.handlers;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import fenromex.msearch.R;
import fenromex.msearch.ui.activity.ActivitySearchResult;
import fenromex.msearch.ui.activity.ActivityWithSearch;
import fenromex.msearch.ui.activity.NewMainActivity;
import fenromex.msearch.ui.fragments.BaseSearchFragment;
import fenromex.msearch.ui.fragments.DeleteButtonScrollListener;
import fenromex.msearch.ui.fragments.SearchBookmarksFragment;
import fenromex.msearch.util.helpers.ToastHelper;

public final class ViewAnimationListener implements Animation.AnimationListener {

    /**
     * Its type depends on mode. In mode 0 it is another ViewAnimationListener whose own target is
     * a SearchResultRunnable.
     */
    public final Object target;
    public final int mode;

    public ViewAnimationListener(Object target, int mode) {
        this.mode=mode;
        this.target=target;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        switch (mode) {
            case 0:
                ((SearchResultRunnable) ((ViewAnimationListener) target).target).activity.likeView.setVisibility(View.GONE);
                break;
            case 1:
                SearchResultRunnable runnable = (SearchResultRunnable)target;
                Animation util = AnimationUtils.loadAnimation(runnable.activity.appContext, R.anim.anim_like_big);
                // Passing this rather than the runnable is why mode 0 unwraps two levels of
                // target.
                util.setAnimationListener(new ViewAnimationListener(this, 0));
                runnable.activity.likeView.startAnimation(util);
                break;
            case 2: {
                SearchResultWebClient client = (SearchResultWebClient)target;
                client.result.tutorialButton.setVisibility(View.VISIBLE);
                ActivitySearchResult activity = client.result;
                activity.tutorialButton.startAnimation(AnimationUtils.loadAnimation(activity.appContext, R.anim.alpha_animation_enter));

                // Posted on tutorialView, so the mode 1 BackgroundTaskRunnable runs on the main
                // thread 1200 ms after the button starts fading in.
                activity.tutorialView.postDelayed(new BackgroundTaskRunnable(this, 1), 1200L);
                break;
            }
            case 3:
                ActivityWithSearch search = (ActivityWithSearch)target;
                search.overlayView.setVisibility(View.GONE);
                search.engineList.setVisibility(View.GONE);

                if (search instanceof NewMainActivity) {
                    NewMainActivity activity = (NewMainActivity) search;
                    // The keyboard is reopened only when mainPager.getCurrentItem() lies strictly between 0 and
                    // pageCount - 1. For example, with pageCount 4 that means 1 or 2.
                    if (activity.mainPager.getCurrentItem() > 0 && activity.mainPager.getCurrentItem() < activity.pageCount - 1) {
                        // Shows the keyboard only if the input still has focus, so it is not
                        // forced up after focus has moved away.
                        if (search.searchInput.hasFocus()) {
                            activity.inputMethodManager.showSoftInput(search.searchInput, 0);
                        }
                    }
                }
                break;
            case 4:
                CoinAnimationListener listener = (CoinAnimationListener)target;
                // The toast appears only for the incoming animation. The string is formatted with
                // position as its argument.
                if (!listener.animateOut) {
                    String msg = listener.context.getString(R.string.AwardCoinAdd, listener.position);
                    ToastHelper.showToast(listener.context, msg, Toast.LENGTH_SHORT);
                }
                break;
            case 5:
                HistoryAdapter fragment0 = (HistoryAdapter)target;
                // The delete buttons of the saved pages slide in once: the fragment's flag is
                // cleared only when the animation ends. Mode 8 does the same for the full history.
                fragment0.fragment.pendingRefresh=false;
                break;
            case 6:
                NewMainActivity mainActivity = (NewMainActivity)target;
                // Trends are shown only while the input keeps focus, but the panel is hidden
                // either way.
                if (mainActivity.searchInput.hasFocus()) {
                    mainActivity.showTrendLayout();
                }
                mainActivity.panelLayout.setVisibility(View.GONE);
                break;
            case 7:
                BaseSearchFragment frag = ((DeleteButtonScrollListener) target).owner;
                // Clears updatePending and hides the delete button once its exit animation ends.
                frag.updatePending = false;
                frag.deleteButton.setVisibility(View.GONE);
                break;
            case 8:
                // Uses the fragments-package HistoryAdapter, not the handlers-package one cast in
                // mode 5.
                fenromex.msearch.ui.fragments.HistoryAdapter fragm2 = (fenromex.msearch.ui.fragments.HistoryAdapter)target;
                fragm2.fragment.needsRefresh=false;
                break;
            default:
                // Every mode outside 0 to 8 lands here and expects a SearchBookmarksFragment
                // target.
                SearchBookmarksFragment frag2 = (SearchBookmarksFragment)target;
                frag2.tizerLayout.setVisibility(View.GONE);
        }
    }
}
