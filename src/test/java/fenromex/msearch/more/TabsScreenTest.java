/*
 * Checks that the recent-pages screen shows the pages stored in visual_history.json as cards. It
 * also checks that a long press on the history view empties them, both in memory and in the file
 * once the activity pauses. The test writes three entries into the app's files directory and
 * selects the grid style in the "visual_history" prefs. It clears the VisualHistory singleton so
 * the file is read again, then starts the activity. The recursive helper finds the RecyclerView
 * inside the fragment container so the adapter's item count can be checked.
 */
package fenromex.msearch.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import fenromex.msearch.R;
import fenromex.msearch.ui.activity.VisualHistoryActivity;
import fenromex.msearch.util.helpers.VisualHistory;
import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Job 76: the tabs screen shows the stored recent pages as cards; a long press on history clears them.
@RunWith(RobolectricTestRunner.class)
public class TabsScreenTest {
    /**
     * Depth-first search that returns the first RecyclerView, the view itself included. It returns
     * null when the tree has none, and the caller's getAdapter() would then throw
     * NullPointerException.
     */
    static RecyclerView findList(View v) {
        if (v instanceof RecyclerView) return (RecyclerView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = findList(((ViewGroup) v).getChildAt(i));
                if (r != null) return r;
            }
        return null;
    }

    @Test
    public void storedPagesShowAsCardsAndLongPressOnHistoryClearsThem() throws Exception {
        // The name and folder must match the file VisualHistory reads; FileWriter replaces any
        // earlier content.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "visual_history.json");
        try (FileWriter w = new FileWriter(file)) {
            // Three entries, each with id, name, url and an empty imageUrl, so three cards are
            // expected.
            w.write("[{\"id\":1,\"name\":\"One\",\"url\":\"https://one.example/\",\"imageUrl\":\"\"},"
                    + "{\"id\":2,\"name\":\"Two\",\"url\":\"https://two.example/\",\"imageUrl\":\"\"},"
                    + "{\"id\":3,\"name\":\"Three\",\"url\":\"https://three.example/\",\"imageUrl\":\"\"}]");
        }
        // plate style: the cards in a grid
        RuntimeEnvironment.getApplication().getSharedPreferences("visual_history", 0).edit().putInt("vis_history_style", 2).commit();
        // A cached instance would otherwise keep its earlier list and show none of these pages.
        VisualHistory.instance = null; // read the file as at a fresh app start
        VisualHistoryActivity activity = Robolectric.buildActivity(VisualHistoryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.fragmentContainer.getVisibility());
        assertEquals(View.GONE, activity.emptyHistoryView.getVisibility());
        // The adapter holds one item more than the stored pages: 3 pages give 4 items.
        assertEquals("3 cards and the clear button", 4, findList(activity.fragmentContainer).getAdapter().getItemCount());

        // The long-click listener runs synchronously; the idle that follows runs anything it
        // posted.
        activity.findViewById(R.id.vgHistory).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(VisualHistory.getInstance(activity).getVisibleItems().isEmpty());
        // The file is read only after onPause, by which point the emptied history is expected on
        // disk.
        activity.onPause();
        String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // The first stored URL must be gone from the file; the message prints the whole JSON on
        // failure.
        assertFalse(json, json.contains("one.example"));
    }
}
