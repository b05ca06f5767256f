/*
 * Handles three kinds of clicks for a ZenFragment, chosen by the action code fixed at
 * construction, working directly on the owner's mainActivity, feedLayout, errorLayout and webView.
 * Action 0 reports an AppMetrica event and opens a profile page, action 1 animates the feed layout
 * closed, and any other code is the retry path after an error.
 */
package fenromex.msearch.ui.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import io.appmetrica.analytics.AppMetrica;

import java.util.Formatter;

import fenromex.msearch.util.helpers.HeightCollapseAnimation;
import fenromex.msearch.util.helpers.HideOnAnimationEndListener;

public final class MenuClickListener implements View.OnClickListener {
    public final ZenFragment owner;
    public final int action; // 0 - open zen, 1 - collapse layout, other - hide error layout and reload

    public MenuClickListener(ZenFragment owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                AppMetrica.reportEvent("ZenMenuClick");
                // language is used as the top-level domain of the profile URL; the event is
                // reported before the page opens.
                owner.mainActivity.openUrl(
                        new Formatter().format("https://zen.yandex.%s/user", owner.language).toString());
                break;
            case 1:
                ViewGroup layout = owner.feedLayout;
                try {
                    // The collapse starts from the current measured height and lasts one
                    // millisecond per density-independent pixel plus 300; for example 600 px at
                    // density 2 gives 300 + 300 = 600 ms.
                    int measuredHeight = layout.getMeasuredHeight();
                    Animation animation = new HeightCollapseAnimation(measuredHeight, layout);
                    animation.setDuration((int) (measuredHeight
                            / layout.getContext().getResources().getDisplayMetrics().density) + 300);
                    animation.setAnimationListener(new HideOnAnimationEndListener(layout));
                    layout.startAnimation(animation);
                } catch (Exception e) {
                    layout.setVisibility(View.GONE);
                }
                break;
            default:
                // Retry path: hides the error overlay and reloads the WebView's current page.
                owner.errorLayout.setVisibility(View.GONE);
                owner.webView.reload();
                break;
        }
    }
}
