package datetime;

import ga.a_2;
import ga.h_2;

import ia.o_2;

import java.io.Serializable;

/**
 * BaseDateTime stores the datetime as milliseconds since 1970-01-01T00:00:00Z
 * together with a chronology.
 */
public abstract class BaseDateTime extends BaseInstant implements Serializable {

    /**
     * The chronology of the datetime.
     */
    public volatile a_2 chronology;

    /**
     * The millis from 1970-01-01T00:00:00Z.
     */
    public volatile long millis;



    /**
     * Constructs an instance set to the current system millis time
     * using the default chronology.
     */
    public BaseDateTime() {
        // Uses the same default chronology expression that the main constructor substitutes for a
        // null argument.
        this(System.currentTimeMillis(), o_2.N(h_2.e()));
    }



    /**
     * Gets the chronology of the datetime.
     *
     * @return the chronology
     */
    @Override
    public final a_2 getChronology() {
        return chronology;
    }

    /**
     * Gets the milliseconds of the datetime instant from the Java epoch
     * of 1970-01-01T00:00:00Z.
     *
     * @return the milliseconds since 1970-01-01T00:00:00Z
     */
    @Override
    public final long getMillis() {
        return millis;
    }

    //-----------------------------------------------------------------------
    /**
     * Constructs an instance set to the milliseconds from
     * 1970-01-01T00:00:00Z using the specified chronology.
     *
     * @param instant the milliseconds from 1970-01-01T00:00:00Z
     * @param chronology the chronology to use, null means the default chronology
     */
    public BaseDateTime(long instant, a_2 chronology) {
        super();
        // Null is replaced before assignment, so the chronology stored here is never the null
        // argument.
        if (chronology == null) {
            chronology = o_2.N(h_2.e());
        }
        this.chronology = chronology;
        this.millis = instant;
        // Only the two extreme long values cause the chronology to be replaced by the result of
        // G(). Any other instant keeps the given one.
        if (this.millis == Long.MIN_VALUE ||
                this.millis == Long.MAX_VALUE) {
            this.chronology = this.chronology.G();
        }
    }
}
