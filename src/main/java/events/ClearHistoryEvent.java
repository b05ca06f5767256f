package events;

/**
 * Visual history (tabs) changed. type is the visual history style whose view made the change (0
 * pager, 1 list, 2 grid; that view skips it), or 3 when all is cleared.
 */
public class ClearHistoryEvent {
    public final int type;

    public ClearHistoryEvent(int type) {
        this.type = type;
    }
}
