package events;

/**
 * Posted when a saved page is deleted; url is its file:// address, whose tabs are closed.
 */
public class UrlDeletedEvent {
    public final String url;

    public UrlDeletedEvent(String url) {
        this.url = url;
    }
}
