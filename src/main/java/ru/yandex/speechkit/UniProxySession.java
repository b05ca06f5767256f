/*
 * Wraps a native session object created from a URL. The constructor stores the handle returned by
 * native_Create, and destroyHandle passes a handle to native_Destroy. getUrl reads the URL back
 * from the native side on every call.
 */
package ru.yandex.speechkit;

import androidx.annotation.NonNull;

import ru.yandex.speechkit.internal.NativeHandleHolder;

public final class UniProxySession extends NativeHandleHolder {

    UniProxySession(String url) {
        setNativeHandle(native_Create(url));
    }

    @Override
    public final synchronized void destroy() {
        super.destroy();
    }

    public final String getUrl() {
        return native_GetUrl(getNativeHandle());
    }

    @Override
    public final void destroyHandle(long handle) {
        native_Destroy(handle);
    }

    @NonNull
    @Override
    public final String toString() {
        // Calls getUrl(), so each call to toString makes a native call.
        return "UniProxySession {" +
                "handle = " + getNativeHandle() +
                ", url = " + getUrl() +
                '}';
    }

    private native long native_Create(String url);

    private native void native_Destroy(long nativeHandle);

    private native String native_GetUrl(long nativeHandle);
}
