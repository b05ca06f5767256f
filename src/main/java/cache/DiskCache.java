package cache;

import android.content.Context;

import java.io.File;

/**
 * The folder where FaviconLoader keeps downloaded icons, one file per URL hash
 * (files/favicons).
 */
public final class DiskCache {
    public final File cacheDir;

    public DiskCache(Context context) {
        cacheDir = new File(context.getFilesDir(), "favicons");
        cacheDir.mkdirs();
    }
}
