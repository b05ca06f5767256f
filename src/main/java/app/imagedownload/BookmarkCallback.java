package app.imagedownload;

/**
 * Told on the main thread when a ContextTask has fetched an icon or picture: tooSmall is true
 * when the image is under 2 px on a side (or could not be read), so the caller falls back to
 * the default favicon.
 */
public interface BookmarkCallback {
    void onResult(boolean tooSmall);
}
