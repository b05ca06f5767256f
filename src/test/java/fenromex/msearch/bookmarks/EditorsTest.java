/*
 * Exercises the bookmark and reading-list editors under Robolectric by opening ActivityBookmarks
 * on a tab through BookmarksHubTest helpers, tapping a control, and following the intent it
 * started into the editor activity. Each test types into the editor's fields, taps save, and then
 * checks the editor's state, the store singleton and what was persisted to the bookmark file or
 * the reading_info preferences. The singletons are cleared before every test so the stores reload
 * for the new application, and waitFor polls while running pending main-thread work for results
 * that arrive later.
 */
package fenromex.msearch.bookmarks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.history.SearchRepository;
import fenromex.msearch.R;
import fenromex.msearch.data.item.Bookmark;
import fenromex.msearch.ui.activity.ActivityBookmarks;
import fenromex.msearch.ui.activity.ActivityChangeBookmark;
import fenromex.msearch.ui.activity.ActivityChangeReading;
import fenromex.msearch.util.helpers.BookmarkManager;
import fenromex.msearch.util.helpers.ReadingListManager;
import fenromex.stubserver.StubServer;

// Jobs 59 (ActivityChangeBookmark) and 60 (ActivityChangeReading), opened from ActivityBookmarks.
@RunWith(RobolectricTestRunner.class)
public class EditorsTest {
    private Context context;

    @Before
    public void freshStores() {
        ReadingListManager.instance = null;
        SearchRepository.instance = null;
        BookmarkManager.instance = null;
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Checks the condition up to 200 times with 50 ms sleeps, about 10 s, idling the main looper
     * each round so posted work can run; it returns quietly on timeout, so callers assert
     * afterwards.
     */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            BookmarksHubTest.idle();
        }
    }

    /**
     * Takes the next intent the source activity started, requires its target to be cls, and builds
     * that activity from the same intent so its extras reach it, then runs it through setup and
     * idles.
     */
    private static <T extends android.app.Activity> ActivityController<T> follow(android.app.Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(cls, next).setup();
        BookmarksHubTest.idle();
        return controller;
    }

    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Reads the standard message view of the newest dialog, which must exist and be showing.
     */
    private static String alertMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void newBookmarkWithoutNameIsSavedUnderThePageTitle() throws Exception {
        StubServer.start();
        ActivityBookmarks hub = BookmarksHubTest.openTab(context, 1, false).get();
        hub.findViewById(R.id.ivAddBookmark).performClick();
        ActivityChangeBookmark editor = follow(hub, ActivityChangeBookmark.class).get();

        // Only the URL is filled in; the name field stays empty.
        type(editor, R.id.etURLEdit, "https://feedsite.example/sport");
        editor.findViewById(R.id.btnSave).performClick();
        // Saving ends later here, so the test waits for the editor to start finishing.
        waitFor(editor::isFinishing);
        assertTrue(editor.isFinishing());

        Bookmark added = null;
        for (Object o : BookmarkManager.getInstance(context).bookmarks) {
            if ("https://feedsite.example/sport".equals(((Bookmark) o).getUrl())) added = (Bookmark) o;
        }
        assertNotNull(added);
        // With no name typed, the stored name must be sport, text the editor was never given.
        assertEquals("sport", added.getName());
        File file = new File(context.getFilesDir(), "bookmark_list.json");
        // The JSON file may be written later than the in-memory list changes, so this waits until
        // it contains the new URL.
        waitFor(() -> file.exists() && read(file).contains("feedsite.example/sport"));
        assertTrue(read(file).contains("feedsite.example/sport"));
    }

    /**
     * Returns an empty string when the file can't be read, so a waitFor condition stays false
     * instead of throwing.
     */
    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            return "";
        }
    }

    @Test
    public void editingAReadingItemsTitleShowsInTheListAndIsSaved() {
        BookmarksHubTest.storeReadingList(context, "[{\"title\":\"Alpha\",\"url\":\"https://alpha.example/\",\"picture_url\":\"default_favicon.png\"}]");
        ActivityBookmarks hub = BookmarksHubTest.openTab(context, 2, false).get();
        // The change button is tapped before the row so that the row tap starts
        // ActivityChangeReading, which follow then checks.
        hub.findViewById(R.id.btnChangeBookmark).performClick();
        BookmarksHubTest.idle();
        RecyclerView list = hub.readingFragment.recyclerView;
        BookmarksHubTest.row(list, 0).performClick();

        ActivityController<ActivityChangeReading> controller = follow(hub, ActivityChangeReading.class);
        type(controller.get(), R.id.etNameEdit, "Alpha renamed");
        controller.get().findViewById(R.id.btnSave).performClick();
        // Unlike the bookmark editor, saving here finishes the editor at once.
        assertTrue(controller.get().isFinishing());
        // Pausing the editor and idling runs its pending lifecycle and posted work before the
        // hub's row is read back.
        controller.pause();
        BookmarksHubTest.idle();

        TextView title = BookmarksHubTest.row(list, 0).findViewById(R.id.tvSiteTitle);
        assertEquals("Alpha renamed", title.getText().toString());
        assertTrue(context.getSharedPreferences("reading_info", 0).getString("reading_list", "").contains("Alpha renamed"));
    }

    @Test
    public void newReadingItemIsRefusedForABadOrDuplicateUrl() {
        BookmarksHubTest.storeReadingList(context, "[{\"title\":\"Alpha\",\"url\":\"https://alpha.example/\",\"picture_url\":\"default_favicon.png\"}]");
        ActivityBookmarks hub = BookmarksHubTest.openTab(context, 2, false).get();
        hub.findViewById(R.id.ivAddBookmark).performClick();
        ActivityChangeReading editor = follow(hub, ActivityChangeReading.class).get();

        type(editor, R.id.etURLEdit, "not a url");
        editor.findViewById(R.id.btnSave).performClick();
        assertEquals(editor.getString(R.string.SBEVIncorrectURLAlert), alertMessage());

        // An http, www-prefixed form of the stored https URL must still be refused as a duplicate,
        // with an alert naming the host.
        type(editor, R.id.etURLEdit, "http://www.alpha.example");
        editor.findViewById(R.id.btnSave).performClick();
        assertTrue(alertMessage().contains("alpha.example"));
        assertFalse(editor.isFinishing());
        // The count stays at what the manager held after seeding one item, so neither refused URL
        // was added.
        assertEquals(2, ReadingListManager.getInstance(context).items.size());
    }
}
