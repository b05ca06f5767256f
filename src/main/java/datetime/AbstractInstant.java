package datetime;

import ga.a_2;

import org.joda.time.format.v_2;

/**
 * Abstract instant that is ordered by its millisecond value and compared
 * for equality by its millisecond value and its chronology.
 */
public abstract class AbstractInstant implements Comparable {

    /**
     * Gets the chronology of the instant.
     *
     * @return the chronology
     */
    public abstract a_2 getChronology();

    /**
     * Get the milliseconds millis instant.
     *
     * @return the milliseconds since 1970-01-01T00:00:00Z
     */
    public abstract long getMillis();

    //-----------------------------------------------------------------------

    /**
     * Compares this object with the specified object for order. Returns a negative integer,
     * zero, or a positive integer if the millis instant of this object is earlier than, equal
     * to, or later than that of the specified object.
     * <p>
     * Only the millisecond instants are compared, the chronologies are not. Thus, zero
     * does not necessarily imply equality.
     *
     * @param object the object to check against
     * @return negative value if this is less, 0 if equal, or positive value if greater
     */
    @Override
    public final int compareTo(Object object) {
        // An argument that is not an AbstractInstant throws ClassCastException, and null throws
        // NullPointerException at getMillis.
        AbstractInstant other = (AbstractInstant) object;
        if (this == other) {
            return 0;
        }
        long otherMillis = other.getMillis();
        long thisMillis = getMillis();
        if (thisMillis == otherMillis) {
            return 0;
        }
        // Compares explicitly instead of subtracting, because a long difference cast to int could
        // overflow and flip the sign.
        if (thisMillis < otherMillis) {
            return -1;
        } else {
            return 1;
        }
    }

    //-----------------------------------------------------------------------

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AbstractInstant)) return false;

        AbstractInstant that = (AbstractInstant) o;

        if (getMillis() != that.getMillis()) return false;
        // The same reference, including both null, counts as equal. Otherwise equals decides, and
        // a single null chronology means unequal.
        if (getChronology() != that.getChronology()) {
            if (getChronology() != null && that.getChronology() != null) {
                return getChronology().equals(that.getChronology());
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds 64 bits into 32 by XOR of the high and low halves; e.g. millis 4294967297 gives 1
        // ^ 1 = 0.
        int result = (int) (getMillis() ^ (getMillis() >>> 32));
        // A null chronology throws NullPointerException here, although equals accepts it.
        result = getChronology().hashCode() + result;
        return result;
    }

    @Override
    public String toString() {
        return v_2.E.b(this);
    }
}
