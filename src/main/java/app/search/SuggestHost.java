package app.search;

import fenromex.msearch.data.item.Bookmark;

/**
 * A screen whose suggestion, trend and speed-dial rows open things: NewMainActivity,
 * ActivitySearchResult and ActivitySearchEngine.
 */
public interface SuggestHost {
    /**
     * Opens a speed-dial tile; close says whether the panel closes with it.
     */
    void openBookmark(Bookmark bookmark, boolean close);

    /**
     * Opens a trend chip: its URL (or the query) is searched, and the query is what history
     * records.
     */
    void openSuggest(String url, String query);

    /**
     * Closes the keyboard and the suggestion panel.
     */
    void hideSuggest();
}
