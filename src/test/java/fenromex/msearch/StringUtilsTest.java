/*
 * Checks how buildSearchUrl makes an engine's search URL from a query. The query fills
 * {searchTerms} form-encoded, then the engine's searchParam entries follow in insertion order,
 * with clid changed by a referrer code saved in the default preferences.
 */
package fenromex.msearch;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import androidx.preference.PreferenceManager;
import fenromex.msearch.data.item.SearchEngine;
import fenromex.msearch.util.helpers.StringUtils;
import java.util.LinkedHashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Jobs 2 and 13: the search URL of an engine for a query, with the install referrer's code in clid=.
@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {
    private static SearchEngine engine() {
        SearchEngine engine = new SearchEngine();
        // A LinkedHashMap keeps clid before from, which is the order the expected URLs rely on.
        engine.searchUrl = "https://search.example/search?q={searchTerms}";
        engine.searchParam = new LinkedHashMap<>();
        engine.searchParam.put("clid", "123");
        engine.searchParam.put("from", "app");
        return engine;
    }

    @Test
    public void searchUrlEncodesTheQueryAndPutsTheReferrerCodeIntoClid() {
        Context context = RuntimeEnvironment.getApplication();
        // A space becomes + and & becomes %26, so the query cannot split into extra parameters.
        assertEquals("https://search.example/search?q=cats+%26+dogs&clid=123&from=app",
                StringUtils.buildSearchUrl(context, engine(), "cats & dogs", false));

        // Once a referrer code is saved, it is appended to the engine's clid after a dash: 123 and
        // 12 give clid=123-12.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("pref_referrer_search_str", "12").commit();
        assertEquals("https://search.example/search?q=cats&clid=123-12&from=app",
                StringUtils.buildSearchUrl(context, engine(), "cats", false));

        // The code 12 saved above stays in place; with this flag set it replaces the engine's clid
        // outright, giving clid=12.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("pref_refferer_replace_initial_clid", true).commit();
        assertEquals("https://search.example/search?q=cats&clid=12&from=app",
                StringUtils.buildSearchUrl(context, engine(), "cats", false));
    }
}
