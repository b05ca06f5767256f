/*
 * Plays short UI sounds from the app's assets through four lazily created MediaPlayers held by one
 * process-wide instance. Each play call first cancels whatever sound is current and fires its
 * callback early, then wraps the new player in an AudioCompletion stored in the shared field. A
 * Handler task posted for the sound's duration fires the callback later, unless a newer sound has
 * replaced it. The players' completion listeners only flag the current AudioCompletion as stopped.
 * releaseAll cancels the current sound without firing its callback and frees every player, so the
 * next play call creates them again.
 */
package ru.yandex.speechkit.gui;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;

import java.io.IOException;

import ru.yandex.speechkit.internal.SKLog;

public final class AudioHelper {

    AudioHelper() {
    }

    /**
     * The holder class is loaded on the first call, which creates the single instance lazily
     * without explicit locking.
     */
    public static AudioHelper getInstance() {
        return AudioHelper.InstanceHolder.INSTANCE;
    }

    /**
     * The start player is cached after the first call, so later calls reuse it and a different
     * path has no effect until releaseAll clears it.
     */
    public final void playStartSound(Context context, String path, final AudioCompletionCallback onCompletion) {
        EventLoggerRegister.onAudioHelperPlayStartSound();

        if(startMediaPlayer == null) {
           startMediaPlayer = createMediaPlayer(context, path);
        }

        playSound(startMediaPlayer, onCompletion);
    }

    public final void playFinishSound(Context context) {
        if(finishMediaPlayer == null) {
            finishMediaPlayer = createMediaPlayer(context, "sounds/finish.mp3");
        }

        playSound(finishMediaPlayer, null);
    }

    public final void playWaitSound(Context context) {
        if(waitMediaPlayer == null) {
            waitMediaPlayer = createMediaPlayer(context, "sounds/wait.mp3");
        }

        playSound(waitMediaPlayer, null);
    }

    public final void playCancelSound(Context context) {
        if(cancelMediaPlayer == null) {
            cancelMediaPlayer = createMediaPlayer(context, "sounds/cancel.mp3");
        }

        playSound(cancelMediaPlayer, null);
    }

    /**
     * The pending callback is dropped here rather than fired, and its delayed task later finds the
     * field changed and does nothing.
     */
    public final void releaseAll() {
        if (completion != null) {
            completion.cancelPlayer();
            completion = null;
        }
        safeRelease(finishMediaPlayer);
        safeRelease(waitMediaPlayer);
        safeRelease(cancelMediaPlayer);
        safeRelease(startMediaPlayer);

        finishMediaPlayer = null;
        waitMediaPlayer = null;
        cancelMediaPlayer = null;
        startMediaPlayer = null;
    }

    private void safeRelease(MediaPlayer player) {
        if (player != null) {
            player.release();
        }
    }

    private MediaPlayer createMediaPlayer(Context context, String path) {
        MediaPlayer player = new MediaPlayer();

        try {
            AssetFileDescriptor afd = context.getAssets().openFd(path);
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());

            afd.close();
            player.prepare();
            player.setVolume(1.0f, 1.0f);
            player.setLooping(false);
        } catch (IOException e) {
            SKLog.e("Can't play sound: ", e);
        }

        // The listener marks only the AudioCompletion that is current at that moment, and only
        // when it wraps this same player, so its cancelPlayer can skip the pause.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                if (completion != null) {
                    completion.playerStopped(mediaPlayer);
                }
            }
        });

        return player;
    }

    private void playSound(final MediaPlayer mediaPlayer,
                           final AudioCompletionCallback onCompletion) {
        SKLog.logMethod();
        // Cancelling first rewinds the old player, and the early callback lets a caller waiting on
        // the replaced sound go on at once.
        if (completion != null) {
            completion.cancelPlayer();
            completion.fireCompletion();
            completion = null;
        }

        completion = new AudioCompletion(mediaPlayer, onCompletion);
        // A local copy is needed because the posted task must compare against the playback it was
        // created for, not the shared field read later.
        final AudioCompletion posted = completion;
        mediaPlayer.start();
        // The Handler is bound to the calling thread's Looper, and getDuration is in milliseconds,
        // so the callback runs on that thread roughly when the sound ends.
        new Handler().postDelayed(
            new Runnable() {
                @Override
                public void run() {
                    // A later playback has replaced this one; its own task fires it.
                    if(completion != posted) return;
                    if(completion != null) {
                        completion.fireCompletion();
                        completion = null;
                    }
                }
            }, mediaPlayer.getDuration());
    }

    private MediaPlayer finishMediaPlayer;
    private MediaPlayer waitMediaPlayer;
    private MediaPlayer startMediaPlayer;
    private MediaPlayer cancelMediaPlayer;
    /**
     * Holds the single in-flight playback; it is replaced on every play call and set to null once
     * its callback fires or the players are released.
     */
    AudioCompletion completion;

    public interface AudioCompletionCallback {
        void onCompletion();
    }

    private static class InstanceHolder {
        private static final AudioHelper INSTANCE = new AudioHelper();
    }
}
