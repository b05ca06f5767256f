/*
 * Tests both directions of the reading list's Netscape bookmark file: exporting from
 * ActivitySettings into a MediaStore Downloads entry, and importing through the Import row of
 * ActivityBookmarks by answering its chooser with a file URI. exportFromSettings captures the
 * written bytes through a stream registered for the first Downloads row and checks the saved name
 * and confirmation dialog; importIntoReadingList writes the HTML to the cache directory and feeds
 * it back. The combined test exports, edits and re-imports the file to check how statistics
 * counters merge and that an altered Extra-Data block is refused.
 */
package fenromex.msearch.bookmarks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import java.io.ByteArrayOutputStream;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.history.SearchRepository;
import fenromex.msearch.R;
import fenromex.msearch.ui.activity.ActivityBookmarks;
import fenromex.msearch.ui.activity.ActivitySettings;
import fenromex.msearch.util.helpers.BookmarkManager;
import fenromex.msearch.util.helpers.ReadingListManager;
import fenromex.msearch.util.helpers.StatsCounter;

// Jobs 67 (import bookmarks from an HTML file, here from the reading list's Import row) and
// 68 (export the reading list to a Netscape bookmark file from the settings screen).
@RunWith(RobolectricTestRunner.class)
public class ImportExportTest {
    private Context context;

    @Before
    public void freshStores() {
        ReadingListManager.instance = null;
        SearchRepository.instance = null;
        // StatsCounter is cleared as well, because importing an export merges the statistics
        // preferences.
        StatsCounter.instance = null;
        BookmarkManager.instance = null;
        context = RuntimeEnvironment.getApplication();
    }

