/*
 * Holds a private volatile int counter that the shared static updater reads and changes
 * atomically.
 */
package app.pool;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public class SizeTracker {
    /* Updater for size */
    public static final AtomicIntegerFieldUpdater sizeUpdater = AtomicIntegerFieldUpdater.newUpdater(SizeTracker.class, "_size");
    @SuppressWarnings("unused")
    private volatile int _size;

}
