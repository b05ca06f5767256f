/*
 * Tracks one playback of a cached MediaPlayer so it can be cancelled only once and its optional
 * callback fired on demand; AudioHelper creates one per sound, flags it stopped from the player's
 * completion listener, and cancels it before starting another sound.
 */
package ru.yandex.speechkit.gui;

import android.media.MediaPlayer;

class AudioCompletion {
    public AudioCompletion(
        final MediaPlayer player,
        final AudioHelper.AudioCompletionCallback onCompletion) {
        this.player = player;
        this.callback = onCompletion;
    }

    public void fireCompletion() {
        if (callback != null) {
            callback.onCompletion();
        }
    }

    public void cancelPlayer() {
        if (isPlayerCanceled) {
            return;
        }
        isPlayerCanceled = true;
        // Pausing is skipped once the player has played to its end; the rewind still runs so the
        // cached player starts from zero next time.
        if (!isPlayerStopped) {
            player.pause();
        }
        player.seekTo(0);
    }

    public void playerStopped(final MediaPlayer player) {
        if (this.player == player) {
            this.isPlayerStopped = true;
        }
    }

    private final MediaPlayer player;
    private final AudioHelper.AudioCompletionCallback callback;
    private boolean isPlayerStopped = false;
    private boolean isPlayerCanceled = false;
}
