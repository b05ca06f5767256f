/*
 * Runs a search with the newly selected engine whenever the search-result pager settles on a page.
 * It first tidies tutorial state and cancels the activity's pending runnable. It then either
 * reloads a saved URL passed in the extras, or builds a fresh query URL for the engine, reports it
 * and bumps the search counters. Finally it hides the keyboard, shows the main search view, and
 * records the page and engine on the activity and in NewMainActivity.savedPageIndex.
 */
package app.handlers;

import android.content.SharedPreferences;
import android.os.Bundle;

import io.appmetrica.analytics.AppMetrica;

import java.util.List;

import androidx.viewpager.widget.ViewPager;

import fenromex.msearch.data.item.SearchEngine;
import fenromex.msearch.ui.activity.ActivityAnalitics;
import fenromex.msearch.ui.activity.ActivitySearchResult;
import fenromex.msearch.ui.activity.NewMainActivity;
import fenromex.msearch.util.helpers.AppUtils;
import fenromex.msearch.util.helpers.StatsCounter;
import fenromex.msearch.util.helpers.StringUtils;

public final class PageChangeListener implements ViewPager.OnPageChangeListener {
    public final ActivitySearchResult activity;
    public final Bundle extras;

    public PageChangeListener(ActivitySearchResult activitySearchResult, Bundle bundle) {
        this.activity = activitySearchResult;
        this.extras = bundle;
    }

    @Override
    public final void onPageSelected(int position) {
        ActivitySearchResult activitySearchResult = activity;
        // 0 is View.VISIBLE, so a visible tutorial is closed as a swipe. If the tutorial was
        // already dismissed, the flag is cleared and the like animation (SearchResultRunnable mode
        // 2) is replayed once, one second later.
        if (activitySearchResult.tutorialView.getVisibility() == 0) {
            activitySearchResult.closeTutorial("Swipe", true);
        } else if (activitySearchResult.tutorialDismissed) {
            activitySearchResult.tutorialDismissed = false;
            activitySearchResult.likeView.postDelayed(new SearchResultRunnable(activitySearchResult, 2), 1000L);
        }
        // The first selection only sets the flag, so SearchLogoSwiped is reported from the second
        // page change on.
        if (activitySearchResult.pageSelectedOnce) {
            AppMetrica.reportEvent("SearchLogoSwiped");
        } else {
            activitySearchResult.pageSelectedOnce = true;
        }
        if (activitySearchResult.uiHandler != null && activitySearchResult.pendingRunnable != null) {
            activitySearchResult.uiHandler.removeCallbacks(activitySearchResult.pendingRunnable);
        }
        // An emptied search field is refilled with the last query before it is read below.
        if (activitySearchResult.searchInput.getText().length() == 0) {
            activitySearchResult.searchInput.setText(activitySearchResult.searchQuery);
        }
        List list = activitySearchResult.searchEngines;
        // The modulo wraps the position onto the engine list; for example, position 7 with 3
        // engines picks engine 1. An empty list throws ArithmeticException here.
        SearchEngine searchEngine = (SearchEngine) list.get(position % list.size());
        Bundle bundle = this.extras;
        // Extras take priority over the selected engine: the saved URL is reloaded as is, and the
        // user agent argument depends on is_yandex_search.
        if (bundle != null) {
            String str = "";
            if (bundle.getBoolean("is_yandex_search", false)) {
                str = "yandex.";
            }
            ActivitySearchResult.applyYandexUserAgent(activitySearchResult, str);
            String string = bundle.getString("save_search_string");
            activitySearchResult.webGoBackPending = false;
            activitySearchResult.webView.loadUrl(string);
        } else {
            String query = activitySearchResult.searchInput.getText().toString();
            ActivityAnalitics.reportSearchRequest(activitySearchResult.appContext, searchEngine.getShortName(), query, activitySearchResult.inputMode);
            ActivitySearchResult.applyYandexUserAgent(activitySearchResult, searchEngine.getSearchUrl());
            String l = StringUtils.buildSearchUrl(activitySearchResult.getApplicationContext(), searchEngine, query, "voice".equals(activitySearchResult.inputMode));
            activitySearchResult.savedUrl = l;
            activitySearchResult.webGoBackPending = false;
            activitySearchResult.webView.loadUrl(l);
            activitySearchResult.searchUrl = searchEngine.getSearchUrl();
            StatsCounter statsCounter = activitySearchResult.statsCounter;
            statsCounter.resetDailyStats();
            SharedPreferences sharedPreferences = statsCounter.prefs;
            sharedPreferences.edit().putInt("all_searches", sharedPreferences.getInt("all_searches", 0) + 1).putInt("today_searches", sharedPreferences.getInt("today_searches", 0) + 1).apply();
            // all_searches and today_searches rise on every fresh search, after resetDailyStats is
            // called. coin_searches is bumped only when AppUtils.isIntervalElapsed accepts
            // lastShownTime with 5000 ms, and that time is then reset to now.
            if (AppUtils.isIntervalElapsed(statsCounter.lastShownTime, 5000L)) {
                statsCounter.lastShownTime = System.currentTimeMillis();
                sharedPreferences.edit().putInt("coin_searches", sharedPreferences.getInt("coin_searches", 0) + 1).apply();
            }
        }
        // Both branches reach this point, so the keyboard, focus, page index and chat AI button
        // are updated whether the URL came from extras or from the engine.
        activitySearchResult.inputMethodManager.hideSoftInputFromWindow(activitySearchResult.searchInput.getWindowToken(), 0);
        activitySearchResult.pendingSubmit = Boolean.FALSE;
        activitySearchResult.searchInput.clearFocus();
        activitySearchResult.showMainSearch();
        NewMainActivity.savedPageIndex = position;
        activitySearchResult.engineSelected = true;
        activitySearchResult.showChatAiButton(searchEngine, 0.0f, true);
        activitySearchResult.smartLinkEngine = searchEngine;
    }

    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }
}
