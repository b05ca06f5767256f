package events;

/**
 * Posted when an extension switched on in the list cannot be installed (limit reached); the row at
 * position is redrawn. -1 means no row.
 */
public class SingleExtensionUpdate {
    public final int position;

    public SingleExtensionUpdate(int position) {
        this.position = position;
    }
}
