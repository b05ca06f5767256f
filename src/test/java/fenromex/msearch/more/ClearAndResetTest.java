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
    @Before
    public void freshStores() {
        // the app's singletons for this test's app
        SearchHistory.instance = null;
        VisualHistory.instance = null;
        BookmarkManager.instance = null;
    }

    @Test
    public void clearDialogEmptiesQueriesAndRecentPages() {
        SearchHistory.getInstance(RuntimeEnvironment.getApplication()).addQuery("cats");
        ActivitySettings activity = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        activity.findViewById(R.id.btnResetHistory).performClick();
        shadowOf(Looper.getMainLooper()).idle();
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
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(defaults, manager.getBookmarks(activity).size());
        assertEquals(SearchEngineLoader.loadBookmarks(activity), manager.getBookmarks(activity));
        assertEquals(activity.getString(R.string.SVSRDefaultBookmarksConfirmationComplete), ShadowToast.getTextOfLatestToast());
    }
}
