package app.callbacks;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.handlers.ExtensionCallback;
import app.imagedownload.BitmapCallback;
import fenromex.msearch.data.item.rest.Extension;
import fenromex.msearch.ui.fragments.SetupExtensionDialog;
import fenromex.msearch.util.helpers.WebViewHelper;

/**
 * Waits for the icon of an extension fetched by ExtensionCallback, then offers it: the install
 * dialog, or the "already installed" one. The dialogs read the icon from the loader's file cache,
 * so the bitmap itself is not used. Mode 4: an extension link on a web page (owner is the
 * ExtensionCallback of the page's WebViewHelper, host the page fragment, whose child fragments the
 * dialog joins). Mode 5: owner is a Context and host the FragmentManager to show the dialog in.
 */
public final class ImageLoadedCallback implements BitmapCallback {
    public final Object owner;
    public final Object host;
    public final Extension extension;
    public final int mode;

    public ImageLoadedCallback(Object owner, Object host, Extension extension, int mode) {
        this.owner = owner;
        this.host = host;
        this.extension = extension;
        this.mode = mode;
    }

    @Override
    public final void onBitmapLoaded(Bitmap bitmap) {
        switch (mode) {
            case 4:
                WebViewHelper helper = (WebViewHelper) ((ExtensionCallback) owner).target;
                SetupExtensionDialog.showExtensionDialog(helper.appContext, ((Fragment) host).getChildFragmentManager(), extension);
                return;
            default:
                SetupExtensionDialog.showExtensionDialog((Context) owner, (FragmentManager) host, extension);
        }
    }
}
