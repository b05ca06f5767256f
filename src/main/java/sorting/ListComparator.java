package sorting;

import java.util.Comparator;

import kotlin.Pair;

/**
 * Orders the (path, size) pairs of DataUtils.collectFileSizes by size, largest first, so a folder
 * comes before everything inside it. Kind 9 is the order ClearAppDataDialogFragment asks for.
 */
public final class ListComparator implements Comparator<Pair> {
    public final int kind;

    public ListComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Pair a, Pair b) {
        return Long.compare(((Number) b.getSecond()).longValue(), ((Number) a.getSecond()).longValue());
    }
}
