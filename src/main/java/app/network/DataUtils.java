/*
 * Static file and debug helpers: recursive folder sizes, a sub-list range check, cookie-sparing
 * deletion, the WebView data folder path, a path-and-size listing, and a log-level test. The file
 * helpers walk directories by recursion and treat a null listFiles() result as an empty folder. No
 * state is shared between them.
 */
package app.network;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.util.List;

import kotlin.Pair;
import kotlin.text.StringsKt;

public final class DataUtils {
    public static final DataUtils instance = new DataUtils();
    public static final DataUtils shared = new DataUtils();
    public static final DataUtils standard = new DataUtils();

    public DataUtils() {}

    /**
     * Sums the byte lengths of all plain files below the directory, recursing into subfolders;
     * folders themselves add nothing.
     */
    public static long folderSize(File directory) {
        long length = 0;
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                length += file.isDirectory() ? folderSize(file) : file.length();
            }
        }
        return length;
    }

    /**
     * With size 5, the range 2..5 passes, -1..3 and 0..6 throw IndexOutOfBoundsException, and 4..2
     * throws IllegalArgumentException.
     */
    public static void checkSubListRange(int fromIndex, int toIndex, int size) {
        if (fromIndex < 0 || toIndex > size) {
            throw new IndexOutOfBoundsException("fromIndex: " + fromIndex + ", toIndex: " + toIndex + ", size: " + size);
        }
        if (fromIndex > toIndex) {
            throw new IllegalArgumentException("fromIndex: " + fromIndex + " > toIndex: " + toIndex);
        }
    }

    // Deletes files and emptied folders, leaving anything whose name matches "Cookie" in place.
    public static void deleteRecursively(File file) {
        // The name match ignores case, so "cookies" is kept too.
        if (!StringsKt.contains(file.getName(), "Cookie", true)) {
            if (file.isDirectory()) {
                File[] children = file.listFiles();
                if (children != null) {
                    for (File child : children) {
                        deleteRecursively(child);
                    }
                }
                // Listing again after the children are handled means a folder that still holds a
                // kept item is not deleted.
                File[] remainingChildren = file.listFiles();
                if (remainingChildren != null && remainingChildren.length == 0) {
                    file.delete();
                }
            } else {
                file.delete();
            }
        }
    }

    /**
     * Context.getDataDir() exists only from API 24; below that the parent of the files folder
     * gives the same app data root.
     */
    public static File getWebViewDataDir(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= 24) {
            return new File(context.getDataDir(), "app_webview");
        }
        return new File(context.getFilesDir().getParentFile(), "app_webview");
    }

    /**
     * Adds a path-to-size pair for the directory with its total size, then one for each file and,
     * by recursion, each subfolder, so nested bytes appear again under every enclosing folder's
     * entry.
     */
    public static void collectFileSizes(File directory, List fileList) {
        if (directory.isDirectory()) {
            fileList.add(new Pair(directory.getAbsolutePath(), Long.valueOf(folderSize(directory))));
            File[] files = directory.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        collectFileSizes(file, fileList);
                    } else {
                        fileList.add(new Pair(file.getAbsolutePath(), Long.valueOf(file.length())));
                    }
                }
            }
        } else {
            fileList.add(new Pair(directory.getAbsolutePath(), Long.valueOf(directory.length())));
        }
    }

    /**
     * Levels of 4 (Log.INFO) and above always pass; lower ones pass only if enabled for that tag.
     */
    public boolean isLoggable(int level) {
        return 4 <= level || Log.isLoggable("FirebaseCrashlytics", level);
    }
}
