package fenromex.msearch.util.helpers;

/**
 * The result of a search by image in a browser tab: the text the results page was found for, which
 * the tab compares with the search field to tell an untouched image search from a new query.
 */
public final class ImageSearchResult {
    public String query;

    public ImageSearchResult(String query) {
        this.query = query;
    }
}
