/*
 * Wraps another audio source in a native echo-cancelling stage. The constructor creates the native
 * handle from the original source's handle, and subscribe, unsubscribe and destroy go to that
 * handle. Callers feed reference audio through appendCancellationBuffer and end it with
 * finishEchoCancelling. Destroying the handle also destroys the wrapped source, so both share one
 * lifetime.
 */
package ru.yandex.speechkit;

import java.nio.ByteBuffer;

import ru.yandex.speechkit.internal.SKLog;

public final class EchoCancellingAudioSource extends AudioProcessingHandler {

    public EchoCancellingAudioSource(final AudioSource originalSource) {
        super(originalSource);
        setNativeHandle(native_Create(getOriginalSource().getNativeHandle()));
    }

    public final void appendCancellationBuffer(final SoundInfo soundInfo, final ByteBuffer pcm) throws Exception {
        // A heap-backed buffer throws here, before the sound info is looked at.
        if (!pcm.isDirect()) throw new Exception("Direct buffer is accepted only");
        // Only sound info with one channel, sample size 2 and PCM format reaches native code.
        // Anything else, such as stereo PCM with channel count 2, is only logged, and the buffer
        // is dropped without an exception.
        if (soundInfo.getChannelCount() != 1 || soundInfo.getSampleSize() != 2 || soundInfo.getFormat() != SoundFormat.PCM) {
            SKLog.e("Failed to append cancellation buffer with sound info: " + soundInfo);
        } else {
            native_AppendCancellationBuffer(getNativeHandle(), soundInfo.getChannelCount(), soundInfo.getSampleRate(),
                    soundInfo.getSampleSize(), pcm);
        }
    }

    public final void finishEchoCancelling() {
        native_FinishEchoCancelling(getNativeHandle());
    }

    @Override
    protected final void subscribe(final long nativeListener) {
        native_Subscribe(getNativeHandle(), nativeListener);
    }

    @Override
    protected final void unsubscribe(final long nativeListener) {
        native_Unsubsribe(getNativeHandle(), nativeListener);
    }

    @Override
    public final void destroyHandle(final long nativeHandle) {
        // The native stage is freed first, and only then the wrapped source.
        native_Destroy(nativeHandle);
        getOriginalSource().destroy();
    }

    private native long native_Create(final long originalHandle);

    private native void native_AppendCancellationBuffer(final long handle, final int channelCount,
                                                        final int sampleRate, final int sampleSize, final ByteBuffer pcm);

    private native void native_FinishEchoCancelling(long handle);

    private native void native_Subscribe(final long handle, final long listener);

    private native void native_Unsubsribe(final long handle, final long listener);

    private native void native_Destroy(final long handle);
}
