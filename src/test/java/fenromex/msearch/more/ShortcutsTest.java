/*
 * Checks, under Robolectric, that clicking the add-to-home-screen button in the bookmark editor
 * pins exactly one shortcut. The test takes the first bookmark the manager reports and opens the
 * editor on it through the helper. It then clicks the button and reads the pinned shortcuts back
 * from the ShortcutManager. Finally it compares the shortcut's id, target activity, data URL and a
 * boolean extra with the bookmark.
 */
package fenromex.msearch.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import fenromex.msearch.R;
import fenromex.msearch.data.item.Bookmark;
import fenromex.msearch.ui.activity.ActivityChangeBookmark;
import fenromex.msearch.ui.activity.ActivityReceiveBrowserLink;
import fenromex.msearch.util.helpers.BookmarkManager;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Job 79: the bookmark editor's button pins a home-screen shortcut that opens the bookmark
// through the router.
@RunWith(RobolectricTestRunner.class)
public class ShortcutsTest {
    /**
     * Robolectric's application for the running test; it is read when each test instance is built.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Passes the bookmark in the "reading_item" extra and runs the editor to resumed with setup().
     * It then drains the main looper so posted work is done before the caller clicks.
     */
    private ActivityChangeBookmark editor(Bookmark bookmark) {
        Intent intent = new Intent(app, ActivityChangeBookmark.class);
        intent.putExtra("reading_item", bookmark);
        ActivityChangeBookmark activity = Robolectric.buildActivity(ActivityChangeBookmark.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void addToHomeScreenPinsAShortcutThatOpensTheBookmarkThroughTheRouter() {
        // Clearing the static makes getInstance build a manager on the current application rather
        // than reuse one from an earlier test.
        BookmarkManager.instance = null; // this test's app
        // get(0) needs at least one bookmark; an empty list throws IndexOutOfBoundsException here.
        Bookmark bookmark = (Bookmark) BookmarkManager.getInstance(app).getBookmarks(app).get(0);
        ActivityChangeBookmark activity = editor(bookmark);
        activity.findViewById(R.id.btnAddIconToDeviceScreen).performClick();
        ShortcutManager shortcuts = app.getSystemService(ShortcutManager.class);
        List<ShortcutInfo> pinned = shortcuts.getPinnedShortcuts();
        assertEquals(1, pinned.size());
        // The shortcut id is the bookmark's name.
        assertEquals(bookmark.getName(), pinned.get(0).getId());
        Intent open = pinned.get(0).getIntent();
        assertEquals(ActivityReceiveBrowserLink.class.getName(), open.getComponent().getClassName());
        assertEquals(bookmark.getUrl(), open.getDataString());
        // The false default makes the assertion fail when the extra is missing.
        assertTrue(open.getBooleanExtra("from_desktop_bookmark_icon", false));
    }
}
