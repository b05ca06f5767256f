/*
 * Page-change listener for the main activity, chosen by the action code. Action 0 reloads
 * suggestions for the current search page's engine when the field has text, and stores the
 * selected index in savedPageIndex. Any other action drives the main pager. Scrolling at page 0
 * posts a history reset event. Selecting a page schedules a keyboard task, updates home, history
 * and feed state, and refreshes the mic widget.
 */
package app.handlers;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import io.appmetrica.analytics.AppMetrica;

import fenromex.msearch.data.item.SearchEngine;
import fenromex.msearch.data.item.rest.AppInfo;
import fenromex.msearch.ui.activity.NewMainActivity;
import fenromex.msearch.ui.fragments.ZenFragment;
import fenromex.msearch.util.helpers.AppParamsManager;
import fenromex.msearch.util.helpers.StringUtils;
import events.HistoryViewResetEvent;
import androidx.viewpager.widget.ViewPager;
import org.greenrobot.eventbus.EventBus;

public final class TabSelectionListener implements ViewPager.OnPageChangeListener {

    public final int action;
    public final NewMainActivity activity;

    public TabSelectionListener(NewMainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        switch (action) {
            case 0:
                break;
            default:
                // onPageScrolled fires repeatedly while the pager moves, so the reset event can be
                // posted many times while page 0 is in view.
                if (position == 0)
                    EventBus.getDefault().post(new HistoryViewResetEvent());
                break;
        }
    }

    @Override
    public final void onPageScrollStateChanged(int i) {

    }

    @Override
    public final void onPageSelected(int position) {
        switch (action) {
            case 0:
                if (activity.searchInput.getText().length() > 0) {
                    activity.resetSuggest();
                    // Uses the same modulo lookup as the text watcher: with 4 engines and item 9,
                    // engine 1 builds the suggestion URL.
                    activity.loadSuggestions(StringUtils.buildSearchUrl((SearchEngine) activity.searchEngines.get(activity.searchPager.getCurrentItem() % activity.searchEngines.size()), activity.searchInput.getText().toString()), activity.searchInput.getText().toString());
                }
                NewMainActivity.savedPageIndex = position;
                break;
            default:
                Handler handler;
                Runnable runnable;
                // Page 0, the last page, and page 1 when isZenPrimary() is true get
                // KeyboardRunnable action 0 and close the search panel; every other page gets
                // action 1.
                if (position == 0 || position == activity.pageCount - 1 || (position == 1 && activity.isZenPrimary())) {
                    runnable = new KeyboardRunnable(this, 0);
                    if (position == activity.pageCount - 1) {
                        NewMainActivity.sFirstRunChecked = false;
                        // commit() writes synchronously, so the flag reaches storage before the
                        // method goes on.
                        activity.prefs.edit().putBoolean("notificator_state", false).commit();
                        activity.resetShortcutButton();
                        activity.isOnHomePage = false;
                    } else if (position == 0)
                        AppMetrica.reportEvent("HistoryListOpen");
                    activity.hideSearchPanel(true);
                } else {
                    runnable = new KeyboardRunnable(this, 1);
                }
                handler = new Handler(Looper.getMainLooper());
                // The keyboard task runs on the main looper 350 ms after the selection.
                handler.postDelayed(runnable, 350L);
                activity.zenPageState = position;
                boolean isZenPrimary;
                // On page 1, the primary case counts the open and loads the feed; otherwise, if a
                // first bookmark fragment exists, a task is posted to the pager.
                if (position == 1) {
                    isZenPrimary = activity.isZenPrimary();
                    if (isZenPrimary) {
                        activity.countZenOpen();

                        ZenFragment fragment = activity.pagerAdapter.secondPageFragment;
                        if (fragment != null) {
                            fragment.loadFeed(false);

                            // The feed-source check runs only when no news_feed_name is stored.
                            if (StringUtils.isEmpty(fragment.newsFeedHelper.preferences.getString("news_feed_name", ""))) {
                                AppParamsManager appParams = fragment.newsFeedHelper;
                                AppInfo appInfo = appParams.appInfo;
                                String currentName = "";
                                if (appInfo != null && appInfo.zen != null && appInfo.zen.getFeedIcon() != null) //текущая сервеная лента
                                    currentName = appParams.appInfo.zen.getFeedIcon();
                                String lastName = fragment.prefs.getString("news_feed_server_last_name", ""); //прошлая сервеная лента
                                // When the server feed name changes, the new name is saved. The
                                // feed layout is shown only when there was no previous name and
                                // the new name is not "zen". With last "" and current "x" it is
                                // shown; with last "zen" and current "x" the name is only saved.
                                if (lastName != null && !lastName.equals(currentName)) {
                                    fragment.prefs.edit().putString("news_feed_server_last_name", currentName).apply();
                                    if (!"zen".equals(currentName) && StringUtils.isEmpty(lastName)) {
                                        fragment.feedLayout.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    } else {
                        if (activity.pagerAdapter != null && activity.pagerAdapter.firstBookmarkFragment != null) {
                            activity.mainPager.post(new KeyboardRunnable(this, 2));
                        }
                    }
                }
                // The scroll hint is considered only away from the last page, with the field
                // focused and no overlay visible.
                if (position != activity.pageCount - 1 && activity.searchInput.hasFocus() && activity.overlayView.getVisibility() != View.VISIBLE) {
                    activity.maybeShowLineScrollHint();
                }
                // Runs for every selection, whatever the page.
                activity.updateMicWidget();
                break;
        }
    }
}
