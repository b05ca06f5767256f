/*
 * Handles two unrelated clicks through one class, chosen by mode, and reuses four untyped fields
 * differently per mode. A coin tap raises the stored coin count, shows a first-coin web dialog
 * once, and disables the button. It then lets the host activity decide on the next coin, reports
 * CoinTap and plays the exit animation. A suggestion click reports analytics and updates the
 * adapter's adsShown flag by item type. It then opens an ad item's URL through the host activity,
 * opens a favorite's deep link, or submits text to the activity.
 */
package app.handlers;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import app.search.SuggestHost;
import app.network.FullscreenCallback;
import app.suggest.SuggestAdapter;
import io.appmetrica.analytics.AppMetrica;

import java.util.Formatter;
import java.util.HashMap;

import fenromex.msearch.R;
import fenromex.msearch.data.item.Bookmark;
import fenromex.msearch.data.item.SuggestItem;
import fenromex.msearch.data.item.rest.AppInfo;
import fenromex.msearch.ui.activity.ActivityAnalitics;
import fenromex.msearch.ui.activity.ActivitySearchEngine;
import fenromex.msearch.ui.activity.ActivitySearchResult;
import fenromex.msearch.ui.activity.ActivityWithSuggest;
import fenromex.msearch.ui.activity.NewMainActivity;
import fenromex.msearch.ui.fragments.BaseNewsFeedFragment;
import fenromex.msearch.ui.fragments.WebDialogFragment;
import fenromex.msearch.util.helpers.AppUtils;
import fenromex.msearch.util.helpers.BookmarkManager;
import fenromex.msearch.util.helpers.HistoryAddMode;
import fenromex.msearch.util.helpers.IntentHelper;
import fenromex.msearch.util.helpers.StatsCounter;
import fenromex.msearch.util.helpers.StringUtils;
import fenromex.msearch.util.helpers.StyleManager;

/**
 * Click handler shared by the coin button and suggestion items.
 * <p>
 * Modes:
 * 0: Coin tap
 * other: Suggest item click
 */
public final class SuggestClickListener implements View.OnClickListener {
    public final int mode;
    public final Object owner;
    public final Object target;
    public final Object view;
    public final Object query;

    // Mode 0: owner = Context, target = FragmentActivity, view = ImageView coin, query = FullscreenCallback
    // Other modes: owner = SuggestAdapter, target = SuggestItem, view = query text, query = suggest text
    public SuggestClickListener(Object owner, Object target, Object query, Object view, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.target = target;
        // The third argument lands in field view and the fourth in query, so mode 0 callers pass
        // the coin button third and the callback fourth.
        this.view = query;  // btn
        this.query = view;  // callback
    }

