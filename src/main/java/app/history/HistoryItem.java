/*
 * Holds one browsing history entry, ordered newest first by its timestamp. The constructors chain
 * from seven arguments down to four. engine, search and referrerUrl default to empty strings,
 * extra stays null, and only timestamp is fixed after construction.
 */
package app.history;

public final class HistoryItem implements Comparable
{
    public String engine;
    public String extra;
    public String favUrl;
    public String search;
    public String title;
    public final long timestamp;
    public String url;
    public String referrerUrl;

    public HistoryItem(String url, long timestamp, String title, String favUrl)
    {
        this.engine = "";
        this.favUrl = "";
        this.search = "";
        this.referrerUrl = "";
        this.url = url;
        this.title = title;
        this.favUrl = favUrl;
        this.timestamp = timestamp;
    }

    public HistoryItem(String url, String title, String favUrl, long timestamp, String engine, String searchTerms,
                       String referrer)
    {
        // Argument order differs between constructors: timestamp is fourth here, last in the
        // five-argument form and second in the four-argument form.
        this(url, title, favUrl, engine, timestamp);
        this.search = searchTerms;
        this.referrerUrl = referrer;
    }

    public HistoryItem(String url, String title, String favUrl, String engine, long timestamp)
    {
        this(url, timestamp, title, favUrl);
        this.engine = engine;
    }

    // Newest entries first
    @Override
    public final int compareTo(Object historyItem)
    {
        // Example: timestamps 5 and 9 compare as 1, so 9 sorts first. Equal timestamps give 0.
        int value = -1;
        // The cast throws ClassCastException for anything but a HistoryItem.
        if(timestamp < ((HistoryItem)historyItem).timestamp)
            value = 1;
        else if(timestamp == ((HistoryItem)historyItem).timestamp)
            value = 0;
        return value;
    }
}
