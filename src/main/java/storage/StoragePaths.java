package storage;

import android.content.Context;

import app.history.SearchRepository;

/**
 * Where the app keeps the pages it saves: HelperDispatcher checks file URLs against this root.
 */
public final class StoragePaths {

    public static String getRootPath(Context context) {
        return SearchRepository.getBookmarkDirectory(context);
    }
}
