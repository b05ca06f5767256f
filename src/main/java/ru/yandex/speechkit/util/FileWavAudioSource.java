/*
 * Plays the audio data of a parsed WAV file to subscribed listeners in chunks of at most 3200
 * bytes, read on a separate background thread. Listener bookkeeping, state changes and stop
 * latches all run on one HandlerThread reached through post, so the methods ending in Locked run
 * only there. The reading thread posts each chunk and each state change back to that thread. The
 * first subscribe starts the reader. When the data runs out or reading fails, the stream is
 * rewound to its marked position, the final state is published and any stop() callers are
 * released, so a later subscribe can play the data again.
 */
package ru.yandex.speechkit.util;

import android.os.Handler;
import android.os.HandlerThread;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import ru.yandex.speechkit.AudioSource;
import ru.yandex.speechkit.AudioSourceListener;
import ru.yandex.speechkit.Error;
import ru.yandex.speechkit.SoundInfo;
import ru.yandex.speechkit.internal.SKLog;
import ru.yandex.speechkit.internal.WavFileHelper;
import ru.yandex.speechkit.internal.WavFileHelper.WavFileInfo;

public class FileWavAudioSource implements AudioSource {
    private static final int BYTE_RATE = 3200;
    private static final int BUFFER_CAPTURE_TIMEOUT = 150;

    /**
     * STOPPED never lasts: setAudioPlayStateLocked reports it to listeners and then turns it into
     * IDLE.
     */
    enum AudioPlayState {
        IDLE,
        STARTED,
        STOPPED,
        ERROR
    }

    public static class Builder {
        private final String pathToWav;

        public Builder(String pathToWav) {
            this.pathToWav = pathToWav;
        }


        /**
         * On success the opened stream is owned by the returned source; if header parsing fails,
         * the stream is closed before the exception is thrown, and every failure surfaces as
         * IllegalStateException.
         */
        public FileWavAudioSource build() {
            File file = new File(this.pathToWav);
            if (!file.exists()) {
                throw new IllegalStateException(String.format("File %s doesn't exists", this.pathToWav));
            } else if (!file.canRead()) {
                throw new IllegalStateException("File not readable!");
            }

            FileInputStream fis;
            try {
                fis = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException("File not found!");
            }

            WavFileInfo wavFileInfo;
            try {
                // The header is read from fis itself, so the source later plays from wherever
                // parsing left the stream.
                wavFileInfo = WavFileHelper.parseWavHeader(fis);
            } catch (IOException e) {
                try {
                    fis.close();
                } catch (IOException ignored) {
                }
                throw new IllegalStateException("Seems to be not a wav file");
            }
            return new FileWavAudioSource(wavFileInfo, fis);
        }
    }

    private final HandlerThread workingThread;
    private final Handler workingThreadHandler;

    private final SoundInfo soundInfo;

    /**
     * Read by the playing thread and rewound by it in stopRecording.
     */
    InputStream inputStream;
    /**
     * Changed and iterated only on the working thread.
     */
    final List<AudioSourceListener> listeners = new ArrayList<AudioSourceListener>();
    /**
     * Non-null exactly while playback is considered started; it is cleared on the working thread
     * by completeWithState.
     */
    AudioPlayingThread audioPlayingThread;

    private AudioPlayState audioPlayState = AudioPlayState.IDLE;

    private Error lastError;

    /**
     * Latches from pending stop() calls; all are counted down together, either right away when
     * nothing plays or once the reader completes.
     */
    private List<CountDownLatch> stopEvents = new ArrayList<CountDownLatch>();

    FileWavAudioSource(WavFileInfo wavFileInfo, InputStream inputStream) {
        this.soundInfo = wavFileInfo.getInfo();

        this.inputStream = new BufferedInputStream(inputStream);

        // The mark is taken at the stream's current position, with the data size as the read
        // limit, so that reset can return here after up to that many bytes have been read, for
        // example after all 32000 bytes of a 32000-byte data chunk.
        this.inputStream.mark(wavFileInfo.getDataSize());

        this.workingThread = new HandlerThread("FileWavAudioSource.WorkingHandlerThread");
        this.workingThread.start();
        // getLooper needs the thread to be running, which is why start comes first.
        this.workingThreadHandler = new Handler(this.workingThread.getLooper());

    }

