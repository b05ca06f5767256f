/*
 * Keeps the app's bookmark list as a lazily loaded singleton. getBookmarks reads
 * bookmark_list.json from the files directory, or takes the loader's defaults when that file is
 * absent, and caches the list in a field that save later replaces. startLoading raises the three
 * need flags and hands the manager to a background runnable; save uses it too, after swapping in a
 * new list and optionally posting a change event. addSystemBookmarks reorders a caller's list so
 * visible bookmarks come first, inserts any missing system entries at the visible/hidden boundary
 * and keeps hidden ones behind them.
 */
package fenromex.msearch.util.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import events.BookmarksChangedEvent;
import fenromex.msearch.R;
import fenromex.msearch.data.item.Bookmark;

import app.handlers.BackgroundTaskRunnable;
import app.search.SearchEngineLoader;

public final class BookmarkManager {
    /**
     * Index of the first hidden bookmark (the separator row goes there); -1 when none is hidden,
     * an empty list included. Every element must be a Bookmark.
     */
    public static int indexOfFirstHidden(List<?> bookmarks) {
        for (int index = 0; index < bookmarks.size(); index++) {
            if (((Bookmark) bookmarks.get(index)).isHidden()) return index;
        }
        return -1;
    }

    /**
     * Created once by initInstance and null until then.
     */
    public static BookmarkManager instance;
    public static final Object lock = new Object();
    public final File filesDir;
    /**
     * Null until the first getBookmarks call; after that the same list object goes to every caller
     * until save swaps it.
     */
    public ArrayList bookmarks;
    /**
     * startLoading raises all three together before its thread starts, so the background runnable
     * sees them set.
     */
    public boolean needsReload = false;
    public boolean needsSave = false;
    public boolean needsDefaults = false;

    /**
     * Only the files directory is kept, so the manager holds no reference to the context itself.
     */
    public BookmarkManager(Context context) {
        this.filesDir = context.getFilesDir();
    }

    /**
     * Locks the class monitor, so concurrent calls cannot interleave their edits. The -382 entry
     * is dropped and re-added visible while mayRemoveBookmark holds: on every init call, and on
     * ordinary calls until the preference is stored false. Otherwise it is added hidden, and only
     * if missing. Trace with visible [A,B,C], hidden [H] and no system entries: position is 3, and
     * the result is [A,B,C,-412,-543,-654,-382,H], because each later insert at position pushes
     * the earlier ones right.
     */
    public static synchronized void addSystemBookmarks(
            Context context, ArrayList bookmarks, boolean isInit) {
        AppSettings settings = AppSettings.getInstance(context);
        boolean mayRemoveBookmark =
                isInit
                        || ((SharedPreferences) settings.appPrefs)
                        .getBoolean("may_update_chat_gpt_bookmark", true);
        Iterator iterator = bookmarks.iterator();
        ArrayList hiddenBookmarks = new ArrayList();
        boolean hasChatGptBookmark = false;
        boolean hasQR = false;
        boolean hasVoice = false;
        boolean hasSearchByPhoto = false;
        // Removing through the iterator keeps the loop valid. Hidden bookmarks are taken out here
        // and appended later, so they end up after all visible ones in their old relative order.
        while (iterator.hasNext()) {
            Bookmark bookmark = (Bookmark) iterator.next();
            if (bookmark.getId() == -654) {
                hasQR = true;
            } else if (bookmark.getId() == -543) {
                hasVoice = true;
            } else if (bookmark.getId() == -412) {
                hasSearchByPhoto = true;
            } else if (bookmark.getId() == -382) {
                hasChatGptBookmark = true;
                // When removal is allowed, the stored copy is dropped and replaced below by a
                // fresh one. continue skips the hidden check, so the dropped entry is not also
                // collected.
                if (mayRemoveBookmark) {
                    iterator.remove();
                    continue;
                }
            }
            if (bookmark.isHidden()) {
                hiddenBookmarks.add(bookmark);
                iterator.remove();
            }
        }
        // position is the number of visible bookmarks, the boundary where system entries go in. It
        // is not advanced after inserts.
        int position = bookmarks.size();
        bookmarks.addAll(hiddenBookmarks);
        Bookmark bookmark =
                new Bookmark(
                        -382,
                        "chat_ai_icon.png",
                        context.getString(R.string.BookmarkChatAi),
                        "https://chat-ai.app.example",
                        "",
                        false);
        if (mayRemoveBookmark) {
            // The fresh -382 entry goes no further than index 11: with position 5 it lands at 5,
            // with position 20 at 11.
            if (position > 11) {
                bookmarks.add(11, bookmark);
            } else {
                bookmarks.add(position, bookmark);
            }
            // On init the preference is left alone, so the next ordinary call still replaces the
            // entry once more.
            if (!isInit) {
                ((SharedPreferences) settings.appPrefs)
                        .edit()
                        .putBoolean("may_update_chat_gpt_bookmark", false)
                        .apply();
            }
        } else if (!hasChatGptBookmark) {
            bookmark.setHidden(true);
            // With no visible bookmarks, add appends to the very end, after the hidden ones,
            // rather than inserting at index 0.
            if (position == 0) {
                bookmarks.add(bookmark);
            } else {
                bookmarks.add(position, bookmark);
            }
        }

        // Each missing system entry is built and inserted at the same position, so entries added
        // later end up before earlier ones.
        if (!hasQR) {
            Bookmark b =
                    new Bookmark(
                            -654,
                            "qr_scanner.png",
                            context.getString(R.string.QRCodeTitle),
                            "qrcodes://",
                            "qrcodes://",
                            true);
            if (position == 0) {
                bookmarks.add(b);
            } else {
                bookmarks.add(position, b);
            }
        }
        if (!hasVoice) {
            Bookmark b =
                    new Bookmark(
                            -543,
                            "voice_home_button.png",
                            context.getString(R.string.VoiceSearchTitle),
                            "voices://",
                            "voices://",
                            true);
            if (position == 0) {
                bookmarks.add(b);
            } else {
                bookmarks.add(position, b);
            }
        }
        if (!hasSearchByPhoto) {
            Bookmark b =
                    new Bookmark(
                            -412,
                            "image_search_icon_bookmark.png",
                            context.getString(R.string.SearchByPhotoName),
                            "image_search://",
                            "image_search://",
                            true);
            if (position == 0) {
                bookmarks.add(b);
            } else {
                bookmarks.add(position, b);
            }
        }
    }

