package app.dispatch;

import android.content.Context;

import app.extensions.ExtensionAdapter;
import fenromex.msearch.util.helpers.ExtensionManager;

import kotlin.jvm.functions.Function0;

/**
 * Initializer of a lazy ExtensionManager: mode 2 for an ExtensionAdapter (owner is the adapter,
 * whose activity gives the context), mode 3 for ExtensionsViewModel (owner is the Application).
 */
public final class LazyExtensionInit implements Function0 {
    public final Object owner;
    public final int mode;

    public LazyExtensionInit(Object owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public final Object invoke() {
        switch (mode) {
            case 2:
                return ExtensionManager.getInstance(((ExtensionAdapter) owner).activity);
            default:
                return ExtensionManager.getInstance((Context) owner);
        }
    }
}
