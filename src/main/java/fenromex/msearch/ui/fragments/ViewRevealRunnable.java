/*
 * Work run for MainFeedFragment, where the kind set at construction picks one of two actions: kind
 * 0 reveals the feed container, any other kind resets the WebView's bottom margin.
 */
package fenromex.msearch.ui.fragments;

import android.widget.FrameLayout;

import fenromex.msearch.ui.view.FrameLayoutSize;
import fenromex.msearch.ui.view.RoundedView;
import fenromex.msearch.util.helpers.ToastHelper;

public final class ViewRevealRunnable implements Runnable {
    public final int kind;
    public final MainFeedFragment owner;

    public ViewRevealRunnable(MainFeedFragment mainFeedFragment, int i) {
        this.kind = i;
        this.owner = mainFeedFragment;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // Shows the feed, turns interception off, animates its height from the measured
                // height to getAvailableHeight() with duration argument 300, then squares off both
                // top corners of the rounded view.
                this.owner.feedViews.feedContainer.setVisibility(0);
                this.owner.interceptLayout.interceptEnabled = false;
                FrameLayoutSize frame = this.owner.feedViews.feedContainer;
                ToastHelper.animateHeight(frame, frame.getMeasuredHeight(), this.owner.feedViews.feedContainer.getAvailableHeight(), 300);
                RoundedView roundedView = this.owner.roundedView;
                roundedView.topLeftRadius = 0.0f;
                roundedView.invalidate();
                RoundedView roundedView2 = this.owner.roundedView;
                roundedView2.topRightRadius = 0.0f;
                roundedView2.invalidate();
                // Resumes the WebView only if the fragment had paused it, and clears the flag.
                if (this.owner.webPaused) {
                    this.owner.webView.onResume();
                    this.owner.webPaused = false;
                    return;
                }
                return;
            default:
                MainFeedFragment mainFeedFragment = this.owner;
                int i = MainFeedFragment.REQUEST_NONE;
                ((FrameLayout.LayoutParams) mainFeedFragment.webView.getLayoutParams()).bottomMargin = 0;
                this.owner.interceptLayout.requestLayout();
                return;
        }
    }
}
