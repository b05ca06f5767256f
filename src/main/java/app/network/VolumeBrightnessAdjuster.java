/*
 * Turns ScrollTouchListener swipe callbacks into step changes on a FullscreenChromeClient. In mode
 * 0 the start callback lowers and the end callback raises the music stream volume by one. In any
 * other mode they lower or raise brightness by 5. Volume steps refresh the info icon and text,
 * schedule the overlay to hide, and set the flag that OverlayRunnable later reports and clears.
 */
package app.network;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;

import gesture.ScrollTouchListener;

import fenromex.msearch.R;

/**
 * Mode 0 changes the player's volume on swipes, any other mode its brightness.
 */
public final class VolumeBrightnessAdjuster extends ScrollTouchListener {
    public final int mode;
    public final FullscreenChromeClient player;

    public VolumeBrightnessAdjuster(FullscreenChromeClient player, Context context, int mode) {
        super(context);
        this.mode = mode;
        this.player = player;
    }

    @Override
    public final void onSwipeStart() {
        switch (this.mode) {
            case 0:
                // A stored volume of -1 turns the gesture off. Otherwise 3 goes to 2 and shows the
                // high icon, while 0 stays at 0 and shows the off icon.
                if (this.player.originalVolume != -1) {
                    this.player.infoView.setVisibility(View.VISIBLE);
                    if (this.player.originalVolume > 0) {
                        this.player.originalVolume--;
                        this.player.unusedFlag = true;
                        AudioManager audioManager = (AudioManager) this.player.activity.getSystemService(Context.AUDIO_SERVICE);
                        if (audioManager != null && this.player.originalVolume != -1) {
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, this.player.originalVolume, 0);
                        }
                        this.player.infoIcon.setImageResource(R.drawable.volume_high);
                    } else {
                        this.player.infoIcon.setImageResource(R.drawable.volume_off);
                    }
                    this.player.infoText.setText(String.valueOf(this.player.originalVolume));
                    // Each step restarts the hide, so the overlay stays up while swiping
                    // continues.
                    this.player.scheduleHideInfo();
                }
                return;
            default:
                // Steps down only while above 5, so 10 becomes 5 and 5 stays. applyBrightness is
                // called only when the value changed.
                if (this.player.brightnessPercent > 5) {
                    this.player.brightnessPercent -= 5;
                    FullscreenChromeClient.applyBrightness(this.player);
                }
                return;
        }
    }

    @Override
    public final void onSwipeEnd() {
        switch (this.mode) {
            case 0:
                if (this.player.originalVolume != -1) {
                    this.player.infoView.setVisibility(View.VISIBLE);
                    // Raises the volume by one up to maxVolume. At the maximum, the text, icon and
                    // hide are still refreshed, but no volume is written and the change flag is
                    // not set.
                    if (this.player.originalVolume < this.player.maxVolume) {
                        this.player.originalVolume++;
                        this.player.unusedFlag = true;
                        AudioManager audioManager = (AudioManager) this.player.activity.getSystemService(Context.AUDIO_SERVICE);
                        if (audioManager != null && this.player.originalVolume != -1) {
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, this.player.originalVolume, 0);
                        }
                    }
                    this.player.infoText.setText(String.valueOf(this.player.originalVolume));
                    this.player.infoIcon.setImageResource(R.drawable.volume_high);
                    this.player.scheduleHideInfo();
                }
                return;
            default:
                // Rises in steps of 5 while below 100, so 95 becomes 100 and then stays.
                if (this.player.brightnessPercent < 100) {
                    this.player.brightnessPercent += 5;
                    FullscreenChromeClient.applyBrightness(this.player);
                }
                return;
        }
    }

}
