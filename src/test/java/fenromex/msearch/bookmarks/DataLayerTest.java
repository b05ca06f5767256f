/*
 * Round-trips the app's two local stores under Robolectric: a bookmark list saved through
 * BookmarkManager and re-read from its JSON file, and a history row inserted and deleted through
 * DatabaseTask and queried through the repository's DAO. A third test sorts two bookmarks with
 * FavBookmarkComparator without touching storage. The before-each reset drops both singletons so
 * the managers and getInstance build fresh ones against the new application. Database work goes
 * through runOffMain, which starts a thread and joins it before the test continues.
 */
package fenromex.msearch.bookmarks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.history.DatabaseTask;
import app.history.HistoryItem;
import app.history.SearchRepository;
import fenromex.msearch.data.item.Bookmark;
import fenromex.msearch.util.helpers.BookmarkManager;

// Jobs 20 and 34: the speed-dial list in bookmark_list.json and a History row in SmartSearchDb,
// written and read back through the app's own stores.
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    @Before
    public void freshStores() {
        // the stores are process singletons; each test gets a new app with new files
        BookmarkManager.instance = null;
        SearchRepository.instance = null;
    }

    @Test
    public void bookmarkListSurvivesWriteAndRead() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The second entry carries a hidden flag and a fractional click count of 1.5, so the
        // read-back checks show whether both survive the file.
        Bookmark bookmark = new Bookmark(-777, "default_favicon.png", "Example", "https://example.org/", "", false);
        bookmark.setHidden(true);
        bookmark.changeClickInfo(1.5);
        ArrayList<Bookmark> list = new ArrayList<>();
        list.add(new Bookmark(1, "yahoo.png", "Yahoo", "https://www.yahoo.example/", "", false));
        list.add(bookmark);

        BookmarkManager.save(context, list, false);
        File file = new File(context.getFilesDir(), "bookmark_list.json");
        // The file can appear after save returns, so this polls up to 100 times at 50 ms, about 5
        // s; on timeout the assertion below fails.
        for (int i = 0; i < 100 && !file.exists(); i++) {
            Thread.sleep(50);
        }
        // Synchronizing on BookmarkManager.lock means the check runs only while no other thread
        // holds that monitor.
        synchronized (BookmarkManager.lock) {
            assertTrue(file.exists());
        }

        ArrayList read = new BookmarkManager(context).readBookmarksFile();
        // ArrayList equality is order-sensitive and relies on Bookmark.equals for each element of
        // the raw list read back.
        assertEquals(list, read);
        Bookmark back = (Bookmark) read.get(1);
        assertTrue(back.isHidden());
        assertTrue(back.isUserBookmark());
        assertEquals(1.5, Bookmark.getClickInfo(back).clickCount, 0.0);
        // Of the two saved entries only the second is hidden, so exactly one visible bookmark is
        // expected.
        assertEquals(1, new BookmarkManager(context).getVisibleBookmarks(context).size());
    }

    @Test
    public void speedDialRanksOnceClickedBookmarksLatestFirstAlsoAMonthApart() {
        Bookmark older = new Bookmark(1, "yahoo.png", "Yahoo", "https://www.yahoo.example/", "", false);
        Bookmark newer = new Bookmark(2, "default_favicon.png", "Example", "https://example.org/", "", false);
        older.changeClickInfo(1);
        newer.changeClickInfo(1);
        // one click each, so both average 0 and the later last click decides; 30 days is past an int of ms
        Bookmark.getClickInfo(older).lastClickTime -= 30L * 24 * 60 * 60 * 1000;
        // The L suffix keeps 30 × 24 × 60 × 60 × 1000 = 2,592,000,000 in a long, above
        // Integer.MAX_VALUE of 2,147,483,647; moving the first click to the shifted last click
        // puts both of the older bookmark's times 30 days back.
        Bookmark.getClickInfo(older).firstClickTime = Bookmark.getClickInfo(older).lastClickTime;
        ArrayList<Bookmark> list = new ArrayList<>();
        list.add(older);
        list.add(newer);
        java.util.Collections.sort(list, Bookmark.FavBookmarkComparator);
        assertEquals(newer, list.get(0));
    }

    @Test
    public void historyRowSurvivesWriteAndRead() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SearchRepository repository = SearchRepository.getInstance(context);
        HistoryItem item = new HistoryItem("https://example.org/news", "News", "https://example.org/favicon.ico",
                1700000000000L, "Google", "news today", "https://www.google.example/");

        // Task type 0 is expected to store the row, since the query after it must find it with
        // every field intact.
        runOffMain(new DatabaseTask(repository, item, 0));
        HistoryItem[] read = new HistoryItem[1];
        // The one-element array carries the result out of the lambda, and the join makes the other
        // thread's write visible to the test thread.
        runOffMain(() -> read[0] = repository.database.historyDao().queryHistory("https://example.org/news", "News"));
        assertNotNull(read[0]);
        assertEquals("news today", read[0].search);
        assertEquals("Google", read[0].engine);
        assertEquals(1700000000000L, read[0].timestamp);
        assertEquals("https://www.google.example/", read[0].referrerUrl);

        // taskType 2 deletes the row with that url and title
        runOffMain(new DatabaseTask(repository, item, 2));
        runOffMain(() -> read[0] = repository.database.historyDao().queryHistory("https://example.org/news", "News"));
        assertNull(read[0]);
        // After the delete the database must not be left inside a transaction.
        assertFalse(repository.database.inTransaction());
    }

    /**
     * Runs the work on a new thread and blocks until it ends, so each database step finishes
     * before the next one starts.
     */
    private static void runOffMain(Runnable runnable) throws InterruptedException {
        Thread thread = new Thread(runnable);
        thread.start();
        thread.join();
    }
}
