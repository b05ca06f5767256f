package app.display;

import android.graphics.Bitmap;
import android.widget.ImageView;

import app.favicon.FaviconLoader;
import app.favicon.FaviconRequest;

/**
 * Posted to the main thread once a favicon is downloaded: shows it in the request's view, unless
 * the view has been bound to another URL meanwhile.
 */
public final class DisplayCallback implements Runnable {
    public final FaviconLoader loader;
    public final Bitmap bitmap;
    public final FaviconRequest request;

    public DisplayCallback(FaviconLoader loader, Bitmap bitmap, FaviconRequest request) {
        this.loader = loader;
        this.bitmap = bitmap;
        this.request = request;
    }

    @Override
    public final void run() {
        if (!loader.isStale(request)) {
            loader.applyBitmap((ImageView) request.imageView, bitmap, request.isRoundedImage, (String) request.url, request.bookmark);
        }
    }
}
