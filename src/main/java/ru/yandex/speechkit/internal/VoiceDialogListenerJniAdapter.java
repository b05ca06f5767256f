/*
 * Gives the listener relay a native counterpart: the constructor creates a native binding and
 * stores its handle in an inner NativeHandleHolder, which VoiceDialogJniImpl receives through
 * getNativeHandle. destroy releases the binding explicitly, and finalize calls it again when the
 * object is collected.
 */
package ru.yandex.speechkit.internal;

import java.lang.ref.WeakReference;

import ru.yandex.speechkit.VoiceDialog;
import ru.yandex.speechkit.VoiceDialogListener;

public class VoiceDialogListenerJniAdapter extends VoiceDialogListenerAdapter {

    public VoiceDialogListenerJniAdapter(VoiceDialogListener listener,
                                         WeakReference<VoiceDialog> voiceDialogRef) {
        super(listener, voiceDialogRef);
        // Runs after the superclass constructor, so the listener, dialog reference and Handler are
        // set before the native binding exists.
        nativeHandleHolder.setNativeHandle(native_listenerBindingCreate());
    }

    private native long native_listenerBindingCreate();

    final native void native_listenerBindingDestroy(long nativeHandle);

    public void destroy() {
        nativeHandleHolder.destroy();
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();

        // The base finalize runs first, then destroy frees the binding if no explicit destroy call
        // has done so.
        destroy();
    }

    public long getNativeHandle() {
        return nativeHandleHolder.getNativeHandle();
    }

    /**
     * The anonymous holder sends its release to native_listenerBindingDestroy, since this class
     * already extends the listener adapter instead.
     */
    private final NativeHandleHolder nativeHandleHolder = new NativeHandleHolder() {
        @Override
        protected void destroyHandle(long nativeHandle) {
            native_listenerBindingDestroy(nativeHandle);
        }
    };
}
