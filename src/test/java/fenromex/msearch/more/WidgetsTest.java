/*
 * Checks the click intents that the home-screen widget providers give their views. Robolectric's
 * ShadowAppWidgetManager creates a widget for a provider, runs its update and inflates its layout.
 * The tap helper clicks one view, reads the started activity and asserts that it targets
 * ActivityReceiveBrowserLink with the action_open_main_form action. Each test then compares the
 * extra_open_page number for each view. Both tests also check that a preference flag has been
 * stored as false.
 */
package fenromex.msearch.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import androidx.preference.PreferenceManager;
import fenromex.msearch.R;
import fenromex.msearch.ui.activity.ActivityReceiveBrowserLink;
import fenromex.msearch.ui.widgets.SearchWidget;
import fenromex.msearch.ui.widgets.WidgetSoundSearch;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

// Jobs 77 and 78: a widget's update gives each of its views the intent to the router page.
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * getNextStartedActivity removes the intent it returns, so each tap sees only its own start;
     * the application's shadow holds it because the widget's intent is started from the
     * application.
     */
    private static Intent tap(View widget, int id) {
        widget.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityReceiveBrowserLink.class.getName(), started.getComponent().getClassName());
        assertEquals("action_open_main_form", started.getAction());
        return started;
    }

    @Test
    public void searchWidgetViewsOpenTheirPagesAndTheFirstUpdateIsReportedOnce() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // createWidget calls the provider's update for the new id, which attaches the click
        // intents checked below.
        int id = widgets.createWidget(SearchWidget.class, R.layout.search_widget);
        View widget = widgets.getViewFor(id);

        // The search field is the only view also checked for the keyboard extra.
        Intent field = tap(widget, R.id.widgetTvSearch);
        assertEquals(101, field.getIntExtra("extra_open_page", 0));
        assertTrue(field.getBooleanExtra("extra_open_keyboard", false));
        // Each view of one widget carries its own number: 101 for the field, 103 for the search
        // button, 109 for the QR icon and 108 for the microphone.
        assertEquals(103, tap(widget, R.id.widget_search).getIntExtra("extra_open_page", 0));
        assertEquals(109, tap(widget, R.id.ivQrCode).getIntExtra("extra_open_page", 0));
        assertEquals(108, tap(widget, R.id.ivMicroPhone).getIntExtra("extra_open_page", 0));
        // The true default makes the check fail unless the update stored false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("log_activate_widget", true));
    }

    @Test
    public void voiceWidgetMicOpensVoiceSearch() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(WidgetSoundSearch.class, R.layout.sound_search_widget);
        // The voice widget's microphone expects 108, the same number as the search widget's
        // microphone.
        assertEquals(108, tap(widgets.getViewFor(id), R.id.ivMicroPhone).getIntExtra("extra_open_page", 0));
        // The voice widget sets its own flag, separate from log_activate_widget.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("log_activate_voice_widget", true));
    }
}
