/*
 * Drives the settings screen under Robolectric to check two actions: clearing browsing data
 * empties the saved queries and the recent pages, and resetting bookmarks restores the list
 * SearchEngineLoader.loadBookmarks builds, both in memory and in bookmark_list.json. Each test
 * first nulls the stores' singletons so getInstance builds them from this test's application.
 * Dialogs are confirmed by clicking their buttons, and the main looper is then idled so posted
 * work has run before the assertions. The file test polls the JSON text with waitFor instead of
 * reading it once, so a write that lands after the click is still seen.
 */
package fenromex.msearch.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import androidx.fragment.app.DialogFragment;
import app.search.SearchEngineLoader;
import fenromex.msearch.R;
import fenromex.msearch.ui.activity.ActivitySettings;
import fenromex.msearch.util.helpers.BookmarkManager;
import fenromex.msearch.util.helpers.SearchHistory;
import fenromex.msearch.util.helpers.VisualHistory;
import java.util.List;
import java.util.ArrayList;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import fenromex.msearch.data.item.Bookmark;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

// Jobs 65 (clear browsing data) and 66 (reset bookmarks to the defaults) from the settings screen.
@RunWith(RobolectricTestRunner.class)
public class ClearAndResetTest {
    /**
     * Runs before every test, so one test's queries, pages or bookmarks can't reach the next
     * through a store built on an earlier test's application.
     */
    @Before
    public void freshStores() {
        // the app's singletons for this test's app
        SearchHistory.instance = null;
        VisualHistory.instance = null;
        BookmarkManager.instance = null;
    }

    @Test
    public void clearDialogEmptiesQueriesAndRecentPages() {
        // Seeds one query so that the emptiness check at the end shows the clear removed
        // something, not just that the store started empty.
        SearchHistory.getInstance(RuntimeEnvironment.getApplication()).addQuery("cats");
        ActivitySettings activity = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        activity.findViewById(R.id.btnResetHistory).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The clear dialog is a fragment, so it can only be found by its tag once the idle above
        // has committed the fragment transaction.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DialogFragmentClearAppData");
        dialog.getDialog().findViewById(R.id.btnClear).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((List<?>) SearchHistory.getInstance(activity).items).isEmpty());
        assertTrue(VisualHistory.getInstance(activity).items.isEmpty());
    }

    @Test
    public void confirmedResetRestoresTheDefaultBookmarks() {
        ActivitySettings activity = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        BookmarkManager manager = BookmarkManager.getInstance(activity);
        List<?> bookmarks = manager.getBookmarks(activity);
        int defaults = bookmarks.size();
        bookmarks.remove(0);
        activity.findViewById(R.id.btnResetBookmark).performClick();
        // The reset asks for confirmation with a plain AlertDialog; its positive button is what
        // performs the reset.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(defaults, manager.getBookmarks(activity).size());
        // Equal to a freshly loaded default list, not only the same size as it was before the
        // first entry was removed.
        assertEquals(SearchEngineLoader.loadBookmarks(activity), manager.getBookmarks(activity));
        assertEquals(activity.getString(R.string.SVSRDefaultBookmarksConfirmationComplete), ShadowToast.getTextOfLatestToast());
    }

    // Job 66: the defaults are written to bookmark_list.json, so a new process loads them too
    @Test
    public void resetBookmarksAreWhatTheNextProcessLoads() throws Exception {
        ActivitySettings activity = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        ArrayList<Object> bookmarks = new ArrayList<>(BookmarkManager.getInstance(activity).getBookmarks(activity));
        // A bookmark named Cooking, which is not among the defaults, marks the file: once it shows
        // up on disk the save has been written, and once it is gone the reset has overwritten the
        // file.
        bookmarks.add(0, new Bookmark(-777, "default_favicon.png", "Cooking", "https://cooking.example/", "", false));
        BookmarkManager.save(activity, bookmarks, true);
        File file = new File(activity.getFilesDir(), "bookmark_list.json");
        waitFor(() -> read(file).contains("Cooking"));
        activity.findViewById(R.id.btnResetBookmark).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> !read(file).contains("Cooking"));
        // With the singleton dropped, getInstance has to load the bookmarks again, so the equality
        // shows the defaults came from the file rather than from memory.
        BookmarkManager.instance = null; // a new process
        assertEquals(SearchEngineLoader.loadBookmarks(activity), BookmarkManager.getInstance(activity).getBookmarks(activity));
    }

    /**
     * Returns an empty string when the file can't be read, for example before it exists, so the
     * wait simply keeps polling instead of throwing.
     */
    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            return "";
        }
    }

    /**
     * Polls up to 100 times, 50 ms apart (about 5 seconds), and returns quietly on timeout; it is
     * the assertion that follows which fails if the condition never held.
     */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(50);
    }
}
