/*
 * Robolectric tests of the extensions catalogue. One test drives ExtensionsViewModel against the
 * stub server and checks three things: the answer succeeds, the catalogue lands in the
 * "pref_extensions" cache, and another check is no longer due. The other opens ActivityExtensions,
 * flips the first row's switch on and off, and checks that extension_list.json gains and then
 * loses that entry's id. Before each test the ExtensionManager singleton is cleared, so the
 * manager is rebuilt for the current test's application.
 */
package fenromex.msearch.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import androidx.recyclerview.widget.RecyclerView;
import fenromex.msearch.data.model.ExtensionAnswer;
import app.extensions.ExtensionViewHolder;
import app.extensions.ExtensionsViewModel;
import fenromex.msearch.R;
import fenromex.msearch.data.item.rest.Extension;
import fenromex.msearch.ui.activity.ActivityExtensions;
import fenromex.msearch.util.helpers.ExtensionManager;
import fenromex.stubserver.StubServer;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Job 73: the catalogue comes from the server (cached 3 days); a switch adds or removes the
// extension in files/extension_list.json.
@RunWith(RobolectricTestRunner.class)
public class ExtensionsTest {
    @Before
    public void freshManager() {
        // After this, the next ExtensionManager.getInstance(app) builds a new manager, so
        // isCheckDue reads state made in this test.
        ExtensionManager.instance = null; // the files of this test's app, as at a fresh start
    }

    /**
     * Reads the whole file as UTF-8 text, so the assertions can search the written JSON for an id
     * fragment.
     */
    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void catalogueLoadsFromTheServerAndIsCached() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        ExtensionsViewModel model = new ExtensionsViewModel(app);
        model.loadExtensions(false);
        SharedPreferences prefs = app.getSharedPreferences("pref_extensions", 0);
        // The load completes off the test thread. This loop polls up to 200 times, 50 ms apart
        // (about 10 s), idling the main looper each round so posted results are delivered, and
        // stops as soon as the cache string is non-empty.
        for (int i = 0; i < 200 && prefs.getString("extensions_cache", "").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The answer published through readOnlyAnswer must carry status 1, and the cached string
        // must hold JSON with an "id" key.
        ExtensionAnswer answer = (ExtensionAnswer) model.readOnlyAnswer.getValue();
        assertEquals(1, answer.getStatus());
        String cache = prefs.getString("extensions_cache", "");
        assertTrue(cache, cache.contains("\"id\":"));
        // Once the catalogue has been fetched and cached, the manager must not report another
        // check as due.
        assertFalse(ExtensionManager.getInstance(app).isCheckDue());
    }

    @Test
    public void switchOnAddsTheExtensionToTheListAndOffRemovesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // checked just now: the screen shows the cached catalogue (here the bundled one)
        app.getSharedPreferences("pref_extensions", 0).edit().putLong("last_check_extensions_time", System.currentTimeMillis()).commit();
        ActivityExtensions activity = Robolectric.buildActivity(ActivityExtensions.class).setup().get();
        RecyclerView rv = activity.findViewById(R.id.rvExtensions);
        // Measuring and laying out at 1080x1920 makes the RecyclerView bind its rows; without a
        // layout pass, findViewHolderForAdapterPosition(0) would return null.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        ExtensionViewHolder holder = (ExtensionViewHolder) rv.findViewHolderForAdapterPosition(0);
        // The needle keeps the trailing comma, so id 1 does not also match "id":12 in the list
        // file.
        String id = "\"id\":" + ((Extension) activity.extensionAdapter.extensions.get(0)).id + ",";
        File list = new File(app.getFilesDir(), "extension_list.json");

        holder.switcher.setChecked(true);
        // Idling the main looper lets the switch's listener finish writing the file before it is
        // read back.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(read(list).contains(id));
        holder.switcher.setChecked(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(read(list).contains(id));
    }
}
