/*
 * Wraps another audio source in a native stage that can mute it. The constructor builds the native
 * handle from the original source's handle, and muteAudio switches muting on that handle.
 * subscribe and unsubscribe pass native listener handles straight through to it. Destroying the
 * handle frees the native stage and then the wrapped source.
 */
package ru.yandex.speechkit;

import java.util.HashMap;
import java.util.Map;

import ru.yandex.speechkit.internal.NativeToJavaAudioSourceListenerAdapter;

public final class MutingAudioSource extends AudioProcessingHandler {

    private final Map<AudioSourceListener, NativeToJavaAudioSourceListenerAdapter> listenersMapping = new HashMap<AudioSourceListener, NativeToJavaAudioSourceListenerAdapter>();

    public MutingAudioSource(final AudioSource originalSource) {
        super(originalSource);
        setNativeHandle(native_Create(getOriginalSource().getNativeHandle()));
    }

    /**
     * true turns muting on and false turns it off. No Java-side state records the current setting,
     * so the native handle alone holds it.
     */
    public final void muteAudio(final boolean turnOn) {
        native_MuteAudio(getNativeHandle(), turnOn);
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
        // Freeing the native stage before the wrapped source mirrors construction, where the stage
        // was built on top of that source's handle.
        native_Destroy(nativeHandle);
        getOriginalSource().destroy();
    }

    private native long native_Create(final long originalHandle);

    private native void native_MuteAudio(final long handle, final boolean turnOn);

    private native void native_Subscribe(final long handle, final long listener);

    private native void native_Unsubsribe(final long handle, final long audioSourceListener);

    private native void native_Destroy(final long handle);
}