    @Override
    public SoundInfo getSoundInfo() {
        return soundInfo;
    }

    @Override
    public int getBufferCaptureTimeout() {
        return BUFFER_CAPTURE_TIMEOUT;
    }

    @Override
    public void subscribe(final AudioSourceListener listener) {
        SKLog.logMethod();
        // Returns at once; the listener is added later on the working thread.
        this.post(new Runnable() {
            @Override
            public void run() {
                subscribeLocked(listener);
            }
        });
    }

    @Override
    public void unsubscribe(final AudioSourceListener listener) {
        SKLog.logMethod();
        this.post(new Runnable() {
            @Override
            public void run() {
                unsubscribeLocked(listener);
            }
        });
    }

    /**
     * Stop thread, blocks current thread till playing will stopped.
     */
    @Override
    public void stop() {
        SKLog.logMethod();
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        // Handler.post returns false once the looper is quitting, and then nothing would count the
        // latch down, so no wait happens; this must not be called on the working thread, which is
        // the one that releases the latch.
        if (this.post(new Runnable() {
            @Override
            public void run() {
                stopLocked(countDownLatch);
            }
        })) {
            try {
                countDownLatch.await();
            } catch (InterruptedException e) {
            }
        }
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        // Stop is requested before quitting so that its posted runnable can still run on the
        // looper.
        this.stop();
        this.workingThread.quit();
    }

    final boolean post(Runnable runnable) {
        return this.workingThreadHandler.post(runnable);
    }

    private boolean isStarted() {
        return audioPlayingThread != null;
    }

    private void startLocked() {
        SKLog.logMethod();
        // Repeat calls do nothing while a reader exists.
        if (isStarted()) {
            SKLog.d("audioPlayingThread is already running");
            return;
        }
        audioPlayingThread = new AudioPlayingThread();
        audioPlayingThread.start();
    }

    final void stopLocked(CountDownLatch stopEvent) {
        SKLog.logMethod();

        // The latch is recorded before the started check, so it is released either immediately
        // below or later by completeWithState.
        if (stopEvent != null) stopEvents.add(stopEvent);

        if (!isStarted()) {
            fireAndResetStopEvents();
            return;
        }

        // The reading loop checks the interrupt flag before each chunk.
        if (!audioPlayingThread.isInterrupted()) audioPlayingThread.interrupt();
    }


    final void subscribeLocked(final AudioSourceListener listener) {
        SKLog.logMethod();
        if (listener == null) {
            SKLog.e("Trying to subscribe null listener");
            return;
        }
        if (listeners.contains(listener)) {
            SKLog.e("Trying to subscribe already subscribed listener");
            return;
        }
        listeners.add(listener);
        // A new listener gets the current state at once; IDLE sends nothing, so a listener added
        // before playback begins gets STARTED later from setAudioPlayStateLocked.
        sendAudioRecordStateToListenerLocked(listener);

        // Any successful subscribe while idle starts playback, not only the first one.
        if (!isStarted()) {
            startLocked();
        }
    }

    final void unsubscribeLocked(final AudioSourceListener audioSourceListener) {
        SKLog.logMethod();
        // Playback keeps running even if no listener remains.
        listeners.remove(audioSourceListener);
    }

    private void sendAudioRecordStateToListenerLocked(AudioSourceListener listener) {
        SKLog.logMethod();
        switch (this.audioPlayState) {
            case STARTED:
                listener.onAudioSourceStarted(this);
                break;
            case STOPPED:
                listener.onAudioSourceStopped(this);
                break;
            case ERROR:
                Error error = this.lastError;
                if (error == null) {
                    SKLog.e("audioPlayState=ERROR but audioRecordError is null");
                    error = new Error(2, "Unknown audio error");
                }
                listener.onAudioSourceError(this, error);
                break;
        }
    }

