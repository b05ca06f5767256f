/*
 * Makes toString final, so every subclass keeps the formatting inherited from AbstractInstant.
 */
package datetime;

public abstract class BaseInstant extends AbstractInstant {

    @Override
    public final String toString() {
        return super.toString();
    }
}
