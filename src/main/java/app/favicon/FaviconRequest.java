package app.favicon;

import android.widget.ImageView;

import fenromex.msearch.data.item.Bookmark;

/**
 * One pending favicon download of FaviconLoader: the icon url, the view it is for and how it is
 * shown there once the bitmap arrives (rounded or not, the bookmark's own colour).
 */
public final class FaviconRequest {
    public final FaviconLoader loader;
    public final String url;
    public final ImageView imageView;
    public final boolean isRoundedImage;
    public final Bookmark bookmark;

    public FaviconRequest(FaviconLoader loader, String url, ImageView imageView, boolean isRoundedImage, Bookmark bookmark) {
        this.loader = loader;
        this.url = url;
        this.imageView = imageView;
        this.isRoundedImage = isRoundedImage;
        this.bookmark = bookmark;
    }
}