    /** Taps Settings' export button; returns the text of the file the app saved in Downloads. */
    private String exportFromSettings() throws Exception {
        ContentResolver resolver = context.getContentResolver();
        Uri downloads = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
        // Robolectric's media provider gives out file descriptors whose close fails on this JDK without
        // --add-opens java.base/java.io: the test catches what the app writes to the new download
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // The stream is registered for row id 1, the id the first Downloads insert is expected to
        // get; the later equality check ties the captured bytes to that row.
        shadowOf(resolver).registerOutputStream(ContentUris.withAppendedId(downloads, 1), written);
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        settings.findViewById(R.id.btnExportBookmark).performClick();
        // Export may finish later, so this waits up to 300 times at 50 ms, about 15 s, for its
        // dialog.
        for (int i = 0; i < 300 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(50);
            BookmarksHubTest.idle();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // If no dialog appeared, the latest toast text becomes the failure message.
        assertNotNull(ShadowToast.getTextOfLatestToast(), dialog);
        String name;
        Uri file;
        try (Cursor cursor = resolver.query(downloads, new String[] {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME}, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            file = ContentUris.withAppendedId(downloads, cursor.getLong(0));
            name = cursor.getString(1);
        }
        // The name must be search_bookmarks_ followed by two-, two- and four-digit groups and
        // .html, and the dialog must repeat it.
        assertTrue(name, name.matches("search_bookmarks_\\d\\d_\\d\\d_\\d{4}\\.html"));
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains(name));
        assertEquals(ContentUris.withAppendedId(downloads, 1), file);
        return new String(written.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Taps the reading list's Import row and answers the file chooser with html. */
    private ActivityBookmarks importIntoReadingList(String html) throws Exception {
        File file = new File(context.getCacheDir(), "bookmarks.html");
        Files.write(file.toPath(), html.getBytes(StandardCharsets.UTF_8));
        ActivityBookmarks hub = BookmarksHubTest.openTab(context, 2, false).get();
        hub.findViewById(R.id.layoutImport).performClick();
        // The Import row starts a chooser for a result; receiveResult then delivers RESULT_OK with
        // the file's URI as if a file had been picked.
        ShadowActivity.IntentForResult chooser = shadowOf(hub).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        shadowOf(hub).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        BookmarksHubTest.idle();
        return hub;
    }

    @Test
    public void exportWritesTheReadingListAsANetscapeBookmarkFile() throws Exception {
        BookmarksHubTest.storeReadingList(context, "[{\"title\":\"Alpha\",\"url\":\"https://alpha.example/\",\"picture_url\":\"\"},"
                + "{\"title\":\"Beta\",\"url\":\"https://beta.example/\",\"picture_url\":\"\"}]");
        String html = exportFromSettings();
        // Expected export: the Netscape header, one DT anchor per stored item, an Extra-Data META
        // block, and no entry containing testReadingList.
        assertTrue(html.startsWith("<!DOCTYPE NETSCAPE-Bookmark-file-1>"));
        assertTrue(html.contains("<DT><A HREF=\"https://alpha.example/\">Alpha</A>"));
        assertTrue(html.contains("<DT><A HREF=\"https://beta.example/\">Beta</A>"));
        assertTrue(html.contains("<META NAME=\"Extra-Data\" CONTENT=\""));
        assertTrue(!html.contains("testReadingList"));
    }

    // Job 68: a reading list holding only its internal item has nothing to export
    @Test
    public void exportOfAnEmptyReadingListSaysThereIsNothingToExport() {
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        settings.findViewById(R.id.btnExportBookmark).performClick();
        BookmarksHubTest.idle();
        assertEquals(context.getString(R.string.SVExportToHtmlNotFind), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void importAddsEachNewLinkToTheReadingList() throws Exception {
        BookmarksHubTest.storeReadingList(context, "[{\"title\":\"Alpha\",\"url\":\"https://alpha.example/\",\"picture_url\":\"\"}]");
        // Four anchors are offered, one with an empty href; with Alpha seeded the list must show 4
        // rows, and the saved text has the &amp; entity turned into a plain ampersand.
        ActivityBookmarks hub = importIntoReadingList("<html><body><DL>"
                + "<DT><A HREF=\"https://one.example/\">One</A>"
                + "<DT><A HREF=\"https://two.example/a\">Two &amp; more</A>"
                + "<DT><A HREF=\"https://three.example/\">Three</A>"
                + "<DT><A HREF=\"\">No link</A>"
                + "</DL></body></html>");

        assertEquals(context.getString(R.string.SVImportFromHtmlSuccess), ShadowToast.getTextOfLatestToast());
        assertEquals(4, hub.readingFragment.recyclerView.getAdapter().getItemCount());
        String saved = context.getSharedPreferences("reading_info", 0).getString("reading_list", "");
        assertTrue(saved, saved.contains("https://three.example/") && saved.contains("Two & more"));
    }

    @Test
    public void importMergesTheStatisticsOfAnExportAndRefusesATamperedFile() throws Exception {
        BookmarksHubTest.storeReadingList(context, "[{\"title\":\"Alpha\",\"url\":\"https://alpha.example/\",\"picture_url\":\"\"}]");
        SharedPreferences stats = context.getSharedPreferences("statistics", 0);
        // Counters at export time are 30 searches and 4 sites; they are changed to 10 and 9 before
        // the import.
        stats.edit().putInt("all_searches", 30).putInt("all_sites", 4).commit();
        // Renaming the host leaves the Extra-Data block as exported, and the import below still
        // succeeds, so the check covers that block rather than the links; gamma.example also shows
        // the link was added.
        String exported = exportFromSettings().replace("alpha.example", "gamma.example");
        stats.edit().putInt("all_searches", 10).putInt("all_sites", 9).commit();

        // Clearing the manager makes the import start from the list stored in preferences.
        ReadingListManager.instance = null;
        importIntoReadingList(exported);
        // Here each counter ends at the larger of its two values: searches 10 against 30 gives 30,
        // sites 9 against 4 gives 9.
        assertEquals(30, stats.getInt("all_searches", 0));
        assertEquals(9, stats.getInt("all_sites", 0));
        assertTrue(ReadingListManager.getInstance(context).items.toString(),
                context.getSharedPreferences("reading_info", 0).getString("reading_list", "").contains("gamma.example"));

        // the same counters under another hash: a security error, nothing imported
        String content = exported.replaceAll("(?s).*Extra-Data\" CONTENT=\"([^\"]*)\".*", "$1");
        String json = new String(android.util.Base64.decode(content, 0), StandardCharsets.UTF_8);
        // Replaces the first value 30 followed by a comma or closing brace with 99, keeping that
        // delimiter; the next assertion proves a match was found.
        String forged = json.replaceFirst(":30([,}])", ":99$1");
        assertTrue(json, !forged.equals(json));
        // The edited counters are re-encoded into the file and the host changed again, so a
        // wrongly accepted import would show delta.example.
        String tampered = exported.replace(content, android.util.Base64.encodeToString(forged.getBytes(StandardCharsets.UTF_8), 0))
                .replace("gamma.example", "delta.example");
        ReadingListManager.instance = null;
        importIntoReadingList(tampered);
        assertEquals(context.getString(R.string.SVImportFromHtmlFailed, context.getString(R.string.SVImportFromHtmlFailSecurity)),
                ShadowToast.getTextOfLatestToast());
        // The refused import leaves the searches counter at 30, not the 99 in the altered block.
        assertEquals(30, stats.getInt("all_searches", 0));
        assertTrue(!context.getSharedPreferences("reading_info", 0).getString("reading_list", "").contains("delta.example"));
    }
}
