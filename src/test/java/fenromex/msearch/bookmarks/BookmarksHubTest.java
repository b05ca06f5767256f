/*
 * Drives ActivityBookmarks under Robolectric on its speed-dial (tab 1), reading-list (tab 2) and
 * history (tab 3) tabs. It checks both what the screen lists and what reaches storage: the
 * reading_info preferences, bookmark_list.json and the history database. Each test seeds a store,
 * opens a tab with openTab, then acts through real views: clicks, the edit-mode toggle, confirm
 * dialogs, and drags and swipes. Posted work and animations run only when the main looper is
 * drained by hand. Work on other threads is awaited with waitFor, which gives up silently, so a
 * timeout shows as a later failing assertion.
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
import android.database.DataSetObserver;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import androidx.recyclerview.widget.RecyclerView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.history.DatabaseTask;
import app.history.HistoryItem;
import app.history.SearchRepository;
import fenromex.msearch.R;
import fenromex.msearch.data.item.Bookmark;
import fenromex.msearch.data.item.ReadingItem;
import fenromex.msearch.ui.activity.ActivityBookmarks;
import fenromex.msearch.ui.activity.ActivityChangeBookmark;
import fenromex.msearch.util.helpers.BookmarkManager;
import fenromex.msearch.util.helpers.ReadingListManager;

// Jobs 56 (speed-dial list tab), 57 (reading list tab) and 58 (full history tab) of ActivityBookmarks.
@RunWith(RobolectricTestRunner.class)
public class BookmarksHubTest {
    private Context context;

    /**
     * Runs before each test, so no store carries in-memory lists from the previous test into this
     * one.
     */
    @Before
    public void freshStores() {
        // the stores are process singletons; each test gets a new app with new files
        ReadingListManager.instance = null;
        SearchRepository.instance = null;
        BookmarkManager.instance = null;
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Seeds the reading list as it is stored: a JSON array of title, url and picture_url objects
     * under reading_list. It is written with commit, so it is in the preferences before the
     * activity reads it. reading_transfer is stored as false alongside it.
     */
    static void storeReadingList(Context context, String json) {
        context.getSharedPreferences("reading_info", 0).edit()
                .putBoolean("reading_transfer", false).putString("reading_list", json).commit();
    }

    /**
     * choose_bookmark_fragment picks the tab (1 speed dial, 2 reading list, 3 history in these
     * tests). With open_cur_browser true, a tapped item comes back as the activity's result.
     * setup() takes the activity to resumed, and the idle that follows runs the work posted during
     * startup.
     */
    public static ActivityController<ActivityBookmarks> openTab(Context context, int tab, boolean fromBrowser) {
        Intent intent = new Intent(context, ActivityBookmarks.class)
                .putExtra("choose_bookmark_fragment", tab).putExtra("open_cur_browser", fromBrowser);
        ActivityController<ActivityBookmarks> controller = Robolectric.buildActivity(ActivityBookmarks.class, intent).setup();
        idle();
        return controller;
    }

    /**
     * Robolectric's main looper runs posted messages only when told to; this runs all that are
     * due.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Forces a 1080x1920 layout so the RecyclerView binds its visible rows, then returns the row
     * view at position. A position below the first screen has no view holder, and the call then
     * throws a NullPointerException.
     */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void deletingAReadingItemInEditModeRemovesItAndSavesTheList() {
        storeReadingList(context, "[{\"title\":\"Alpha\",\"url\":\"https://alpha.example/\",\"picture_url\":\"default_favicon.png\"},"
                + "{\"title\":\"Beta\",\"url\":\"https://beta.example/\",\"picture_url\":\"default_favicon.png\"}]");
        ActivityController<ActivityBookmarks> controller = openTab(context, 2, false);
        ActivityBookmarks activity = controller.get();
        RecyclerView list = activity.readingFragment.recyclerView;
        assertEquals(2, list.getAdapter().getItemCount());

        // Switches the tab to edit mode, where the rows' ivDel buttons are clicked next.
        activity.findViewById(R.id.btnChangeBookmark).performClick();
        idle();
        row(list, 0).findViewById(R.id.ivDel).performClick();
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
        // The preferences are read only after pause, so the save may happen as late as onPause.
        controller.pause();

        String saved = context.getSharedPreferences("reading_info", 0).getString("reading_list", "");
        assertFalse(saved.contains("alpha.example"));
        assertTrue(saved.contains("beta.example"));
        // Neither the deleted Alpha nor any testReadingList entry may reach the stored JSON.
        assertFalse(saved.contains("testReadingList"));
    }

    // Job 57: the list's internal test item (ReadingListManager's URL) matches no search
    @Test
    public void searchingTheReadingListNeverListsItsInternalItem() {
        storeReadingList(context, "[{\"title\":\"Alpha\",\"url\":\"https://alpha.example/\",\"picture_url\":\"default_favicon.png\"}]");
        ActivityBookmarks activity = openTab(context, 2, false).get();
        ((EditText) activity.readingFragment.getView().findViewById(R.id.etTextSearch)).setText("app.example");
        idle();
        // Nothing seeded contains app.example, so a count of 0 also shows the internal item was
        // filtered out.
        assertEquals(0, activity.readingFragment.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void tappingAReadingItemHandsItsUrlBackToTheBrowser() {
        storeReadingList(context, "[{\"title\":\"Alpha\",\"url\":\"https://alpha.example/\",\"picture_url\":\"default_favicon.png\"}]");
        ActivityBookmarks activity = openTab(context, 2, true).get();
        // The tab was opened with fromBrowser true, so a tap finishes the hub with RESULT_OK and
        // the URL in search_engine_url.
        row(activity.readingFragment.recyclerView, 0).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("https://alpha.example/", shadowOf(activity).getResultIntent().getStringExtra("search_engine_url"));
    }

    // Jobs 57, 58: the reading list shows alone; its rows and the full history's rows and date header
    // are a line tall, several to a screen, with only their own views
    @Test
    public void readingListAndHistoryRowsAreALineTall() throws Exception {
        storeReadingList(context, "[{\"title\":\"Alpha\",\"url\":\"https://alpha.example/\",\"picture_url\":\"default_favicon.png\"},"
                + "{\"title\":\"Beta\",\"url\":\"https://beta.example/\",\"picture_url\":\"default_favicon.png\"}]");
        ActivityBookmarks hub = openTab(context, 2, false).get();
        // Opened on tab 2, the speed-dial and history fragments exist but are hidden.
        assertTrue(hub.speedLinkFragment.isHidden() && hub.historyFragment.isHidden());
        RecyclerView reading = hub.readingFragment.recyclerView;
        View first = row(reading, 0);
        // 1920 / 4 is 480 px: the second row must start within the top quarter, which keeps the
        // first row under 480 px tall.
        assertTrue(row(reading, 1).getTop() < 1920 / 4);
        assertNull(first.findViewById(R.id.tvEmptyOffline));
        assertEquals(View.GONE, first.findViewById(R.id.tvSize).getVisibility());
        RecyclerView history = historyTabWithTwoVisits().historyFragment.recyclerView;
        // Position 2 is the second visit, after the date header and the first visit. Its top being
        // under 480 px bounds the header and one row together.
        assertTrue(row(history, 2).getTop() < 1920 / 4);
    }

    /**
     * Polls condition up to 100 times, sleeping 50 ms and draining the main looper between checks,
     * so it waits about 5 s at most. On timeout it just returns, and the caller's next assertion
     * reports the failure.
     */
    public static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    /**
     * Runs runnable on a new thread and joins it, so database calls happen off the main thread and
     * are finished before the test goes on.
     */
    private static void runOffMain(Runnable runnable) throws InterruptedException {
        Thread thread = new Thread(runnable);
        thread.start();
        thread.join();
    }

    /** Two pages visited a second apart, then the history tab, once it lists them under their date. */
    private ActivityBookmarks historyTabWithTwoVisits() throws Exception {
        SearchRepository repository = SearchRepository.getInstance(context);
        long now = System.currentTimeMillis();
        // The two visits are 1000 ms apart, close enough to fall under one date header, as the
        // wait below expects.
        runOffMain(new DatabaseTask(repository, new HistoryItem("https://one.example/", "One", "", now - 1000, "", "", ""), 0));
        runOffMain(new DatabaseTask(repository, new HistoryItem("https://two.example/", "Two", "", now, "", "", ""), 0));
        ActivityBookmarks activity = openTab(context, 3, false).get();
        // Three items means the date header plus both visits; they load asynchronously, hence the
        // wait.
        waitFor(() -> activity.historyFragment.items.size() == 3);
        return activity;
    }

    @Test
    public void historyTabListsVisitedPagesUnderADateHeaderAndClearEmptiesIt() throws Exception {
        ActivityBookmarks activity = historyTabWithTwoVisits();
        List items = activity.historyFragment.items;
        assertEquals(3, items.size());
        // The header is a HistoryItem whose url is -111, listed first. The order of the visits
        // after it is not checked.
        assertEquals("-111", ((HistoryItem) items.get(0)).url);
        List<String> urls = new ArrayList<>();
        for (Object o : items.subList(1, 3)) urls.add(((HistoryItem) o).url);
        assertTrue(urls.contains("https://one.example/") && urls.contains("https://two.example/"));

        activity.findViewById(R.id.btnChangeBookmark).performClick();
        idle();
        // In edit mode the delete button opens a confirmation dialog, and its positive button
        // clears the whole history.
        activity.historyFragment.deleteButton.performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // items is the fragment's own list, so the wait sees the clear as soon as it is applied.
        waitFor(() -> items.isEmpty());
        assertTrue(items.isEmpty());
        // An emptied list still shows one row at position 0, the empty-history message.
        View empty = row(activity.historyFragment.recyclerView, 0);
        assertTrue(empty.findViewById(R.id.tvHistoryPage).isShown());
        assertFalse(empty.findViewById(R.id.tvEmptyOffline).isShown()); // the saved pages' extension hint
        HistoryItem[] left = new HistoryItem[1];
        // Reads the database directly, off the main thread, to show the visit left storage and not
        // only the screen.
        runOffMain(() -> left[0] = SearchRepository.getInstance(context).database.historyDao().queryHistory("https://two.example/", "Two"));
        assertNull(left[0]);
    }

    @Test
    public void speedDialTabListsHiddenBookmarksBelowAMarkerAndATapOpensTheEditor() throws Exception {
        Bookmark hidden = new Bookmark(3, "default_favicon.png", "Gamma", "https://gamma.example/", "", false);
        hidden.setHidden(true);
        ArrayList<Bookmark> list = new ArrayList<>();
        list.add(new Bookmark(1, "default_favicon.png", "Alpha", "https://alpha.example/", "", false));
        list.add(new Bookmark(2, "default_favicon.png", "Beta", "https://beta.example/", "", false));
        list.add(hidden);
        BookmarkManager.save(context, list, false);

        ActivityBookmarks activity = openTab(context, 1, false).get();
        List shown = activity.speedLinkFragment.bookmarks;
        // Four entries: the two visible bookmarks, a marker with id -100 at index 2, then the
        // hidden Gamma.
        assertEquals(4, shown.size());
        assertEquals(-100, ((Bookmark) shown.get(2)).getId());
        assertEquals("Gamma", ((Bookmark) shown.get(3)).getName());

        ListView listView = activity.findViewById(R.id.lvSpeedLink);
        listView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        listView.layout(0, 0, 1080, 1920);
        View marker = listView.getChildAt(2); // a thin separator with none of a bookmark's views
        assertTrue(marker.getHeight() < listView.getChildAt(1).getHeight() / 4);
        assertNull(marker.findViewById(R.id.tvSiteTitle));
        // Position 1 is Beta. A tap opens ActivityChangeBookmark with that bookmark in the
        // reading_item extra.
        listView.performItemClick(null, 1, 1);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityChangeBookmark.class.getName(), editor.getComponent().getClassName());
        assertEquals("https://beta.example/", ((Bookmark) editor.getParcelableExtra("reading_item")).getUrl());
        // Position 2 is the marker, and a tap on it starts no screen.
        listView.performItemClick(null, 2, 2);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** A finger put down at (x, y) of view, moved in small steps to (toX, toY) and lifted. */
    static void drag(View view, float x, float y, float toX, float toY) {
        // Sends 40 moves, 8 ms apart, each 1/40 of the way, with coordinates relative to view. For
        // a drag from x 1070 to x -10, the finger moves 27 px per step. The up event comes 8 ms
        // after the last move, at 328 ms.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        int steps = 40;
        for (int i = 1; i <= steps; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 8, MotionEvent.ACTION_MOVE,
                    x + (toX - x) * i / steps, y + (toY - y) * i / steps, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + steps * 8 + 8, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /** Swipes a row of the list, as laid out on the screen, to the left and lets the animation end. */
    static void swipeLeft(RecyclerView list, int position) {
        // Brings the row on screen first, so it has a view holder to find.
        list.scrollToPosition(position);
        idle();
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        float y = item.getTop() + item.getHeight() / 2f;
        // Drags from 10 px inside the right edge to 10 px past the left edge, the full row width.
        drag(list, item.getRight() - 10, y, item.getLeft() - 10, y);
        // Advances the clock 2 s so the swipe animation and any removal it posts run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** In edit mode a finger takes the row at position by its move handle and drags the row's middle to the far edge of the row at to. */
    static void dragByHandle(ListView listView, int position, int to) {
        // Lays the list out at 1080x1920 so that getChildAt(i) is row i. Only rows on the first
        // screen can be dragged this way.
        listView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        listView.layout(0, 0, 1080, 1920);
        View row = listView.getChildAt(position);
        View handle = row.findViewById(R.id.ivMove);
        // The handle must be visible, which holds only once edit mode is on.
        assertEquals(View.VISIBLE, handle.getVisibility());
        float x = handle.getLeft() + handle.getWidth() / 2f;
        int y = row.getTop() + handle.getTop() + handle.getHeight() / 2;
        View target = listView.getChildAt(to);
        // This is how far the finger sits below the row's middle. Adding it to the target edge
        // puts the row's middle on that edge. Example: with the handle centre at y 150 and the row
        // from 100 to 180 (middle 140), the offset is 10, so a drag up to a target whose top is 0
        // ends at y 10.
        int handleBelowMiddle = y - (row.getTop() + row.getHeight() / 2);
        // A drag downward ends at the target's bottom edge and a drag upward at its top edge, so
        // the row passes the target's middle either way.
        drag(listView, x, y, x, (to > position ? target.getBottom() : target.getTop()) + handleBelowMiddle);
        idle();
    }

    // Job 56: in edit mode the third bookmark dragged by its handle to the top is saved first
    @Test
    public void draggingTheThirdBookmarkToTheTopSavesTheNewOrder() throws Exception {
        ArrayList<Bookmark> list = new ArrayList<>();
        list.add(new Bookmark(1, "default_favicon.png", "Alpha", "https://alpha.example/", "", false));
        list.add(new Bookmark(2, "default_favicon.png", "Beta", "https://beta.example/", "", false));
        list.add(new Bookmark(3, "default_favicon.png", "Gamma", "https://gamma.example/", "", false));
        BookmarkManager.save(context, list, false);
        ActivityController<ActivityBookmarks> controller = openTab(context, 1, false);
        ActivityBookmarks activity = controller.get();
        activity.findViewById(R.id.btnChangeBookmark).performClick();
        idle();

        // Row 2 (Gamma) is dragged up onto row 0.
        dragByHandle(activity.findViewById(R.id.lvSpeedLink), 2, 0);

        List shown = activity.speedLinkFragment.bookmarks;
        assertEquals("Gamma", ((Bookmark) shown.get(0)).getName());
        assertEquals("Alpha", ((Bookmark) shown.get(1)).getName());
        assertEquals("Beta", ((Bookmark) shown.get(2)).getName());
        // Pausing saves the new order. The in-memory list is checked at once, while the file is
        // polled below in case it is written later.
        controller.pause();
        assertEquals("Gamma", ((Bookmark) BookmarkManager.getInstance(context).getBookmarks(context).get(0)).getName());
        File file = new File(context.getFilesDir(), "bookmark_list.json");
        waitFor(() -> {
            try {
                String json = new String(Files.readAllBytes(file.toPath()));
                // Gamma must be present and come before Alpha in the JSON text. A missing or
                // unreadable file counts as not yet written.
                return json.indexOf("gamma.example") >= 0 && json.indexOf("gamma.example") < json.indexOf("alpha.example");
            } catch (Exception e) {
                return false;
            }
        });
        String json = new String(Files.readAllBytes(file.toPath()));
        // The text order in the file must match the list order: Gamma, Alpha, Beta.
        assertTrue(json, json.indexOf("gamma.example") < json.indexOf("alpha.example")
                && json.indexOf("alpha.example") < json.indexOf("beta.example"));
    }

    // Job 56: a bookmark dragged below the marker is hidden: it leaves the main grid but stays in the list
    @Test
    public void aBookmarkDraggedBelowTheMarkerIsHidden() {
        Bookmark hidden = new Bookmark(3, "default_favicon.png", "Gamma", "https://gamma.example/", "", false);
        hidden.setHidden(true);
        ArrayList<Bookmark> list = new ArrayList<>();
        list.add(new Bookmark(1, "default_favicon.png", "Alpha", "https://alpha.example/", "", false));
        list.add(new Bookmark(2, "default_favicon.png", "Beta", "https://beta.example/", "", false));
        list.add(hidden);
        BookmarkManager.save(context, list, false);
        ActivityController<ActivityBookmarks> controller = openTab(context, 1, false);
        ActivityBookmarks activity = controller.get();
        activity.findViewById(R.id.btnChangeBookmark).performClick();
        idle();

        // Alpha at row 0 is dragged down onto row 2, the marker, which has Gamma below it.
        dragByHandle(activity.findViewById(R.id.lvSpeedLink), 0, 2);
        List shown = activity.speedLinkFragment.bookmarks;
        assertEquals("Beta", ((Bookmark) shown.get(0)).getName());
        assertEquals(-100, ((Bookmark) shown.get(1)).getId());
        assertEquals("Alpha", ((Bookmark) shown.get(2)).getName());
        // Crossing the marker makes Alpha hidden while it stays in the list.
        assertTrue(((Bookmark) shown.get(2)).isHidden());
        controller.pause();
        List visible = BookmarkManager.getInstance(context).getVisibleBookmarks(context);
        assertEquals(1, visible.size());
        assertEquals("Beta", ((Bookmark) visible.get(0)).getName());
        // The marker is not stored: the saved list keeps three bookmarks, only one of them
        // visible.
        assertEquals(3, BookmarkManager.getInstance(context).getBookmarks(context).size());
    }

    // Job 56: the footer's restore button puts the defaults back, the marker above the hidden one, and tells the list their count
    @Test
    public void restoringTheDefaultsListsThemWithTheMarkerAboveTheHiddenOne() {
        ArrayList<Bookmark> list = new ArrayList<>();
        list.add(new Bookmark(1, "default_favicon.png", "Alpha", "https://alpha.example/", "", false));
        BookmarkManager.save(context, list, false);
        ActivityBookmarks activity = openTab(context, 1, false).get();
        ListAdapter adapter = activity.speedLinkFragment.listView.getAdapter();
        // told[0] keeps the adapter count at its last notification; -1 means the adapter was never
        // notified.
        int[] told = {-1}; // what the list view last learnt, as its own observer does
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                told[0] = adapter.getCount();
            }
        });
        // The restore button opens a confirmation dialog, and its positive button restores the
        // defaults.
        activity.speedLinkFragment.restoreButton.performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        List shown = activity.speedLinkFragment.bookmarks;
        // The marker is second to last, directly above the single hidden default.
        assertEquals(-100, ((Bookmark) shown.get(shown.size() - 2)).getId());
        assertEquals("Fox News", ((Bookmark) shown.get(shown.size() - 1)).getName());
        // The two counts are equal only if the adapter notified its observers after the restored
        // list was in place, as a list view needs in order to redraw.
        assertEquals(adapter.getCount(), told[0]);
    }

    // Job 57: a reading item swiped away is gone at once; the snackbar's Undo puts it back in its place
    @Test
    public void swipingAReadingItemRemovesItAndUndoBringsItBack() {
        storeReadingList(context, "[{\"title\":\"Alpha\",\"url\":\"https://alpha.example/\",\"picture_url\":\"default_favicon.png\"},"
                + "{\"title\":\"Beta\",\"url\":\"https://beta.example/\",\"picture_url\":\"default_favicon.png\"}]");
        ActivityBookmarks activity = openTab(context, 2, false).get();
        RecyclerView list = activity.readingFragment.recyclerView;
        // Swipes away Alpha, the first row.
        swipeLeft(list, 0);

        // the adapter shows its list but the last entry (the store's test item)
        List items = activity.readingFragment.adapter.items;
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Beta", ((ReadingItem) items.get(0)).getTitle());
        // The adapter's list and the store's list hold the same entries, so the removal reached
        // the store at once.
        assertEquals(items, ReadingListManager.getInstance(context).items);
        // The snackbar's Undo button is searched from the window's decor view, not from the
        // fragment.
        View undo = activity.getWindow().getDecorView().findViewById(R.id.snackbar_action);
        undo.performClick();
        idle();
        assertEquals(2, list.getAdapter().getItemCount());
        // Undo puts Alpha back at index 0, where it was, in the adapter and in the store.
        assertEquals("Alpha", ((ReadingItem) items.get(0)).getTitle());
        assertEquals("Alpha", ((ReadingItem) ReadingListManager.getInstance(context).items.get(0)).getTitle());
    }

    // Job 58: a search, one with no match and the cleared field leave no earlier search observed: a
    // delete in edit mode then lists exactly the visits left
    @Test
    public void aDeleteAfterHistorySearchesListsTheVisitsLeft() throws Exception {
        ActivityBookmarks activity = historyTabWithTwoVisits();
        List<HistoryItem> items = activity.historyFragment.items;
        // Joins the URLs of the fragment's items with spaces; when the header is present, it comes
        // first as -111.
        java.util.function.Supplier<String> urls = () -> items.stream().map(i -> i.url).collect(java.util.stream.Collectors.joining(" "));
        EditText field = activity.historyFragment.getView().findViewById(R.id.etTextSearch);
        field.setText("one.example");
        waitFor(() -> urls.get().endsWith("https://one.example/") && !urls.get().contains("two"));
        // Keeps the LiveData behind the first search, to check later that the fragment stopped
        // observing it.
        androidx.lifecycle.LiveData<?> firstSearch = activity.historyFragment.historyLiveData;
        field.setText("nothing");
        waitFor(() -> items.isEmpty());
        field.setText("");
        waitFor(() -> items.size() == 3);
        // With no observers left on the first search's data, its updates can no longer refill
        // items.
        assertFalse(firstSearch.hasObservers());
        activity.findViewById(R.id.btnChangeBookmark).performClick();
        idle();
        // one.example's row is 1 when it follows the header directly, and 2 otherwise.
        int one = urls.get().contains("-111 https://one.example/") ? 1 : 2;
        row(activity.historyFragment.recyclerView, one).findViewById(R.id.ivDel).performClick();
        // Only the header and two.example may remain.
        waitFor(() -> urls.get().equals("-111 https://two.example/"));
        // Waits and drains once more, so a late update from an earlier query would land before the
        // final check.
        Thread.sleep(500);
        idle();
        assertEquals("-111 https://two.example/", urls.get());
    }

    // Job 58: a visited page swiped away leaves the history; a date header swiped springs back
    @Test
    public void swipingAHistoryRowDeletesItButADateHeaderStays() throws Exception {
        ActivityBookmarks activity = historyTabWithTwoVisits();
        List items = activity.historyFragment.items;
        RecyclerView list = activity.historyFragment.recyclerView;

        // Row 0 is the date header, and swiping it must delete nothing.
        swipeLeft(list, 0);
        int one = -1;
        // one.example's index is looked up because the order of the visits is not fixed.
        for (int i = 0; i < items.size(); i++) {
            if ("https://one.example/".equals(((HistoryItem) items.get(i)).url)) one = i;
        }
        swipeLeft(list, one);
        // Deletion finishes asynchronously; two items left means the header and two.example.
        waitFor(() -> items.size() == 2);
        assertEquals(2, items.size());
        assertEquals("-111", ((HistoryItem) items.get(0)).url);
        assertEquals("https://two.example/", ((HistoryItem) items.get(1)).url);
        HistoryItem[] left = new HistoryItem[2];
        // Both visits are read straight from the database: one.example must be gone and
        // two.example kept.
        runOffMain(() -> {
            left[0] = SearchRepository.getInstance(context).database.historyDao().queryHistory("https://one.example/", "One");
            left[1] = SearchRepository.getInstance(context).database.historyDao().queryHistory("https://two.example/", "Two");
        });
        assertNull(left[0]);
        assertEquals("Two", left[1].title);
    }
}
