/*
 * Posted tasks for activities with a suggest panel, chosen by the action code: 0 shows the
 * voice-mistake dialog, 1 reveals and animates the coin view and schedules it to hide, and any
 * other action hides the coin. Action 1 stores a new action-2 instance in the activity's
 * hideRunnable field and posts it on the activity's handler. Those two shared fields tie each
 * showing of the coin to its later hiding.
 */
package app.handlers;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import fenromex.msearch.R;
import fenromex.msearch.data.item.rest.AppInfo;
import fenromex.msearch.ui.activity.ActivitySearchEngine;
import fenromex.msearch.ui.activity.ActivitySearchResult;
import fenromex.msearch.ui.activity.ActivityWithSuggest;
import fenromex.msearch.ui.fragments.VoiceMistakeDialog;
import fenromex.msearch.util.helpers.StatsCounter;
import fenromex.msearch.util.helpers.ToastHelper;

public final class SuggestRunnable implements Runnable {

    public final int action;
    final public ActivityWithSuggest suggestActivity;

    public SuggestRunnable(ActivityWithSuggest activitySearchEngine, int action) {
        this.action = action;
        suggestActivity = activitySearchEngine;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                // The tag lookup stops a second copy of the dialog from being added, and a
                // finishing activity is skipped.
                if (!suggestActivity.isFinishing() && suggestActivity.getSupportFragmentManager().findFragmentByTag("DialogFragmentVoiceMistake") == null) {
                    try {
                        new VoiceMistakeDialog().show(suggestActivity.getSupportFragmentManager(), "DialogFragmentVoiceMistake");
                    } catch (Exception e) {
                        ToastHelper.showToast(suggestActivity, suggestActivity.getString(R.string.SVVoiceMistake), Toast.LENGTH_LONG);
                    }
                }
                break;
            case 1:
                suggestActivity.coinView.setVisibility(View.VISIBLE);
                suggestActivity.coinView.setClickable(true);

                // The counter pair that is rotated depends on the concrete activity type; other
                // subclasses count nothing.
                if (suggestActivity instanceof ActivitySearchResult) {
                    StatsCounter.getInstance(suggestActivity.getApplicationContext()).rotateCounter("coin_searches_show", "coin_searches");
                } else if (suggestActivity instanceof ActivitySearchEngine) {
                    StatsCounter.getInstance(suggestActivity.getApplicationContext()).rotateCounter("coin_pages_show", "coin_pages");
                }

                Animation a = AnimationUtils.loadAnimation(suggestActivity.getApplicationContext(), R.anim.ads_down_up);
                suggestActivity.coinView.startAnimation(a);
                // Missing app info, a missing gamification block or a time of zero or less leaves
                // the coin shown with no hide scheduled.
                int showTime = 0;
                AppInfo appInfo = suggestActivity.appParams.appInfo;
                if (appInfo != null && appInfo.gamification != null) {
                    showTime = appInfo.gamification.coinShowTime;
                }
                if (showTime > 0) {
                    // Removes any hide still pending from an earlier showing, so each showing gets
                    // its full delay.
                    if (suggestActivity.handler != null && suggestActivity.hideRunnable != null) {
                        suggestActivity.handler.removeCallbacks(suggestActivity.hideRunnable);
                    }
                    suggestActivity.hideRunnable = new SuggestRunnable(suggestActivity, 2);
                    if (suggestActivity.handler == null) {
                        suggestActivity.handler = new Handler();
                    }
                    // coinShowTime is in seconds: 5 becomes a delay of 5000 ms, and the L suffix
                    // makes the product a long.
                    suggestActivity.handler.postDelayed(suggestActivity.hideRunnable, showTime * 1000L);
                }
                break;
            default:
                suggestActivity.hideCoin();
                break;
        }
    }
}
