package fenromex.msearch.ui.fragments;

import android.webkit.ValueCallback;

/**
 * A no-op ValueCallback; any string delivered, null included, is dropped.
 */
public final class StringValueCallback implements ValueCallback<String> {
    @Override
    public final void onReceiveValue(String str) {
        // the returned value is ignored
    }
}
