/*
 * Parses the install referrer string delivered by a broadcast and stores partner codes and an open
 * URL in the default SharedPreferences. Three forms are recognised by prefix: "partner" ending in
 * a two-digit code, "s<digits>_…b<digits>" carrying a search code and a bookmark code, and "url_"
 * followed by a URL value. Each time storeOpenUrl stores a non-empty URL, it also posts a
 * ReferrerUrlEvent on the default EventBus.
 */
package fenromex.msearch.util.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import o.ReferrerUrlEvent;
import org.greenrobot.eventbus.EventBus;

public class SearchInstallReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // A missing referrer extra becomes an empty string, which matches none of the
            // prefixes, so nothing is stored.
            String referrerStr = extras.getString("referrer");
            if (referrerStr == null) referrerStr = "";
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Any exception thrown while parsing or saving is caught and dropped, and whatever was
            // committed before it stays saved.
            try {
                if (referrerStr.startsWith("partner")) {
                    // Only the last two characters are taken: "partner42" stores "42" under both
                    // keys, while "partnerab" stores nothing because "ab" is not all digits.
                    final String partner = referrerStr.substring(referrerStr.length() - 2);
                    if (TextUtils.isDigitsOnly(partner)) {
                        prefs.edit().putString("pref_referrer_search_str", partner).commit();
                        prefs.edit().putString("pref_referrer_bookmark_str", partner).commit();
                    }
                } else if (referrerStr.startsWith("s")) {
                    int indexUnderscore = referrerStr.indexOf("_");
                    if (indexUnderscore != -1) {
                        int indexB = referrerStr.indexOf("b");
                        if (indexB != -1) {
                            // Example: for "s12_b34", indexUnderscore is 3 and indexB is 4, so
                            // s_code is "12" and b_code is "34". indexB is the first 'b' anywhere
                            // in the string.
                            String s_code = referrerStr.substring(1, indexUnderscore);
                            String b_code = referrerStr.substring(indexB + 1);
                            int indexUnderscore2 = b_code.indexOf("_");
                            // If b_code contains an underscore, it is cut there, and storeOpenUrl
                            // is given the part of referrerStr that starts at that offset, to
                            // search for "url_".
                            if (indexUnderscore2 != -1) {
                                b_code = b_code.substring(0, indexUnderscore2);
                                storeOpenUrl(prefs, referrerStr.substring(indexUnderscore2));
                            }
                            // Both codes must be all digits. They are written in one editor
                            // commit, together with the flag set to true.
                            if (TextUtils.isDigitsOnly(s_code) && TextUtils.isDigitsOnly(b_code)) {
                                SharedPreferences.Editor edit = prefs.edit();
                                edit.putString("pref_referrer_search_str", s_code);
                                edit.putString("pref_referrer_bookmark_str", b_code);
                                edit.putBoolean("pref_refferer_replace_initial_clid", true).commit();
                            }
                        }
                    }
                } else if (referrerStr.startsWith("url_")) {
                    storeOpenUrl(prefs, referrerStr);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Takes the text after the first "url_", up to the next underscore: "url_abc_x" stores "abc".
     * An empty result, as from "url__x", stores nothing and posts no event.
     */
    private static void storeOpenUrl(SharedPreferences prefs, String result) {
        int indexUrl = result.indexOf("url_");
        if (indexUrl != -1) {
            String futureurl = result.substring(indexUrl + 4);
            int indexUnderscore2 = futureurl.indexOf("_");
            if (indexUnderscore2 != -1) {
                futureurl = futureurl.substring(0, indexUnderscore2);
            }
            if (!TextUtils.isEmpty(futureurl)) {
                // commit() writes synchronously, so the value is already saved when the event is
                // posted.
                prefs.edit().putString("pref_referrer_open_url", futureurl).commit();
                EventBus.getDefault().post(new ReferrerUrlEvent());
            }
        }
    }
}
