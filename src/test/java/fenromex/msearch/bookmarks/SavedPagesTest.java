/*
 * Robolectric tests of the saved offline pages screen. Each test first stores pages the way the
 * app keeps them: an .mht file in the bookmark directory plus a SaveBookmark row written through
 * SearchRepository on a worker thread. It then builds ActivitySaveBookmark and polls its
 * FragmentSaveBookmarkList until the asynchronous load reaches the main looper. Shared singletons
 * are cleared before each test, and every activity built is recorded so it can be torn down
 * afterwards. The tests use the real views for sorting, edit mode, search, delete and clear-all,
 * then check the listed titles, the files on disk, the sort preference and the intents or results
 * produced.
 */
package fenromex.msearch.bookmarks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.dispatch.TaskRunnable;
import app.history.SearchRepository;
import fenromex.msearch.R;
import fenromex.msearch.data.history.SaveBookmark;
import fenromex.msearch.ui.activity.ActivitySaveBookmark;
import fenromex.msearch.ui.activity.ActivitySearchEngine;
import fenromex.msearch.ui.activity.FragmentSaveBookmarkList;

// Job 61: the saved offline pages screen (ActivitySaveBookmark + FragmentSaveBookmarkList).
@RunWith(RobolectricTestRunner.class)
public class SavedPagesTest {
    /**
     * The Robolectric application, reset per test and used for paths, preferences and strings.
     */
    private Context context;
    /**
     * Every controller built by open, kept so closeScreens can take each activity through its full
     * teardown.
     */
    private final List<ActivityController<ActivitySaveBookmark>> opened = new ArrayList<>();

    @Before
    public void freshStores() {
        // Nulls the shared instance fields so objects bound to an earlier test's app are not
        // reused here.
        SearchRepository.instance = null;
        fenromex.msearch.util.helpers.HelperDispatcher.instance = null; // paths of this test's app
        fenromex.msearch.util.helpers.VisualHistory.instance = null;
        fenromex.msearch.util.helpers.ExtensionManager.instance = null; // no save-page extension
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void closeScreens() {
        // the fragments stay on the process-wide EventBus until destroyed
        for (ActivityController<ActivitySaveBookmark> c : opened) c.pause().stop().destroy();
        SearchRepository.instance = null;
    }

    /** A page saved as the app saves it: an .mht file in save_bookmark and a SaveBookmark row. */
    private SaveBookmark savePage(String name, long time) throws Exception {
        // The directory may not exist on a fresh app, so it is created first; mkdirs returning
        // false when it already exists is ignored.
        File dir = new File(SearchRepository.getBookmarkDirectory(context));
        dir.mkdirs();
        File file = new File(dir, name + ".mht");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A minimal MIME header plus the name keeps each file non-empty: for "old" that is 21
            // header bytes plus 3, so 24 bytes are recorded as its size.
            out.write(("MIME-Version: 1.0\r\n\r\n" + name).getBytes());
        }
        // The absolute file path becomes webArchiveUrl, which later tests expect back in the
        // "search_engine_url" extra; time decides the list order.
        SaveBookmark page = new SaveBookmark(name, "https://" + name + ".example/", "default_favicon.png",
                file.getAbsolutePath(), time, file.length());
        // The insert runs on its own thread and is joined, so the row is stored before savePage
        // returns and the screen opened next sees it.
        Thread t = new Thread(new TaskRunnable(7, SearchRepository.getInstance(context), page));
        t.start();
        t.join();
        return page;
    }

    private FragmentSaveBookmarkList open(boolean fromBrowser) {
        // setup() takes the activity to resumed; the "open_cur_browser" extra decides whether a
        // tap starts the browser or returns a result.
        ActivityController<ActivitySaveBookmark> c = Robolectric.buildActivity(ActivitySaveBookmark.class,
                new Intent(context, ActivitySaveBookmark.class).putExtra("open_cur_browser", fromBrowser)).setup();
        opened.add(c);
        return c.get().bookmarkFragment;
    }

