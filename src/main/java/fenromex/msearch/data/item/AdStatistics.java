/*
 * Immutable record of one ad event: an id, a type, an operation code and a timestamp. All four are
 * set once through the four-argument constructor and read back through getters, and the other
 * constructors delegate to it.
 */
package fenromex.msearch.data.item;

import androidx.annotation.Keep;

import unnamed.ub0;

@Keep
public final class AdStatistics {
    private final int id;
    private final int operation;
    private final long timestamp;
    private final int type;

    public AdStatistics(int id, int type, int operation, long timestamp) {
        this.id = id;
        this.type = type;
        this.operation = operation;
        this.timestamp = timestamp;
    }

    // Each set bit in mask replaces the matching argument with zero.
    public AdStatistics(int id, int type, int operation, long timestamp, int mask, ub0 marker) {
        // Bits 1, 2, 4 and 8 of mask select id, type, operation and timestamp. For example, mask 5
        // zeroes id and operation and keeps type and timestamp. The marker argument is never read.
        this((mask & 1) != 0 ? 0 : id, (mask & 2) != 0 ? 0 : type, (mask & 4) != 0 ? 0 : operation, (mask & 8) != 0 ? 0L : timestamp);
    }

    public final int getId() {
        return this.id;
    }

    public final int getOperation() {
        return this.operation;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final int getType() {
        return this.type;
    }

    public AdStatistics() {
        // Mask 15 sets all four bits, so every field becomes zero.
        this(0, 0, 0, 0L, 15, null);
    }
}
