package fenromex.msearch.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import androidx.preference.PreferenceManager;
import fenromex.msearch.R;
import fenromex.msearch.ui.activity.ActivityReceiveBrowserLink;
import fenromex.msearch.ui.activity.ActivitySearchEngine;
import fenromex.msearch.ui.activity.NewMainActivity;
import fenromex.msearch.ui.fragments.WidgetFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Job 86: smartsearch:// links that the widgets page's web view sends.
@RunWith(RobolectricTestRunner.class)
public class WidgetsPageCommandsTest {
    /** Launcher intent → licence screen → tap Start → the main screen the router opens. */
    private static NewMainActivity startMain() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityReceiveBrowserLink gate = Robolectric.buildActivity(ActivityReceiveBrowserLink.class, launch).setup().get();
        // The null check skips the click when the router shows no licence screen and so has no
        // Start button.
        if (gate.findViewById(R.id.btnStart) != null) gate.findViewById(R.id.btnStart).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records started activities without launching them, so the router's intent is
        // used to build the main activity by hand.
        Intent next = shadowOf(gate).getNextStartedActivity();
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void iconStyleClipboardAndOpenUrlCommands() {
        NewMainActivity main = startMain();
        // Null if the pager has not created its last page, which the assertNotNull reports.
        WidgetFragment page = main.pagerAdapter.lastPageFragment;
        assertNotNull("widgets page", page);
        WebView web = page.getView().findViewById(R.id.webView);
        // Taking the client from the WebView's shadow lets URLs be handed to it without any page
        // load.
        WebViewClient client = shadowOf(web).getWebViewClient();

        // A true return means the client handled the URL itself. The stored int must be 2, and the
        // 0 default fails the check if nothing was written.
        assertTrue(client.shouldOverrideUrlLoading(web, "smartsearch://SetIconStyle?style=2"));
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(main).getInt("icon_bookmark_style", 0));

        // Only the side effect is checked here, not the return value.
        client.shouldOverrideUrlLoading(web, "smartsearch://CopyToClipboard?text=promo42");
        ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("promo42", clip.getPrimaryClip().getItemAt(0).getText().toString());

        client.shouldOverrideUrlLoading(web, "smartsearch://OpenUrlInBrowser?url=https%3A%2F%2Ffeedsite.example%2Fa");
        shadowOf(Looper.getMainLooper()).idle();
        // The browser is started from the main activity, so its shadow holds the intent.
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivitySearchEngine.class.getName(), browser.getComponent().getClassName());
        assertEquals("https://feedsite.example/a", browser.getStringExtra("search_engine_url"));
    }
}
