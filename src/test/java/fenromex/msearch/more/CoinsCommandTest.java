package fenromex.msearch.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import fenromex.msearch.ui.activity.ActivitySettings;
import fenromex.msearch.ui.fragments.WebDialogFragment;
import fenromex.msearch.util.helpers.StatsCounter;
import java.math.BigInteger;
import java.security.MessageDigest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Jobs 87/88: a page in the app's web popup sends smartsearch://Coins; a signed refill/charge
// moves the coin balance, a bad key or too big a charge leaves it alone.
@RunWith(RobolectricTestRunner.class)
public class CoinsCommandTest {
    /**
     * The key this test sends is the MD5 of the amount followed by the salt text, written as
     * lowercase hex. %032x pads with leading zeros, which BigInteger drops, so the key always has
     * 32 characters.
     */
    private static String key(String amount) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest((amount + "YOUR_SECRET_SALT").getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, d));
    }

    @Test
    public void signedRefillAndChargeMoveTheBalanceOthersAreRefused() throws Exception {
        // Without this the counter could keep a balance from another test's application; with it
        // the balance here starts at 0.
        StatsCounter.instance = null; // the counter of this test's app
        ActivitySettings activity = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        WebDialogFragment.show(activity, "https://chat-ai.example/", null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        WebDialogFragment popup = (WebDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DialogFragmentWeb");
        WebView webView = popup.webView;
        WebViewClient client = shadowOf(webView).getWebViewClient();
        SharedPreferences stats = RuntimeEnvironment.getApplication().getSharedPreferences("statistics", 0);

        // A true return means the client handles the smartsearch URL itself instead of letting the
        // WebView load it.
        assertTrue(client.shouldOverrideUrlLoading(webView, "smartsearch://Coins?action=refill&amount=30&key=" + key("30")));
        assertEquals(30, stats.getInt("all_coin_count", 0));
        client.shouldOverrideUrlLoading(webView, "smartsearch://Coins?action=charge&amount=10&key=" + key("10"));
        assertEquals(20, stats.getInt("all_coin_count", 0));
        client.shouldOverrideUrlLoading(webView, "smartsearch://Coins?action=charge&amount=50&key=" + key("50"));
        client.shouldOverrideUrlLoading(webView, "smartsearch://Coins?action=refill&amount=50&key=" + key("51"));
        assertEquals(20, stats.getInt("all_coin_count", 0));
    }
}