    @Override
    public final void onClick(View v) {
        int i = this.mode;
        Object obj = this.query;
        Object obj2 = this.view;
        Object obj3 = this.target;
        Object obj4 = this.owner;
        switch (i) {
            case 0:
                // Coin tap
                Context context = (Context) obj4;
                FragmentActivity activity = (FragmentActivity) obj3;
                ImageView btn = (ImageView) obj2;
                FullscreenCallback callback = (FullscreenCallback) obj;
                
                // The incremented total is saved first and is also handed to CoinAnimationListener
                // below; for example, a stored 4 becomes 5 for both.
                StatsCounter statsCounter = StatsCounter.getInstance(context);
                int updatedCoinCount = statsCounter.getCoinCount() + 1;
                statsCounter.saveCoinCount(updatedCoinCount);
                
                boolean isFirstCoin = false;
                SharedPreferences preferences = statsCounter.prefs;
                // show_first_coin_tutorial defaults to true, so the first tap opens a web dialog
                // built from the device id and the theme colour, then stores false, making this
                // branch run only once. isFirstCoin tells the animation listener which case
                // occurred.
                if (preferences.getBoolean("show_first_coin_tutorial", true)) {
                    String tutorialUrl = new Formatter().format(
                            "https://games.example/services/gamification/?firstcoin=1&os=android&uid=%1$s&tcolor=%2$s",
                            AppUtils.getDeviceId(context),
                            StyleManager.getInstance(context).getColorHex())
                            .toString();
                    isFirstCoin = true;
                    AppInfo.SmartButton smartButton = new AppInfo.SmartButton();
                    smartButton.id = -777;
                    WebDialogFragment.show(activity, tutorialUrl, smartButton, 0, 0);
                    preferences.edit().putBoolean("show_first_coin_tutorial", false).apply();
                }
                
                // The button is made unclickable before its exit animation starts, so a second tap
                // during the animation does not reach this handler.
                btn.setClickable(false);
                callback.onToggle(false);
                
                // The next coin check depends on the concrete activity type: feed, search or
                // sites. An activity of any other type gets no call.
                if (activity instanceof NewMainActivity) {
                    StatsCounter.getInstance(context).maybeShowFeedCoin(callback, true);
                } else if (activity instanceof ActivitySearchResult) {
                    StatsCounter.getInstance(context).maybeShowSearchCoin(callback, true);
                } else if (activity instanceof ActivitySearchEngine) {
                    StatsCounter.getInstance(context).maybeShowSitesCoin(callback, true);
                }
                
                String source;
                // The analytics place depends on the callback, not the activity: a news feed
                // fragment reports feed, a search result activity reports search, and anything
                // else reports browser.
                if (callback instanceof BaseNewsFeedFragment) {
                    source = "feed";
                } else if (callback instanceof ActivitySearchResult) {
                    source = "search";
                } else {
                    source = "browser";
                }
                
                HashMap<String, Object> params = new HashMap<>();
                params.put("place", source);
                AppMetrica.reportEvent("CoinTap", params);
                callback.onAction();
                ActivityWithSuggest.playCoinSound(context);
                
                // CoinAnimationListener gets the context, the first-coin flag, the new total and
                // the button, so the work after the animation can tell a first coin from later
                // ones.
                Animation anim = AnimationUtils.loadAnimation(context, R.anim.coin_exit_top);
                anim.setAnimationListener(new CoinAnimationListener(context, isFirstCoin, updatedCoinCount, btn));
                btn.startAnimation(anim);
                break;
                
            default:
                // Suggest item click
                SuggestAdapter adapter = (SuggestAdapter) obj4;
                SuggestItem suggestItem = (SuggestItem) obj3;
                String queryStr = (String) obj2;
                String url = (String) obj;
                
                // By the checks below, type 2 takes the history path, 3 favorite, 4 ad and 5
                // bookmark; any other value is handled as a plain suggestion.
                int type = suggestItem.type;
                boolean isHistory = type == 2;
                // searchUrl is never changed and serves only as the fallback for a null query in
                // the analytics maps.
                String searchUrl = "";
                ActivityWithSuggest activity2 = adapter.activity;

                // History and ad clicks clear adsShown, favorite and bookmark clicks set it, and a
                // plain suggestion clears it only when the adapter has a selectedItem.
                if (isHistory) {
                    // History item - report to analytics
                    String itemUrl = suggestItem.url;
                    HashMap<String, Object> analyticsParams = new HashMap<>();
                    analyticsParams.put("url", itemUrl);
                    String itemQuery = suggestItem.query;
                    analyticsParams.put("query", itemQuery != null ? itemQuery : searchUrl);
                    AppMetrica.reportEvent("SmartHistoryClick", analyticsParams);
                    adapter.adsShown = false;
                } else {
                    boolean isFavorite = type == 3;
                    String title = suggestItem.title;
                    
                    if (isFavorite) {
                        // Favorite item - try to find bookmark
                        Context ctx = adapter.context;
                        BookmarkManager bookmarkManager = BookmarkManager.getInstance(ctx);
                        String itemUrl = suggestItem.url;
                        
                        Bookmark foundBookmark = null;
                        // The bookmark lookup is a linear scan comparing exact URL strings. The
                        // first match gets its click info raised by 1.0, and no match skips that
                        // step.
                        if (!StringUtils.isEmpty(itemUrl)) {
                            java.util.List<Bookmark> bookmarks = bookmarkManager.getBookmarks(ctx);
                            for (Bookmark bookmark : bookmarks) {
                                if (itemUrl.equals(bookmark.getUrl())) {
                                    foundBookmark = bookmark;
                                    break;
                                }
                            }
                        }

                        if (foundBookmark != null) {
                            foundBookmark.changeClickInfo(1.0d);
                        }

                        String searchTerm = suggestItem.deepLink;
                        // A favorite with a non-empty deepLink opens a temporary Bookmark through
                        // IntentHelper and returns early, so no SmartSuggestClick report or submit
                        // happens for it.
                        if (!StringUtils.isEmpty(searchTerm)) {
                            // Open bookmark instead of searching
                            IntentHelper intentHelper = new IntentHelper(activity2);
                            Bookmark tempBookmark = new Bookmark(-777, suggestItem.icon, suggestItem.title, suggestItem.url, searchTerm, false);
                            intentHelper.openBookmark(tempBookmark);
                            return;
                        }
                        
                        adapter.adsShown = true;
                        ActivityAnalitics.reportSmartSuggestClick("favorite", title);
                    } else {
                        boolean isBookmark = type == 5;
                        if (isBookmark) {
                            adapter.adsShown = true;
                            ActivityAnalitics.reportSmartSuggestClick("bookmark", title);
                        } else {
                            boolean isAd = type == 4;
                            if (isAd) {
                                adapter.adsShown = false;
                                // An ad item is saved on the activity and the suggest list is
                                // hidden; the cast requires the activity to implement SuggestHost.
                                activity2.saveAdSuggest(suggestItem);
                                ((SuggestHost) activity2).hideSuggest();
                            } else {
                                // A plain suggestion reports SmartHistoryShow for the adapter's
                                // currently selected item, if there is one, before the text is
                                // submitted below.
                                SuggestItem selectedItem = adapter.selectedItem;
                                if (selectedItem != null) {
                                    adapter.adsShown = false;
                                    String selectedUrl = selectedItem.url;
                                    HashMap<String, Object> showParams = new HashMap<>();
                                    showParams.put("url", selectedUrl);
                                    String selectedQuery = selectedItem.query;
                                    showParams.put("query", selectedQuery != null ? selectedQuery : searchUrl);
                                    AppMetrica.reportEvent("SmartHistoryShow", showParams);
                                }
                            }
                        }
                    }
                }

                int itemType = suggestItem.type;
                boolean shouldOpenUrl = itemType == 4;
                // Ads are the only type that search the item's URL directly. Each activity type
                // starts the search its own way, passing HistoryAddMode.Add and the typed query
                // text. An activity of another type gets only the analytics report.
                if (shouldOpenUrl) {
                    ActivityAnalitics.reportSmartSuggestClick("ad", queryStr);
                    
                    // Open URL from ad
                    if (activity2 instanceof NewMainActivity) {
                        NewMainActivity mainActivity = (NewMainActivity) activity2;
                        mainActivity.performSearch(suggestItem.url, HistoryAddMode.Add, false, queryStr);
                    } else if (activity2 instanceof ActivitySearchResult) {
                        ((ActivitySearchResult) activity2).search(suggestItem.url, false, HistoryAddMode.Add, false, queryStr);
                    } else if (activity2 instanceof ActivitySearchEngine) {
                        ActivitySearchEngine mainActivity = (ActivitySearchEngine) activity2;
                        mainActivity.searchInput.setText(suggestItem.url);
                        mainActivity.search(mainActivity.searchButton, HistoryAddMode.Add, false, queryStr);
                    }
                } else {
                    // Normal suggest text change
                    boolean isSearch = (itemType == 3) || (itemType == 5);
                    String textToUse = isSearch ? suggestItem.url : url;
                    activity2.onSuggestSubmitted(textToUse);
                }
                break;
        }
    }
}
