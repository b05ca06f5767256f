package events;

/**
 * Posted when an extension is set up; action is the extension's action ("save_page", ...).
 */
public class SavePageEvent {
    public final String action;

    public SavePageEvent(String action) {
        this.action = action;
    }
}
