/*
 * Keeps bitmaps by key, with a byte total measured by sizeOf and checked against maxSize;
 * trimToSize evicts from the least recently used end until the total fits.
 */
package app.favicon;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class BitmapMemoryCache {
    /**
     * The true flag orders iteration by access, so get moves an entry to the end and the first
     * entry is the oldest.
     */
    public final Map<String, Bitmap> lruMap = Collections.synchronizedMap(new LinkedHashMap<>(10, 1.5f, true));

    public long currentSize = 0;
    public long maxSize = 1000000;

    /**
     * Bytes per row times rows; a null bitmap counts as 0.
     */
    public static long sizeOf(Bitmap bitmap) {
        if (bitmap == null)
            return 0;
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    public BitmapMemoryCache() {
        // use 25% of available heap size
        maxSize = Runtime.getRuntime().maxMemory() / 4;
    }

    public final void trimToSize() {
        lruMap.size();
        if (currentSize <= maxSize)
            return;

        Iterator<Map.Entry<String, Bitmap>> iterator = lruMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Bitmap> entry = iterator.next();
            long bitmapSize = sizeOf(entry.getValue());
            currentSize -= bitmapSize;
            iterator.remove();
            if (currentSize <= maxSize)
                break;
        }
        lruMap.size();
    }
}
