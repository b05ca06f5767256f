/*
 * Performs one of three deferred UI steps on a FullscreenChromeClient, chosen by the action code
 * given at construction. The steps are entering fullscreen, clearing the preview image, or hiding
 * the swipe info overlay and reporting what changed. It reads and resets flags that the swipe
 * handlers set on the player.
 */
package app.network;

import android.view.View;

import io.appmetrica.analytics.AppMetrica;

import java.util.HashMap;

import fenromex.msearch.ui.activity.ActivitySearchEngine;
import fenromex.msearch.ui.activity.ActivityWithAnimation;

/**
 * Runs one of the fullscreen player's deferred actions, chosen by action.
 */
public final class OverlayRunnable implements Runnable {
    public final int action;
    public final FullscreenChromeClient player;

    public OverlayRunnable(FullscreenChromeClient player, int action) {
        this.action = action;
        this.player = player;
    }

    @Override
    public final void run() {
        switch (this.action) {
            // On an ActivitySearchEngine, if enterFullScreen(true) returns false, the player sets
            // its own fullscreen flags and allows swipes. If it returns true, swipes are disabled.
            // Other activities always get the flags.
            case 0: {
                ActivityWithAnimation activity = this.player.activity;
                if (activity instanceof ActivitySearchEngine) {
                    if (!((ActivitySearchEngine) activity).enterFullScreen(true)) {
                        this.player.swipeAllowed = true;
                        this.player.setFullscreenFlags();
                    } else {
                        this.player.swipeAllowed = false;
                    }
                } else {
                    this.player.setFullscreenFlags();
                }
                return;
            }
            case 1:
                this.player.previewImage.setImageDrawable(null);
                return;
            // Any action other than 0 or 1 lands here. Each set flag sends its own
            // VideoPlayerSwipe event, so a swipe that changed both volume and brightness reports
            // two events. Both flags are cleared so the next hide reports only new changes.
            // Nothing is reported or cleared when infoView is null.
            default: {
                // Hide the volume/brightness info and report what the swipe changed
                View infoView = this.player.infoView;
                if (infoView != null) {
                    infoView.setVisibility(View.GONE);
                    if (this.player.unusedFlag) {
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("volume", this.player.originalVolume);
                        AppMetrica.reportEvent("VideoPlayerSwipe", params);
                    }
                    if (this.player.brightnessChanged) {
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("brightness", this.player.brightnessPercent);
                        AppMetrica.reportEvent("VideoPlayerSwipe", params);
                    }
                    this.player.unusedFlag = false;
                    this.player.brightnessChanged = false;
                }
                return;
            }
        }
    }

}
