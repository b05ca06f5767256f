package events;

/**
 * Posted when the news feed source changes; url is the new feed's URL.
 */
public class FeedUrlChangedEvent {
    public final String url;

    public FeedUrlChangedEvent(String url) {
        this.url = url;
    }
}
