package fenromex.msearch.data.item;

/**
 * An ad suggestion from the suggest-ads or takeads server: the text shown, the address it opens
 * and its icon. Shown in the suggestion list as a SuggestItem of type 4.
 */
public class SmartSuggestAd {
    public String title;
    public String url;
    public String icon;

    public SmartSuggestAd(String title, String url, String icon) {
        this.title = title;
        this.url = url;
        this.icon = icon;
    }
}
