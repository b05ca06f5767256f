/*
 * Runnable that reveals SearchBookmarksFragment's teaser layout. It records the shown state on the
 * fragment and on its main activity.
 */
package fenromex.msearch.ui.fragments;

import android.view.View;
import android.view.animation.Animation;

import io.appmetrica.analytics.AppMetrica;

import java.util.HashMap;

import fenromex.msearch.util.helpers.StringUtils;

/**
 * Reveals the tizer layout. Only resultCode 500 animates and reports TizerShow, but every run sets
 * tizerState to 1 and clears tizerHideScheduled.
 */
public final class TizerShowTask implements Runnable {
    public final SearchBookmarksFragment fragment;
    public final int resultCode;
    public final Animation animation;

    public TizerShowTask(SearchBookmarksFragment fragment, int resultCode, Animation animation) {
        this.fragment = fragment;
        this.resultCode = resultCode;
        this.animation = animation;
    }

    @Override
    public final void run() {
        SearchBookmarksFragment fragment = this.fragment;
        if (this.resultCode == 500) {
            // The animation is optional even for result 500; without one the layout just becomes
            // visible.
            if (this.animation != null) {
                fragment.tizerLayout.startAnimation(this.animation);
            }
            String tizerId = fragment.tizer.id;
            HashMap<String, Object> parameters = new HashMap<>();
            // An empty teaser id is reported as "Undefined" so the TizerShow event always carries
            // an id.
            parameters.put("id", StringUtils.isEmpty(tizerId) ? "Undefined" : tizerId);
            AppMetrica.reportEvent("TizerShow", parameters);
        }
        fragment.mainActivity.tizerState = 1;
        fragment.tizerLayout.setVisibility(View.VISIBLE);
        fragment.tizerHideScheduled = false;
    }
}