    /**
     * Set when the list is replaced; the speed dial rebuilds its tiles and clears it.
     */
    public boolean changed = true;

    /**
     * Both this and getInstance lock the class monitor. Only the first context passed is used;
     * later ones are ignored.
     */
    public static synchronized void initInstance(Context appContext) {
        if (instance == null) {
            instance = new BookmarkManager(appContext);
        }
    }

    /**
     * Calls the synchronized initInstance while already holding the same class lock, which Java
     * allows because the lock is reentrant.
     */
    public static synchronized BookmarkManager getInstance(Context appContext) {
        if (instance == null) {
            initInstance(appContext);
        }
        return instance;
    }

    /**
     * Loads on the first call only: a present file is parsed; otherwise the loader's defaults are
     * taken and startLoading is triggered. Later calls return the cached list even if the file
     * changes.
     */
    public final ArrayList getBookmarks(Context context) {
        if (bookmarks == null) {
            File bookmarkFile = new File(filesDir, "bookmark_list.json");
            if (bookmarkFile.exists()) {
                bookmarks = readBookmarksFile();
            } else {
                bookmarks = SearchEngineLoader.loadBookmarks(context);
                startLoading();
            }
        }
        return bookmarks;
    }

    /**
     * Returns an empty list when the file is missing, empty (Gson yields null) or fails to parse.
     * Exceptions are swallowed, and the reader is closed in finally.
     */
    public final ArrayList readBookmarksFile() {
        ArrayList list = new ArrayList();
        Gson gson = new GsonBuilder().create();
        BufferedReader reader = null;
        try {
            File file = new File(filesDir, "bookmark_list.json");
            if (file.exists()) {
                reader = new BufferedReader(new FileReader(file));
                list = (ArrayList) gson.fromJson(reader, new TypeToken<ArrayList<Bookmark>>() {
                }.getType());
                list = list == null ? new ArrayList() : list;
            }
        } catch (Exception e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return list;
    }

    /**
     * Writing the flags before Thread.start guarantees the new thread sees them. Each call starts
     * a separate thread.
     */
    public final void startLoading() {
        needsReload = true;
        needsDefaults = true;
        needsSave = true;
        new Thread(new BackgroundTaskRunnable(this, 10)).start();
    }

    /**
     * Makes list the bookmarks and writes it to bookmark_list.json in the background; with notify
     * the screens showing bookmarks are told.
     */
    public static void save(Context context, ArrayList list, boolean notify) {
        // The given list itself becomes the cached list, so later changes the caller makes to it
        // show through getBookmarks.
        BookmarkManager manager = getInstance(context);
        manager.bookmarks = list;
        manager.changed = true;
        manager.startLoading();
        if (notify) {
            EventBus.getDefault().post(new BookmarksChangedEvent());
        }
    }

    /**
     * Builds a new list on each call, keeps the order and leaves the source list unchanged. The
     * null check covers getBookmarks returning null.
     */
    public final ArrayList getVisibleBookmarks(Context context) {
        List bookmarks = getBookmarks(context);
        ArrayList visibleBookmarks = new ArrayList();
        if (bookmarks != null) {
            Iterator iterator = bookmarks.iterator();
            while (iterator.hasNext()) {
                Bookmark bookmark = (Bookmark) iterator.next();
                if (!bookmark.isHidden()) {
                    visibleBookmarks.add(bookmark);
                }
            }
        }
        return visibleBookmarks;
    }
}
