package app.pool;

import java.util.concurrent.atomic.AtomicReferenceArray;

import model.Item;

/**
 * A lock-free, resizable array.
 */
public final class GrowableArray {

    private volatile AtomicReferenceArray<Object> array; // 当前引用的数组

    public GrowableArray(int initSize) {
        array = new AtomicReferenceArray<>(initSize);
    }

    /**
     * Returns the current length of the backing array. Indexes below it can be assigned
     * using {@link #set(int, Item)} without needing to resize.
     */
    public final int size() {
        return array.length();
    }

    /**
     * Returns the item at index <b>i</b>, or null if <b>i</b> is beyond the current length.
     */
    public final Object get(int i) {

        // Get the local and strongly reachable reference to the array.
        final AtomicReferenceArray<Object> ar = array;
        return i < ar.length() ? ar.get(i) : null;
    }

    /**
     * Sets the item at index <b>i</b> to <b>item</b>, growing the array when needed.
     */
    public final void set(int i, Item item) {

        // Get the local and strongly reachable reference to the array.
        final AtomicReferenceArray<Object> ar = array;
        if (i < ar.length()) {
            ar.set(i, item);
        } else {
            // Copy the existing items into a new array of at least i + 1 elements
            // (or twice the current length) before setting the value we want.
            final int nLen = i + 1;
            final int len = ar.length();
            AtomicReferenceArray<Object> nAr = new AtomicReferenceArray<>(nLen < (len << 1) ? (len << 1) : nLen);
            for (int j=0; j < len; j++) {
                nAr.set(j, ar.get(j));
            }

            // Setting the new value before overriding the volatile protects against
            // re-ordering of writes across this from the previous loop.
            nAr.set(i, item);
            array = nAr; // replace array volatile (as a release)
        }
    }
}
