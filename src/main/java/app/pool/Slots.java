package app.pool;

import core.BaseDialogFragment;

import flow.Stream;

/**
 * Fixed-size parallel arrays of values and their elements.
 */
public final class Slots {

    public final Object[] values;
    public final BaseDialogFragment[] nodes;

    public Slots(Stream stream, int size) {
        values = new Object[size];
        nodes = new BaseDialogFragment[size];
    }
}
