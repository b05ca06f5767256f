/*
 * Builds a List or Set from an ElementIterable by first probing how many elements it yields. None
 * gives a shared empty instance, one gives a singleton, and two or more give a new growable
 * collection filled in iteration order.
 */
package app.collections;

import collections.CollectionBase;
import collections.EmptyLists;
import collections.EmptySets;
import lists.SingletonLists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Copies the elements of an ElementIterable into a List or a Set.
 */
public abstract class CollectionUtils extends CollectionBase {
    /**
     * Reads at most two elements before choosing the result type, so the iterator is walked only
     * once. Only the two-or-more case returns a fresh ArrayList that the caller owns.
     */
    public static final List toList(ElementIterable elements) {
        Iterator iterator = elements.iterator();
        if (!iterator.hasNext()) {
            return EmptyLists.INSTANCE;
        }
        Object first = iterator.next();
        if (!iterator.hasNext()) {
            return SingletonLists.of(first);
        }
        ArrayList list = new ArrayList<>();
        list.add(first);
        while (iterator.hasNext()) {
            list.add(iterator.next());
        }
        return list;
    }

    /**
     * Uses the same probing as toList. The LinkedHashSet drops duplicates and keeps first-seen
     * order, so a, b, a yields {a, b}. The one-element result from Collections.singleton cannot be
     * modified.
     */
    public static final Set toSet(ElementIterable elements) {
        Iterator iterator = elements.iterator();
        if (!iterator.hasNext()) {
            return EmptySets.INSTANCE;
        }
        Object first = iterator.next();
        if (!iterator.hasNext()) {
            Set set = Collections.singleton(first);
            return set;
        }
        LinkedHashSet set = new LinkedHashSet<>();
        set.add(first);
        while (iterator.hasNext()) {
            set.add(iterator.next());
        }
        return set;
    }
}
