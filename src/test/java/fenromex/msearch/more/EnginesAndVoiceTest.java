/*
 * Exercises three screens under Robolectric. The first is the engine manager, where rows are
 * reordered by a long-press drag, hidden with the delete icon, saved, or put back to the defaults.
 * The second is the speech screen, with its microphone permission flow and a shadowed
 * SpeechRecognizer. The third is the voice-variant picker shown over the main screen. Each test
 * starts with no SearchEngineManager instance, so the engine list is loaded again for that test's
 * application. A save is checked in search_engine_list.json, in the
 * pref_search_engines_was_changed preference, and in the engine list of a main screen that is
 * already open.
 */
package fenromex.msearch.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;
import androidx.preference.PreferenceManager;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import fenromex.msearch.R;
import fenromex.msearch.data.item.SearchEngine;
import fenromex.msearch.ui.activity.ActivitySearchResult;
import fenromex.msearch.ui.activity.ActivityWithSearch;
import fenromex.msearch.ui.activity.ChangeSearchEngineActivity;
import fenromex.msearch.ui.activity.NewMainActivity;
import fenromex.msearch.ui.activity.VoiceRecognitionActivity;
import fenromex.msearch.ui.fragments.DialogFragmentVoiceRecognize;
import fenromex.msearch.util.helpers.SearchEngineManager;

// Jobs 90 (manage search engines), 92 (speech-recognizer screen) and 93 (voice variants picker):
// screens the manifest registers though no other screen opens them.
@RunWith(RobolectricTestRunner.class)
public class EnginesAndVoiceTest {
    private Context context;

