/*
 * Handles a tap on one bookmark tile. It finds the bookmark again in the adapter's items at the
 * stored position and picks a source label from the activity type. It then starts voice search,
 * opens the ad, or opens a normal or promo bookmark, and reports each to analytics.
 */
package app.suggest;

import android.view.View;

import app.search.SuggestHost;

import fenromex.msearch.data.item.Bookmark;
import fenromex.msearch.data.item.SuggestItem;
import fenromex.msearch.ui.activity.ActivityAnalitics;
import fenromex.msearch.ui.activity.ActivitySearchEngine;
import fenromex.msearch.ui.activity.ActivitySearchResult;
import fenromex.msearch.ui.activity.ActivityWithSuggest;
import fenromex.msearch.ui.activity.NewMainActivity;
import fenromex.msearch.util.helpers.BookmarkManager;

public final class BookmarkClickListener implements View.OnClickListener {
    public BookmarkClickListener(BookmarkAdapter adapter, int position, boolean voiceInput, boolean promo, String promoName) {
        this.adapter = adapter;
        this.position = position;
        this.voiceInput = voiceInput;
        this.promo = promo;
        this.promoName = promoName;
    }

    @Override
    public final void onClick(View view) {
        // position comes from the last bind, so items must not have changed since then without a
        // rebind.
        Bookmark bookmark = (Bookmark) adapter.items.get(position);
        ActivityWithSuggest activitywithsuggest = adapter.activity;
        String from;
        // ActivitySearchEngine is split by the adapter's mode: compact gives "browser", otherwise
        // "background".
        if (activitywithsuggest instanceof NewMainActivity) {
            from = "main";
        } else if (activitywithsuggest instanceof ActivitySearchEngine) {
            if (adapter.compactMode) {
                from = "browser";
            } else {
                from = "background";
            }
        } else if (activitywithsuggest instanceof ActivitySearchResult) {
            from = "search";
        } else {
            from = "undefined";
        }
        boolean voice;
        if (voiceInput) {
            voice = true;
        } else {
            voice = false;
        }
        if (voice) {
            // Voice clicks are always reported at position 0 with type "common".
            ActivityAnalitics.reportPopularIconClick(0, from, "common", "voiceinput");
            ((SuggestHost) activitywithsuggest).hideSuggest();
            activitywithsuggest.startVoiceSearch();
        } else if (bookmark.getId() == -831) {
            // ad quick link
            String name = bookmark.getName();
            String url = bookmark.getUrl();
            String icon = bookmark.getIcon();
            // The clicked ad is passed to the activity together with the current time.
            activitywithsuggest.saveAdSuggest(new SuggestItem(4, name, url, icon, "", System.currentTimeMillis()));
            // Opening and reporting happen only when the activity is a SuggestHost. The second
            // argument to openBookmark is true outside compact mode.
            if (activitywithsuggest instanceof SuggestHost) {
                ((SuggestHost) activitywithsuggest).openBookmark(bookmark, !adapter.compactMode);
                ActivityAnalitics.reportPopularIconClick(position, from, "ads", bookmark.getName());
                return;
            }
        } else {
            bookmark.changeClickInfo(1.5D);
            BookmarkManager.getInstance(activitywithsuggest).startLoading();
            if (promo) {
                // Storing the promo name makes onBindViewHolder hide the "new" label, and
                // notifyDataSetChanged rebinds so the label disappears at once.
                adapter.preferences.edit().putString("last_click_promo_name", promoName).commit();
                adapter.notifyDataSetChanged();
            }
            if (activitywithsuggest instanceof SuggestHost) {
                ((SuggestHost) activitywithsuggest).openBookmark(bookmark, !adapter.compactMode);
                String type;
                // The analytics type is "promo" for the promo tile and "common" for every other
                // tile reaching this branch.
                if (bookmark.getId() == -841) {
                    type = "promo";
                } else {
                    type = "common";
                }
                ActivityAnalitics.reportPopularIconClick(position, from, type, bookmark.getName());
                return;
            }
        }
    }

    public final BookmarkAdapter adapter;
    public final int position;
    public final boolean voiceInput;
    /**
     * True only when this tile's "new" label was shown at bind time.
     */
    public final boolean promo;
    public final String promoName;
}
