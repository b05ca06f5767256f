package events;

/**
 * Posted when the search screen's colours are refreshed while a search source is set.
 */
public class SearchSourceEvent {
    public final String source;

    public SearchSourceEvent(String source) {
        this.source = source;
    }
}
