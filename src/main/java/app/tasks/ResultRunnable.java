package app.tasks;

/**
 * A Runnable that is handed one value before it runs: the producer stores it in result (for
 * example the page URL that SearchRepository.openSavedPage resolves) and posts the runnable.
 */
public abstract class ResultRunnable implements Runnable {
    /** How many values the runnable takes (always 1 here). */
    public final int arity;
    public Object result;

    public ResultRunnable(int arity) {
        this.arity = arity;
    }
}