    @Before
    public void freshEngines() {
        // the engine list is a process singleton; each test gets a new app with new files
        SearchEngineManager.instance = null;
        // The application context serves for the intents, the files directory and the default
        // preferences used below.
        context = RuntimeEnvironment.getApplication();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The placeholder row that separates shown engines from hidden ones has a null short name,
     * which is why some expected lists contain null.
     */
    static List<String> names(List<?> engines) {
        List<String> names = new ArrayList<>();
        for (Object engine : engines) names.add(((SearchEngine) engine).getShortName());
        return names;
    }

    /** A finger long-presses the row at position, then drags it past the middle of the row at to and lifts. */
    static void longPressAndDrag(ListView list, int position, int to) {
        // getChildAt takes an index among the laid-out rows, so each adapter position is offset by
        // the first visible one; both rows must be on screen.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float x = row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        View target = list.getChildAt(to - list.getFirstVisiblePosition());
        // The drop point is three quarters of the way down a target below the start row, or a
        // quarter of the way down a target above it, so the finger always passes the target's
        // middle. For example, a drag from 2 to 0 ends a quarter of the way down row 0.
        float toY = target.getTop() + target.getHeight() * (to > position ? 0.75f : 0.25f);
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the looper clock past the long-press timeout, plus 200 ms, lets the long press
        // fire and start the drag before any move arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        long now = SystemClock.uptimeMillis();
        // Thirty moves, 8 ms apart, step y in a straight line from the press to toY; at i = 15 the
        // finger is halfway.
        for (int i = 1; i <= 30; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, now + i * 8, MotionEvent.ACTION_MOVE, x, y + (toY - y) * i / 30, 0));
        }
        // The lift comes 8 ms after the last move, which was at now + 240, and lands exactly on
        // toY.
        list.dispatchTouchEvent(MotionEvent.obtain(down, now + 248, MotionEvent.ACTION_UP, x, toY, 0));
        idle();
    }

    // Job 90: Bing dragged to the top and saved heads the saved list and the main screen's engine header
    @Test
    public void bingDraggedFirstAndSavedHeadsTheEngineHeader() throws Exception {
        NewMainActivity main = fenromex.msearch.main.MainScreenTest.startMain();
        assertEquals("Google", ((ActivityWithSearch) main).currentEngine().getShortName());

        ChangeSearchEngineActivity screen = Robolectric.buildActivity(ChangeSearchEngineActivity.class,
                new Intent(context, ChangeSearchEngineActivity.class)).setup().get();
        idle();
        // In the default order Bing is third. Dragging it from position 2 to 0 moves Google and
        // Yandex down one place each.
        assertEquals(Arrays.asList("Google", "Yandex", "Bing"), names(screen.engines).subList(0, 3));
        longPressAndDrag(screen.listView, 2, 0);
        assertEquals(Arrays.asList("Bing", "Google", "Yandex"), names(screen.engines).subList(0, 3));

        // Save finishes the screen, writes Bing ahead of Google in the JSON, sets the changed
        // flag, and makes Bing the current engine of the main screen opened earlier.
        screen.findViewById(R.id.btnSave).performClick();
        idle();
        assertTrue(screen.isFinishing());
        String json = new String(Files.readAllBytes(new File(context.getFilesDir(), "search_engine_list.json").toPath()));
        assertTrue(json, json.indexOf("Bing") < json.indexOf("Google"));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_search_engines_was_changed", false));
        assertEquals("Bing", ((ActivityWithSearch) main).currentEngine().getShortName());
    }

    private static ChangeSearchEngineActivity openEngines(Context context) {
        ChangeSearchEngineActivity screen = Robolectric.buildActivity(ChangeSearchEngineActivity.class,
                new Intent(context, ChangeSearchEngineActivity.class)).setup().get();
        idle();
        return screen;
    }

    // Job 90: an engine dragged below the placeholder is hidden, stays hidden, and Restore defaults brings it back
    @Test
    public void engineDraggedBelowThePlaceholderLeavesTheHeaderUntilDefaultsAreRestored() {
        ActivityWithSearch main = fenromex.msearch.main.MainScreenTest.startMain();
        ChangeSearchEngineActivity screen = openEngines(context);
        // The fourth row is Yahoo!; deleting it moves it below a new placeholder row. The count
        // check that follows shows the ListView had been told about the new row before the idle.
        screen.listView.getChildAt(3).findViewById(R.id.ivDel).performClick(); // Yahoo hidden: the placeholder shows
        assertEquals(screen.listView.getAdapter().getCount(), screen.listView.getCount()); // the list was told of it
        idle();
        assertEquals(Arrays.asList("Google", "Yandex", "Bing", "Chat AI", null, "Yahoo!"), names(screen.engines));
        // From Google, Yandex, Bing, Chat AI, placeholder, Yahoo!, moving Bing from 2 to 4 shifts
        // Chat AI and the placeholder up one, so Bing lands just below the placeholder and is
        // marked hidden.
        longPressAndDrag(screen.listView, 2, 4);
        assertEquals(Arrays.asList("Google", "Yandex", "Chat AI", null, "Bing", "Yahoo!"), names(screen.engines));
        assertTrue(screen.engines.get(4).isHidden());
        screen.findViewById(R.id.btnSave).performClick();
        idle();
        // The main screen lists only the engines above the placeholder.
        assertEquals(Arrays.asList("Google", "Yandex", "Chat AI"), names(main.searchEngines));

        screen = openEngines(context);
        // On reopening, the hidden engines are still below the placeholder, so the hiding was
        // saved.
        assertEquals(Arrays.asList("Google", "Yandex", "Chat AI", null, "Bing", "Yahoo!"), names(screen.engines));
        screen.restoreButton.performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Restoring the defaults removes the placeholder and gives the default order, in which
        // Yahoo! comes before Chat AI.
        assertEquals(Arrays.asList("Google", "Yandex", "Bing", "Yahoo!", "Chat AI"), names(screen.engines));
        screen.findViewById(R.id.btnSave).performClick();
        idle();
        assertEquals(Arrays.asList("Google", "Yandex", "Bing", "Yahoo!", "Chat AI"), names(main.searchEngines));
    }

    // Job 90: with every engine hidden Save refuses with a dialog and writes nothing
    @Test
    public void hidingEveryEngineCannotBeSaved() {
        ChangeSearchEngineActivity screen = Robolectric.buildActivity(ChangeSearchEngineActivity.class,
                new Intent(context, ChangeSearchEngineActivity.class)).setup().get();
        idle();
        int engines = screen.engines.size();
        File file = new File(context.getFilesDir(), "search_engine_list.json");
        // Records the modification time so that equality at the end shows Save wrote nothing.
        // File.lastModified gives 0 for a missing file, so that case compares equal too.
        long written = file.lastModified();
        for (int i = 0; i < engines; i++) {
            // the top row is always the first engine still shown
            screen.listView.getChildAt(0).findViewById(R.id.ivDel).performClick();
            idle();
        }
        // After one tap per engine, every engine is below the placeholder, so the placeholder,
        // with the search URL empty_search_url, heads the list.
        assertTrue(screen.engines.get(0).getSearchUrl().equals("empty_search_url"));

        screen.findViewById(R.id.btnSave).performClick();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.ChangeEnginesFormDialogEmptyEngines),
                shadowOf(dialog).getMessage().toString());
        // Refusal leaves the screen open and the changed flag unset.
        assertFalse(screen.isFinishing());
        assertEquals(written, file.lastModified());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_search_engines_was_changed", false));
    }

    /**
     * Tapping the toggle shows the volume bar and asks for RECORD_AUDIO with request code 100. The
     * grant is then delivered by calling onRequestPermissionsResult directly, so the screen goes
     * on to listen.
     */
    private static VoiceRecognitionActivity voiceScreenListening() {
        VoiceRecognitionActivity activity = Robolectric.buildActivity(VoiceRecognitionActivity.class).setup().get();
        activity.micToggle.performClick();
        assertEquals(View.VISIBLE, activity.volumeBar.getVisibility());
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // the user allows the microphone
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        return activity;
    }

    // Job 92: the toggle asks for the microphone, then listens (en, at most 3 results) and shows the phrases
    @Test
    public void toggleListensAndShowsTheRecognizedPhrases() {
        VoiceRecognitionActivity activity = voiceScreenListening();
        // The shadow records the intent the screen passed when it started listening, and lets the
        // test deliver results and errors to the screen's listener.
        ShadowSpeechRecognizer recognizer = shadowOf(activity.recognizer);
        Intent asked = recognizer.getLastRecognizerIntent();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        assertEquals("en", asked.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE));
        assertEquals(3, asked.getIntExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 0));

        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("hello", "yellow")));
        recognizer.triggerOnResults(results);
        idle();
        // Each recognized phrase is shown followed by a newline, so "hello" and "yellow" give
        // "hello\nyellow\n".
        assertEquals("hello\nyellow\n", activity.resultText.getText().toString());
    }

    // Job 92: a refused microphone only toasts; a recognizer error is shown and the toggle resets
    @Test
    public void deniedMicrophoneToastsAndARecognizerErrorIsShown() {
        VoiceRecognitionActivity denied = Robolectric.buildActivity(VoiceRecognitionActivity.class).setup().get();
        denied.micToggle.performClick();
        denied.onRequestPermissionsResult(100, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals("Permission Denied!", ShadowToast.getTextOfLatestToast());
        // After a refusal the recognizer was never started, so it recorded no intent.
        assertNull(shadowOf(denied.recognizer).getLastRecognizerIntent());

        VoiceRecognitionActivity activity = voiceScreenListening();
        assertTrue(activity.micToggle.isChecked());
        // The error code is turned into the text "No match", and the toggle is unchecked so it can
        // be pressed again.
        shadowOf(activity.recognizer).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        idle();
        assertEquals("No match", activity.resultText.getText().toString());
        assertFalse(activity.micToggle.isChecked());
    }

    /**
     * Passes the phrases to the picker in its argument bundle and shows it under its TAG. The idle
     * lets the fragment create its view, so requireView does not throw.
     */
    private static ListView showVariants(NewMainActivity main, String... variants) {
        DialogFragmentVoiceRecognize picker = new DialogFragmentVoiceRecognize();
        Bundle args = new Bundle();
        args.putStringArrayList(DialogFragmentVoiceRecognize.argVoiceVariants, new ArrayList<>(Arrays.asList(variants)));
        picker.setArguments(args);
        picker.show(main.getSupportFragmentManager(), DialogFragmentVoiceRecognize.TAG);
        idle();
        return picker.requireView().findViewById(R.id.lvVoiceSuggest);
    }

    // Job 93: a tapped variant is searched for and closes the picker; the footer mic starts voice search again
    @Test
    public void aTappedVariantIsSearchedAndTheFooterMicListensAgain() {
        NewMainActivity main = fenromex.msearch.main.MainScreenTest.startMain();
        ListView list = showVariants(main, "weather today", "whether today");
        // Two phrases give three children, one more than the phrases. Child 1 is the second phrase
        // here; in the one-phrase list below, child 1 is the extra row that holds the
        // ibVoiceSearch mic.
        assertEquals(3, list.getChildCount());
        assertEquals("whether today", ((TextView) list.getChildAt(1)).getText().toString());
        list.getChildAt(1).performClick();
        idle();
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivitySearchResult.class.getName(), search.getComponent().getClassName());
        assertEquals("whether today", search.getStringExtra("search_term"));
        // Tapping a phrase dismisses the picker as well as starting the search.
        assertNull(main.getSupportFragmentManager().findFragmentByTag(DialogFragmentVoiceRecognize.TAG));

        list = showVariants(main, "weather today");
        list.getChildAt(1).findViewById(R.id.ibVoiceSearch).performClick();
        idle();
        Intent voice = shadowOf(main).getNextStartedActivity();
        // The footer mic starts a speech-recognition intent, not a results screen, and also closes
        // the picker.
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.getAction());
        assertNull(main.getSupportFragmentManager().findFragmentByTag(DialogFragmentVoiceRecognize.TAG));
    }
}
