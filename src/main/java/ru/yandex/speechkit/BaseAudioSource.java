/*
 * Base audio source that keeps its listeners, recording state and pending stop waiters on a single
 * HandlerThread, the working thread, and touches them only through posted runnables. Public calls
 * post work to that thread, and methods ending in Locked assume they already run there. A
 * BaseAudioSource$AudioRecordThread does the capture and posts data and state changes back to the
 * same thread. Subscribing here does not start recording by itself; startLocked is called by
 * subclasses such as AutoStartStopAudioSource.
 */
package ru.yandex.speechkit;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import ru.yandex.speechkit.internal.SKLog;

abstract class BaseAudioSource implements AudioSource {
    private static final int CHANNELS_COUNT = 1;
    private static final int BYTES_PER_SAMPLE = 2;

    // Only workingThread have access to these members
    final List<AudioSourceListener> listeners = new ArrayList<>();
    /**
     * Non-null from startLocked until the record thread's completion clears it; isStarted tests
     * this field.
     */
    BaseAudioSource$AudioRecordThread audioRecordThread;
    private BaseAudioSource$AudioRecordState audioRecordState = BaseAudioSource$AudioRecordState.IDLE;
    private Error audioRecordError;
    /**
     * Latches of callers waiting for the current stop. fireAndResetStopEvents counts them all down
     * together and empties the list.
     */
    private List<CountDownLatch> stopEvents = new ArrayList<>();


    final int bufferCaptureTimeout;
    Context context;

    private final Handler workingThreadHandler;
    private final HandlerThread workingThread;
    private final SoundInfo soundInfo;


    protected BaseAudioSource(Context context, int sampleRate, int bufferCaptureTimeout) {
        this.context = context;
        this.bufferCaptureTimeout = bufferCaptureTimeout;

        // Describes what the record thread produces: PCM, one channel and two bytes per sample,
        // matching its 16-bit mono AudioRecord.
        this.soundInfo = new SoundInfo(SoundFormat.PCM, CHANNELS_COUNT, sampleRate, BYTES_PER_SAMPLE);

        // The working thread starts in the constructor and runs until finalize quits it.
        workingThread = new HandlerThread("BaseAudioSource.WorkingHandlerThread");
        workingThread.start();
        workingThreadHandler = new Handler(workingThread.getLooper());
    }

    @Override
    public SoundInfo getSoundInfo() {
        return soundInfo;
    }

    @Override
    public int getBufferCaptureTimeout() {
        return bufferCaptureTimeout;
    }

    /**
     * Добавление слушателя, слушатель будет удержан
     *
     */
    @Override
    public void subscribe(final AudioSourceListener listener) {
        SKLog.logMethod();
        post(new Runnable() {
            @Override
            public void run() {
                subscribeLocked(listener);
            }
        });
    }

    /**
     * Удаление слушателя, слушатель освободится
     */
    @Override
    public void unsubscribe(final AudioSourceListener listener) {
        SKLog.logMethod();
        post(new Runnable() {
            @Override
            public void run() {
                unsubscribeLocked(listener);
            }
        });
    }

    /**
     * Остановка записи, ожидает её завершения
     */
    @Override
    public void stop() {
        SKLog.logMethod();
        final CountDownLatch latch = new CountDownLatch(1);
        boolean posted = post(new Runnable() {
            @Override
            public void run() {
                stopLocked(latch);
            }
        });

        // Blocks until stopLocked releases the latch, which happens at once if nothing is
        // recording. If the post is refused, for example after the looper has quit, it returns
        // without waiting.
        if (posted) {
            try {
                latch.await();
            } catch (InterruptedException e) {/*Do nothing*/}
        }
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        stop();
        // stop() runs before the quit so that its runnable can still be processed. After the quit,
        // posts are refused.
        workingThread.quit();
    }

    protected boolean post(Runnable runnable) {
        return workingThreadHandler.post(runnable);
    }

    protected boolean hasListeners() {
        return !listeners.isEmpty();
    }

    protected boolean isStarted() {
        return audioRecordThread != null;
    }


    // Методы с суффиксом Locked вызываются в workingThread

    protected void startLocked() {
        SKLog.logMethod();
        if (isStarted()) {
            SKLog.d("audioRecordThread is already running");
            return;
        }
        audioRecordThread = new BaseAudioSource$AudioRecordThread(this);
        audioRecordThread.start();
    }

    protected void stopLocked(CountDownLatch latch) {
        SKLog.logMethod();// -> stopRecording() if audioRecordThread is interrupted
        if (latch != null) {
            stopEvents.add(latch);
        }

        // If nothing is running, this latch and any earlier ones are released now. Otherwise the
        // record thread is interrupted, and its completion releases them once recording has
        // stopped.
        if (!isStarted()) {
            fireAndResetStopEvents();
            return;
        }

        if (!audioRecordThread.isInterrupted()) audioRecordThread.interrupt();

    }

    protected void subscribeLocked(AudioSourceListener listener) {
        SKLog.logMethod();
        if (listener == null) {
            SKLog.e("Trying to subscribe null listener");
            return;
        }
        // Null and duplicate listeners are logged and ignored, so each listener is held at most
        // once.
        if (listeners.contains(listener)) {
            SKLog.e("Trying to subscribe already subscribed listener");
            return;
        }
        listeners.add(listener);
        // A new listener is told the current state at once, for example onAudioSourceStarted if
        // recording is already running. In IDLE it gets no call.
        sendAudioRecordStateToListenerLocked(listener);
    }

    protected void unsubscribeLocked(AudioSourceListener listener) {
        SKLog.logMethod();
        listeners.remove(listener);
    }

    private void sendAudioRecordStateToListenerLocked(AudioSourceListener listener) {
        SKLog.logMethod();
        switch (audioRecordState) {
            case STARTED:
                listener.onAudioSourceStarted(this);
                break;
            case STOPPED:
                listener.onAudioSourceStopped(this);
                break;
            case ERROR:
                Error error = audioRecordError;
                // A missing error object is replaced with a generic error 2, so onAudioSourceError
                // never receives null.
                if (error == null) {
                    SKLog.e("audioRecordState=ERROR but audioRecordError is null");
                    error = new Error(2, "Unknown audio error");
                }
                listener.onAudioSourceError(this, error);
                break;
            default:
        }
    }

    final void setAudioRecordStateLocked(BaseAudioSource$AudioRecordState audioRecordState, Error audioRecordError) {
        SKLog.logMethod();
        this.audioRecordState = audioRecordState;
        this.audioRecordError = audioRecordError;
        for (AudioSourceListener listener : listeners) {
            sendAudioRecordStateToListenerLocked(listener);
        }
        // STOPPED is broadcast once and then becomes IDLE, so a listener that subscribes later
        // gets no stale stop callback. STARTED and ERROR stay as they are.
        if (this.audioRecordState == BaseAudioSource$AudioRecordState.STOPPED) {
            this.audioRecordState = BaseAudioSource$AudioRecordState.IDLE;
        }
    }

    final void fireAndResetStopEvents() {
        SKLog.logMethod();
        for (CountDownLatch stopEvent : stopEvents) {
            stopEvent.countDown();
        }
        stopEvents.clear();
    }
}