    /**
     * Polls up to 100 times with 50 ms sleeps (about 5 s), idling the main looper each round so
     * results posted from background threads are delivered; the final assert fails the test on
     * timeout.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static List<String> titles(FragmentSaveBookmarkList f) {
        List<String> t = new ArrayList<>();
        for (Object o : f.items) t.add(((SaveBookmark) o).title);
        return t;
    }

    /**
     * Without a measure and layout the RecyclerView binds no holders and
     * findViewHolderForAdapterPosition returns null, so the list is laid out at a fixed 1080×1920
     * first.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void pagesAreListedNewestFirstTheSortIconReversesThemLeavingEditModeAndATapOpensTheFile() throws Exception {
        long now = System.currentTimeMillis();
        // Timestamps 10 s apart give a fixed order; with no stored preference the list is newest
        // first.
        SaveBookmark old = savePage("old", now - 20000);
        savePage("mid", now - 10000);
        savePage("new", now);
        FragmentSaveBookmarkList fragment = open(false);
        waitFor(() -> fragment.items.size() == 3);
        assertEquals(List.of("new", "mid", "old"), titles(fragment));
        assertEquals("https://new.example/", ((android.widget.TextView) row(fragment.recyclerView, 0)
                .findViewById(R.id.tvSiteURL)).getText().toString());
        // Row 2's top below 480 px means all three rows fit in the top quarter of the 1920 px
        // list.
        assertTrue(row(fragment.recyclerView, 2).getTop() < 1920 / 4); // rows a line tall

        android.widget.Button edit = fragment.getActivity().findViewById(R.id.btnChangeBookmark);
        edit.performClick();
        assertTrue(fragment.selectionMode);
        fragment.getActivity().findViewById(R.id.ivSort).performClick(); // also leaves edit mode
        assertFalse(fragment.selectionMode);
        assertEquals(context.getString(R.string.SBEVEditTitle), edit.getText().toString());
        // The sort click writes false to "save_bookmarks_desc", the key
        // theSortChosenOnceIsKeptForTheNextVisit relies on.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("save_bookmarks_desc", true));
        waitFor(() -> titles(fragment).equals(List.of("old", "mid", "new")));

        // After reversal row 0 is "old", so its file path is the one expected in the started
        // intent.
        row(fragment.recyclerView, 0).performClick();
        Intent browser = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(ActivitySearchEngine.class.getName(), browser.getComponent().getClassName());
        assertEquals(old.webArchiveUrl, browser.getStringExtra("search_engine_url"));
        assertTrue(browser.getStringExtra("search_engine_url").endsWith(".mht"));
        // Building the browser from the captured intent shows the saved file's path is what its
        // WebView loads.
        ActivitySearchEngine engine = Robolectric.buildActivity(ActivitySearchEngine.class, browser).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(old.webArchiveUrl, shadowOf(engine.currentTab.webView).getLastLoadedUrl());
    }

    @Test
    public void theSortChosenOnceIsKeptForTheNextVisit() throws Exception {
        long now = System.currentTimeMillis();
        savePage("old", now - 20000);
        savePage("new", now);
        // Stored before the screen opens, so the first load already comes ascending: "old" then
        // "new".
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("save_bookmarks_desc", false).commit();
        FragmentSaveBookmarkList fragment = open(false);
        waitFor(() -> fragment.items.size() == 2);
        assertEquals(List.of("old", "new"), titles(fragment));
    }

    @Test
    public void fromTheBrowserATapHandsTheSavedFileBack() throws Exception {
        SaveBookmark page = savePage("one", System.currentTimeMillis());
        FragmentSaveBookmarkList fragment = open(true);
        waitFor(() -> fragment.items.size() == 1);
        row(fragment.recyclerView, 0).performClick();
        Activity activity = fragment.getActivity();
        // Opened from the browser, a tap finishes this screen with RESULT_OK and the file path
        // instead of starting a new browser.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(page.webArchiveUrl, shadowOf(activity).getResultIntent().getStringExtra("search_engine_url"));
    }

    // a search, one with no match and the cleared field leave no earlier search observed: a delete
    // then lists exactly the pages left
    @Test
    public void searchMatchesUrlOrTitle() throws Exception {
        long now = System.currentTimeMillis();
        savePage("cats", now - 1000);
        savePage("dogs", now);
        FragmentSaveBookmarkList fragment = open(false);
        waitFor(() -> fragment.items.size() == 2);
        EditText field = fragment.getView().findViewById(R.id.etTextSearch);
        // "cats.example" appears only in the URL of "cats", never in a title, so this exercises
        // the URL match.
        field.setText("cats.example");
        waitFor(() -> titles(fragment).equals(List.of("cats")));
        field.setText("nothing");
        waitFor(() -> fragment.items.isEmpty());
        field.setText("");
        waitFor(() -> fragment.items.size() == 2);
        fragment.getActivity().findViewById(R.id.btnChangeBookmark).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Row 0 is "dogs", the newest page, so deleting it must leave only "cats".
        row(fragment.recyclerView, 0).findViewById(R.id.ivDel).performClick();
        waitFor(() -> titles(fragment).equals(List.of("cats")));
        // Gives any late result from the earlier searches time to arrive; the list must still hold
        // "cats" alone.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("cats"), titles(fragment));
    }

    @Test
    public void deleteInEditModeRemovesFileAndRowAndClearAllRemovesEverything() throws Exception {
        long now = System.currentTimeMillis();
        SaveBookmark first = savePage("first", now);
        SaveBookmark second = savePage("second", now - 1000);
        savePage("third", now - 2000);
        FragmentSaveBookmarkList fragment = open(false);
        waitFor(() -> fragment.items.size() == 3);

        fragment.getActivity().findViewById(R.id.btnChangeBookmark).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // "first" is the newest page, so it sits in row 0; its delete icon is shown only in edit
        // mode.
        View del = row(fragment.recyclerView, 0).findViewById(R.id.ivDel);
        assertEquals(View.VISIBLE, del.getVisibility());
        del.performClick();
        // Checked without waiting: the file is gone as soon as the click returns, while the rows
        // update asynchronously.
        assertFalse(new File(first.webArchiveUrl).exists());
        waitFor(() -> titles(fragment).equals(List.of("second", "third")));
        SearchRepository repository = SearchRepository.getInstance(context);
        SaveBookmark[] left = new SaveBookmark[1];
        // The repository lookup runs on a separate thread and is joined before its result is read.
        Thread t = new Thread(() -> left[0] = repository.findBookmark(first.webArchiveUrl));
        t.start();
        t.join();
        assertNull(left[0]);

        fragment.deleteButton.performClick(); // the round button is "clear all" in edit mode
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> fragment.items.isEmpty());
        // Clear-all removes the whole bookmark directory, not only the files inside it.
        waitFor(() -> !new File(SearchRepository.getBookmarkDirectory(context)).exists());
        assertFalse(new File(second.webArchiveUrl).exists());
        assertEquals(1, fragment.adapter.getItemCount()); // the empty-list placeholder row
        assertTrue(row(fragment.recyclerView, 0).findViewById(R.id.tvEmptyOffline).isShown()); // the extension hint
    }
}
