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
import fenromex.msearch.ui.activity.ActivityBookmarks;
import fenromex.msearch.ui.activity.ActivityChangeBookmark;
import fenromex.msearch.util.helpers.BookmarkManager;
import fenromex.msearch.util.helpers.ReadingListManager;

// Jobs 57 (reading list tab) and 58 (full history tab) of ActivityBookmarks.
@RunWith(RobolectricTestRunner.class)
public class BookmarksHubTest {
    private Context context;

    @Before
    public void freshStores() {
        // the stores are process singletons; each test gets a new app with new files
        ReadingListManager.instance = null;
        SearchRepository.instance = null;
        BookmarkManager.instance = null;
        context = RuntimeEnvironment.getApplication();
    }

    static void storeReadingList(Context context, String json) {
        context.getSharedPreferences("reading_info", 0).edit()
                .putBoolean("reading_transfer", false).putString("reading_list", json).commit();
    }

    static ActivityController<ActivityBookmarks> openTab(Context context, int tab, boolean fromBrowser) {
        Intent intent = new Intent(context, ActivityBookmarks.class)
                .putExtra("choose_bookmark_fragment", tab).putExtra("open_cur_browser", fromBrowser);
        ActivityController<ActivityBookmarks> controller = Robolectric.buildActivity(ActivityBookmarks.class, intent).setup();
        idle();
        return controller;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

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

        activity.findViewById(R.id.btnChangeBookmark).performClick();
        idle();
        row(list, 0).findViewById(R.id.ivDel).performClick();
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
        controller.pause();

        String saved = context.getSharedPreferences("reading_info", 0).getString("reading_list", "");
        assertFalse(saved.contains("alpha.example"));
        assertTrue(saved.contains("beta.example"));
        assertFalse(saved.contains("testReadingList"));
    }

    @Test
    public void tappingAReadingItemHandsItsUrlBackToTheBrowser() {
        storeReadingList(context, "[{\"title\":\"Alpha\",\"url\":\"https://alpha.example/\",\"picture_url\":\"default_favicon.png\"}]");
        ActivityBookmarks activity = openTab(context, 2, true).get();
        row(activity.readingFragment.recyclerView, 0).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("https://alpha.example/", shadowOf(activity).getResultIntent().getStringExtra("search_engine_url"));
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    private static void runOffMain(Runnable runnable) throws InterruptedException {
        Thread thread = new Thread(runnable);
        thread.start();
        thread.join();
    }

    @Test
    public void historyTabListsVisitedPagesUnderADateHeaderAndClearEmptiesIt() throws Exception {
        SearchRepository repository = SearchRepository.getInstance(context);
        long now = System.currentTimeMillis();
        runOffMain(new DatabaseTask(repository, new HistoryItem("https://one.example/", "One", "", now - 1000, "", "", ""), 0));
        runOffMain(new DatabaseTask(repository, new HistoryItem("https://two.example/", "Two", "", now, "", "", ""), 0));

        ActivityBookmarks activity = openTab(context, 3, false).get();
        List items = activity.historyFragment.items;
        waitFor(() -> items.size() == 3);
        assertEquals(3, items.size());
        assertEquals("-111", ((HistoryItem) items.get(0)).url);
        List<String> urls = new ArrayList<>();
        for (Object o : items.subList(1, 3)) urls.add(((HistoryItem) o).url);
        assertTrue(urls.contains("https://one.example/") && urls.contains("https://two.example/"));

        activity.findViewById(R.id.btnChangeBookmark).performClick();
        idle();
        activity.historyFragment.deleteButton.performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> items.isEmpty());
        assertTrue(items.isEmpty());
        HistoryItem[] left = new HistoryItem[1];
        runOffMain(() -> left[0] = repository.database.historyDao().queryHistory("https://two.example/", "Two"));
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
        assertEquals(4, shown.size());
        assertEquals(-100, ((Bookmark) shown.get(2)).getId());
        assertEquals("Gamma", ((Bookmark) shown.get(3)).getName());

        ListView listView = activity.findViewById(R.id.lvSpeedLink);
        listView.performItemClick(null, 1, 1);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityChangeBookmark.class.getName(), editor.getComponent().getClassName());
        assertEquals("https://beta.example/", ((Bookmark) editor.getParcelableExtra("reading_item")).getUrl());
        listView.performItemClick(null, 2, 2);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