    /**
     * lastError is replaced even when the new error is null, and every current listener is
     * notified in list order.
     */
    final void setAudioPlayStateLocked(AudioPlayState audioPlayState, Error error) {
        SKLog.logMethod();
        this.audioPlayState = audioPlayState;
        this.lastError = error;
        for (AudioSourceListener listener : listeners) {
            sendAudioRecordStateToListenerLocked(listener);
        }
        // STOPPED state is about to turn into IDLE state, but to omit confusion, don't use STOPPED state as the main one,
        // prefer IDLE
        if (this.audioPlayState == AudioPlayState.STOPPED) {
            this.audioPlayState = AudioPlayState.IDLE;
        }

    }

    final void fireAndResetStopEvents() {
        SKLog.logMethod();
        // Clearing the list after counting down means each latch is released only once.
        for (CountDownLatch stopEvent : stopEvents) {
            stopEvent.countDown();
        }
        stopEvents.clear();
    }

    @Override
    public String toString() {
        return "AudioSource{" +
               "class=" + this.getClass().getSimpleName() +
               ", soundInfo=" + soundInfo +
               ", bufferCaptureTimeout=" + BUFFER_CAPTURE_TIMEOUT +
               '}';
    }

    /**
     * Reads chunks on its own thread and posts each chunk to the working thread for delivery.
     */
    class AudioPlayingThread extends Thread {
        @Override
        public void run() {
            SKLog.logMethod();
            try {
                // Posted rather than set directly, because state and listeners belong to the
                // working thread.
                post(new Runnable() {
                    @Override
                    public void run() {
                        setAudioPlayStateLocked(AudioPlayState.STARTED, null);
                    }
                });
                while (!Thread.interrupted()) {
                    if (inputStream.available() > 0) {
                        // With 5000 bytes available, for example, the chunks are 3200 bytes and
                        // then 1800 bytes.
                        final int buffSize = Math.min(BYTE_RATE, inputStream.available());
                        // A fresh buffer is needed for each chunk, because the posted runnable
                        // delivers it later and the next read must not overwrite it.
                        final ByteBuffer buffer = ByteBuffer.allocateDirect(buffSize);
                        inputStream.read(buffer.array(), 0, buffSize);

                        post(new Runnable() {
                            @Override
                            public void run() {
                                for (AudioSourceListener listener : listeners) {
                                    // Each listener's exception is only logged, so one failing
                                    // listener does not block the rest.
                                    try {
                                        listener.onAudioSourceData(FileWavAudioSource.this, buffer);
                                    } catch (Exception ex) {
                                        SKLog.e(ex.getMessage());
                                    }
                                }
                            }
                        });
                    } else {
                        // With no bytes left, the end of the data takes the same STOPPED path as
                        // an interrupt.
                        throw new InterruptedException();
                    }

                }
            } catch (InterruptedException e) {
                completeWithState(AudioPlayState.STOPPED, null);
                return;
            } catch (final Exception e) {
                SKLog.e(e.getMessage());
                completeWithState(AudioPlayState.ERROR, new Error(2, e.getMessage()));
            }

        }

        /**
         * Rewinds the stream on this thread, then on the working thread publishes the state,
         * clears audioPlayingThread and releases the stop latches. The reader is cleared before
         * the latches are released, so a returning stop() caller already sees nothing started.
         */
        private void completeWithState(final AudioPlayState state, final Error error) {
            SKLog.logMethod();
            stopRecording();
            post(new Runnable() {
                @Override
                public void run() {
                    setAudioPlayStateLocked(state, error);
                    audioPlayingThread = null;
                    fireAndResetStopEvents();
                }
            });
        }

        private void stopRecording() {
            SKLog.logMethod();
            try {
                // If reset fails, the IOException is ignored and the stream stays where reading
                // stopped.
                inputStream.reset();
            } catch (IOException e) {
                //do nothing
            }
        }
    }
}
